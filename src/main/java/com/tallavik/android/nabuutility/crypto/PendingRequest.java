package com.tallavik.android.nabuutility.crypto;

import com.android.volley.VolleyError;

/**
 * Holds the result of a pending icon request until its callback is sent
 */
public final class PendingRequest {
    /**
     * Filled in by PendingRequestFileListener and then passed to the callback.
     */
    byte[] data;
    String text;
    int resultCode;
    boolean responseReceived = false;
    boolean failed = false;
    ResponseCallback callback;

    /**
     * Requires callback to be set, or this throws.
     */
    final void deliverError(VolleyError error) {
        Logger2.logError("Sending Callback - Error");
        callback.onError(error);
    }
}
