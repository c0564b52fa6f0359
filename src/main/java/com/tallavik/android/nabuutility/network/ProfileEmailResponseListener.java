/*
 * Parses the profile reply as JSON and passes its email to the callback.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.tallavik.android.nabuutility.callbacks.ProfileCallback;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfileEmailResponseListener implements Response.Listener<String> {
    final ProfileCallback callback;
    final Context context;

    ProfileEmailResponseListener(ProfileCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResponse(String result) {
        try {
            JSONObject response = new JSONObject(result);
            // optString returns an empty string when the key is absent, so a reply without an
            // email still reaches onResult, with "".
            this.callback.onResult(response.optString("email"));
        } catch (JSONException e) {
            // Malformed JSON and any other failure in parsing or in onResult are all sent to
            // onError as a mapped message.
            this.callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
        } catch (Exception e) {
            this.callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
        }
    }
}
