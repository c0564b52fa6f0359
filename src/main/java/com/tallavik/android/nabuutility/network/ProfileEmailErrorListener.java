/*
 * Sends any Volley failure of the profile email request to the ProfileCallback as a message built
 * by NetworkErrorMapper; the stored context is not used in this listener.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.callbacks.ProfileCallback;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;

final class ProfileEmailErrorListener implements Response.ErrorListener {
    final ProfileCallback callback;
    final Context context;

    ProfileEmailErrorListener(ProfileCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.callback.onError(NetworkErrorMapper.getVolleyErrorMessage(error));
    }
}
