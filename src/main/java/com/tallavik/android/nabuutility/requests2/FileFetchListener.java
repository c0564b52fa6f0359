package com.tallavik.android.nabuutility.requests2;

import com.android.volley.Response.ErrorListener;

/**
 * Errors arrive through the inherited error callback, never through onLoaded.
 */
public interface FileFetchListener extends ErrorListener
{
    /**
     * Called with the request once its data, ETag and icon id have been filled in.
     * @param response the completed request
     */
    void onLoaded(FileRequest response);
}
