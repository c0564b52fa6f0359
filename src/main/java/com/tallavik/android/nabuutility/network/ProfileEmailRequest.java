/*
 * Builds a GET request to the Graph API "me" endpoint, with the token as a query parameter. Its
 * response and error listeners both report to the same ProfileCallback.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.ProfileCallback;

public final class ProfileEmailRequest extends BaseStringRequest {
    public ProfileEmailRequest(Context context, String token, ProfileCallback callback) {
        super(context, Method.GET, "https://graph.facebook.com/me?access_token=" + token, new ProfileEmailResponseListener(callback, context), new
                ProfileEmailErrorListener(callback, context));
    }
}
