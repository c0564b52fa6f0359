/*
 * Serves as the shared error listener that DataUploader.createErrorListener hands to the COP,
 * multipart and notify requests. Any failure at any step therefore ends up here.
 */
package com.tallavik.android.nabuutility.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.crypto.Logger2;

import java.io.UnsupportedEncodingException;

/**
 * Logs the failure and reports it to the UploadCallback.
 */
final class UploadErrorListener implements Response.ErrorListener {
    final DataUploader owner;

    UploadErrorListener(DataUploader owner) {
        this.owner = owner;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // A null error skips the logging but still reports the failure below.
        if (error != null) {

            try {
                Logger2.logLongError("Error in upload", error.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // networkResponse is null when no HTTP reply arrived, for example on a timeout,
                // and the resulting NullPointerException is caught so that the callback still
                // runs.
                Logger2.logLongError("Upload_Starting", new String(error.networkResponse.data, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reports the same "Failed" text whatever the cause, so callers cannot tell which step
        // failed.
        this.owner.callback.onFailure("Failed");
    }
}
