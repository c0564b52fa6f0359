/*
 * Fills a shared PendingRequest with the result of a file fetch and then calls that request's
 * callback right away. A successful load stores the data, the etag without double quotes, and the
 * icon id parsed as an int. An error marks the request as received and failed, then forwards the
 * VolleyError through deliverError. Each handler sets responseReceived just before testing it, so
 * every handler call reaches the callback.
 */
package com.tallavik.android.nabuutility.crypto;

import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.requests2.FileFetchListener;
import com.tallavik.android.nabuutility.requests2.FileRequest;

/**
 * Listener that fills a pending request with the icon download result
 */
final class PendingRequestFileListener implements FileFetchListener {

    final PendingRequest pendingRequest;

    PendingRequestFileListener(PendingRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.logError("32 error");

        pendingRequest.responseReceived = true;
        pendingRequest.failed = true;

        // Check if the response has been received
        if (pendingRequest.responseReceived) {
            if (pendingRequest.failed) {
                pendingRequest.deliverError(error);
            } else {
                Logger2.logError("Sending Callback - Success");
                pendingRequest.callback.onSuccess(pendingRequest.data, pendingRequest.resultCode, pendingRequest.text);
            }
        }
    }

    @Override
    public final void onLoaded(FileRequest result) {
        Logger2.logError("32 success");
        pendingRequest.data = result.data;
        // For example, an etag of "\"abc\"" becomes "abc"; IconDownloadCallback later converts
        // this text with hexToAscii.
        pendingRequest.text = result.etag.replaceAll("\"", "");
        // A non-numeric iconId throws here, before responseReceived is set, so no callback is
        // made.
        pendingRequest.resultCode = Integer.parseInt(result.iconId);
        pendingRequest.responseReceived = true;

        // Check if the response has been received
        if (pendingRequest.responseReceived) {
            Logger2.logError("Sending Callback - Success");
            pendingRequest.callback.onSuccess(pendingRequest.data, pendingRequest.resultCode, pendingRequest.text);
        }
    }
}
