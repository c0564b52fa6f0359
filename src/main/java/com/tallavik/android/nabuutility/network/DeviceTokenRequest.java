/*
 * Registers a device token by POSTing it with a store name to a fixed endpoint, with
 * DeviceTokenResponseListener and DeviceTokenErrorListener both reporting to the same callback.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.DeviceTokenCallback;

import java.util.HashMap;
import java.util.Map;

public final class DeviceTokenRequest extends BaseStringRequest{
    String store = "";
    String deviceToken = "";
    public DeviceTokenRequest(Context context, String deviceToken, String packageName, DeviceTokenCallback callback) {
        super(context, Method.POST, "https://api.service.example/api/device_token", new DeviceTokenResponseListener(callback, context),
                new DeviceTokenErrorListener(callback, context));
        // The package name is sent as the store field.
        this.store = packageName;
        this.deviceToken = deviceToken;
    }

    @Override
    public final Map<String, String> getParams() {
        // device_token and store are the field names the request sends, and a new map is built on
        // each call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_token", this.deviceToken);
        params.put("store", this.store);
        return params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Replaces super.getHeaders() instead of merging it. AuthStore.get() is read each time
        // headers are requested, so it gives the stored value at send time, not at construction.
        return RequestHeaders.buildHeaders(AuthStore.get(), 1010);
    }
}
