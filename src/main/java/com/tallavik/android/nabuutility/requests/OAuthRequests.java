/*
 * Reshapes a raw token reply into a new JSON body and queues a QqTokenRequest carrying it.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.QqTokenCallback;
import com.tallavik.android.nabuutility.network.QqTokenRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class OAuthRequests extends BaseRequests {
    public void enqueueQqToken(Context context, String response, QqTokenCallback callback) throws JSONException {
        // If access_token, openid or expires_in is missing, getString throws JSONException to the
        // caller and nothing is queued.
        JSONObject jsonO = new JSONObject(response);
        String accessToken = jsonO.getString("access_token");
        String openId = jsonO.getString("openid");
        String expiresIn = jsonO.getString("expires_in");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("access_token", accessToken);
        // expires_in must parse as a long: "3600" becomes 3600 under token_expires_at, while a
        // non-numeric value throws NumberFormatException.
        jsonObject.put("token_expires_at", Long.valueOf(expiresIn));
        jsonObject.put("open_id", openId);
        requestQueue.add(new QqTokenRequest(context, jsonObject, callback));
    }
}
