package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.callbacks.BooleanCallback;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import java.util.Map;

public final class RevokeAppRequest extends AuthorizedStringRequest
{
    protected static final String authorizedAppsUrl = NabuUtility.concatToString("https://oauth2.accounts.example", "/api/1/authorized_apps/");

    /**
     * Revokes the access the user has granted to an application
     *
     * DELETE /api/1/authorized_apps/[uuid]/[clientid]
     *
     * @param context
     * @param clientId Client id of the app to revoke
     * @param callback a basic callback returning a success or a failure message
     */
    public RevokeAppRequest(Context context, String clientId, final BooleanCallback callback)
    {
        // The URL is fixed at construction from the stored "UUID"; a null clientId throws in
        // concat.
        super(context, Method.DELETE, RevokeAppRequest.authorizedAppsUrl.concat(NabuPrefs.getString2(context,"UUID")).concat("/").concat(clientId), new Response.Listener<String>() {

            /**
             * The response body is ignored; any successful response counts as success.
             *
             * @param response the response body
             */
            @Override
            public void onResponse(String response) {
                // Called only for 2xx replies, since Volley routes other statuses to the error
                // listener.
                callback.onResult(true);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(NetworkErrorMapper.getVolleyErrorMessage(error));
            }
        });
    }


    @Override
    public Map<String, String> getHeaders() {


        // Rebuilt on every call, replacing the headers that AuthorizedStringRequest cached at
        // construction.
        return RequestHeaders.authHeaders(contextRef.get());
    }
}
