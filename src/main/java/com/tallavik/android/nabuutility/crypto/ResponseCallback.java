/*
 * Receives the result of an icon request: data, a code and text on success, or a VolleyError.
 */
package com.tallavik.android.nabuutility.crypto;

import com.android.volley.VolleyError;

public interface ResponseCallback {
    void onSuccess(byte[] data, int resultCode, String text);

    void onError(VolleyError error);
}
