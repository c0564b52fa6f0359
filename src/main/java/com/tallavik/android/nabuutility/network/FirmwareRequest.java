/*
 * A GET request for the firmware XML URL; all its behaviour comes from BaseStringRequest, and the
 * owner reference is only stored.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;

final class FirmwareRequest extends BaseStringRequest
{
    final FirmwareChecker owner;

    protected FirmwareRequest(FirmwareChecker owner, Context context, String url, Response.Listener responseListener, Response.ErrorListener errorListener)
    {
        super(context, Method.GET, url, responseListener, errorListener);
        this.owner = owner;
    }
}
