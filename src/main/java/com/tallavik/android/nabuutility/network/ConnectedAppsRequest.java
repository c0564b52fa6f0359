/*
 * Loads the apps the user has authorised with a GET on the authorised-apps path joined to the UUID
 * stored in NabuPrefs, and hands the result to a ConnectedAppsListener. An empty JSON array
 * returns a zero-length array at once. Jackson maps any other array into ConnectedApp objects and
 * ignores unknown fields. Every parse exception and every Volley error ends in onFailure. Headers
 * are rebuilt from the weakly held context on each call.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabuutility.callbacks.ConnectedAppsListener;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.models.ConnectedApp;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;

public final class ConnectedAppsRequest extends AuthorizedStringRequest {
    /**
     * The path ends in a slash, so appending the UUID yields the full per-user path.
     */
    protected static final String authorizedAppsUrl = NabuUtility.concatToString("https://oauth2.accounts.example", "/api/1/authorized_apps/");


    /**
     * Gets a list of all applications the user has granted access to
     *
     * GET /api/1/authorized_apps/[uuid]
     *
     * @param context
     * @param callback a list of connected apps
     */
    public ConnectedAppsRequest(Context context, final ConnectedAppsListener callback) {
        // If getString2 returns null, String.concat throws NullPointerException and construction
        // fails before any request exists.
        super(context, Method.GET, ConnectedAppsRequest.authorizedAppsUrl.concat(NabuPrefs.getString2(context,"UUID")), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    // Parsed with org.json first only to find an empty array; a non-array body
                    // throws here and ends in onFailure.
                    JSONArray resultArray = new JSONArray(response);
                    if(resultArray.length() == 0) {
                        callback.onAppsLoaded(new ConnectedApp[0]);
                    } else {
                        // Jackson parses the body a second time here, so a non-empty array costs
                        // two parses.
                        ConnectedApp[] apps = objectMapper.readValue(response, ConnectedApp[].class);
                        callback.onAppsLoaded(apps);
                    }
                } catch (JsonParseException e) {
                    // The mapped message is discarded; onFailure gets no detail, so callers cannot
                    // tell failure causes apart.
                    NetworkErrorMapper.getVolleyErrorMessage(e);
                    callback.onFailure();
                } catch (JsonMappingException e) {
                    NetworkErrorMapper.getVolleyErrorMessage(e);
                    callback.onFailure();
                } catch (IOException e) {
                    NetworkErrorMapper.getVolleyErrorMessage(e);
                    callback.onFailure();
                } catch (Exception e) {
                    NetworkErrorMapper.getVolleyErrorMessage(e);
                    callback.onFailure();
                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley errors, including a timeout after all retries, are reported the
                        // same way as parse failures.
                        NetworkErrorMapper.getVolleyErrorMessage(error);
                        callback.onFailure();
                    }
                });
    }

    @Override
    public Map<String, String> getHeaders() {


        // This replaces the header map that AuthorizedStringRequest stored at construction.
        // Headers are built again from the weak context, whose get() may return null by then.
        return RequestHeaders.authHeaders(contextRef.get());
    }
}
