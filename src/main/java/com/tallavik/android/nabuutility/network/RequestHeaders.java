/*
 * Builds the header maps that the request classes return from getHeaders. buildHeaders is the main
 * path: it picks a Content-Type from a numeric request type, optionally sets Accept-Version, and
 * adds an Authorization value built from the stored account uuid and token. It then adds
 * Nabu-Model and appends User-Agent through addUserAgent. formHeaders serves requests that send
 * only a form body, and authHeaders produces a Bearer-token variant without User-Agent.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class RequestHeaders {
    protected static Map<String, String> formHeaders(WeakReference<Context> contextRef) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return addUserAgent(contextRef, headers);
    }

    protected static Map<String, String> authHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        String accessToken = NabuUtility.getStoredAccessToken(context);
        headers.put("Accept-Version", "v1");
        // The value is "Bearer " followed directly by the stored access token.
        headers.put("Authorization", NabuUtility.concatToString(new Object[]{"Bearer ", accessToken}));
        return headers;
    }

    protected static Map<String, String> buildHeaders(Context context, int requestType) {
        // Passing "" means this overload never adds an Accept-Version header.
        return buildHeaders(context, requestType, "");
    }

    // requestType 1010 sends a form-encoded body, 1011 a JSON body
    protected static Map<String, String> buildHeaders(Context context, int requestType, String headerAcceptVersion) {
        Map<String, String> headers = new HashMap<String, String>();
        // Any type other than 1010 or 1011 leaves Content-Type unset.
        if (requestType == 1010)
            headers.put("Content-Type", "application/x-www-form-urlencoded");
        else if (requestType == 1011)
            headers.put("Content-Type", "application/json");

        if (!TextUtils.isEmpty(headerAcceptVersion))
            headers.put("Accept-Version", headerAcceptVersion);

        // For user id u1 and token t1, the value is Emily uuid="u1" token="t1".
        headers.put("Authorization",
                NabuUtility.concatToString("Emily uuid=\"",
                        SynapseAccountManager.getInstance().getUserId(context), "\" token=\"",
                        SynapseAccountManager.getInstance().getToken(context), "\""));

        headers.put("Nabu-Model", AppConstants.nabuModel);

        Map<String, String> finalHeaders = addUserAgent(new WeakReference<Context>(context), headers);

        // Only the uuid part is logged, so the token never appears in this log line.
        Logger2.logInfoWithTag("Authorization",
                NabuUtility.concatToString("Emily uuid=\"",
                        SynapseAccountManager.getInstance().getUserId(context), "\""));

        return finalHeaders;
    }

    public static Map<String, String> addUserAgent(WeakReference<Context> contextRef, Map<String, String> requestHeaders) {
        // A non-null map is changed in place and returned, so callers get their own map back with
        // User-Agent added. A null map yields a fresh one.
        Map<String, String> finalMap = requestHeaders == null ? new HashMap<String, String>() : requestHeaders;
        finalMap.put("User-Agent", SynapseAccountManager.buildUserAgent(contextRef.get()));

        return finalMap;
    }
}
