/*
 * Handles the reply to the notify request queued by UploadSuccessListener. The reply is parsed as
 * JSON, and its status decides the outcome.
 */
package com.tallavik.android.nabuutility.network;

import com.android.volley.Response;
import com.tallavik.android.nabuutility.crypto.HashVerifier;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step: on status 1 reports success and removes the uploaded file; any other reply is
 * reported as a failure.
 */
final class UploadNotifyListener implements Response.Listener<String> {
    final DataUploader owner;

    UploadNotifyListener(DataUploader owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(String result) {
        try {
            JSONObject j = new JSONObject(result);
            // optInt gives 0 when status is missing or not a number, so such a reply counts as
            // "Notify failed".
            int status = j.optInt("status");
            if (status == 1) {
                File cacheDir = this.owner.context.getCacheDir();
                File nabuDir = new File(cacheDir.getAbsolutePath() + this.owner.cacheSubdir);
                nabuDir.mkdirs();
                String fileName = this.owner.getFilePath(nabuDir);
                File dataFile = new File(fileName);

                // Re-hashes the file against the ETag stored by UploadSuccessListener. Success is
                // reported either way, but the file is deleted only when it still matches what was
                // uploaded.
                boolean hashCheck = HashVerifier.verifyHash(this.owner.eTag, dataFile);
                this.owner.callback.onSuccess();
                if (hashCheck) {
                    dataFile.delete();
                }
            } else {
                this.owner.callback.onFailure("Notify failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.owner.callback.onFailure("Notify failed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
