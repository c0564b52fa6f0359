/*
 * Receives the outcome of the device-token request sent by ActivityWeChatLinkStart and only logs
 * it: errors with their message, and success without reading the boolean.
 */
package com.tallavik.android.nabuutilitylite;

import com.tallavik.android.nabuutility.callbacks.DeviceTokenCallback;
import com.tallavik.android.nabuutility.crypto.Logger2;

final class RegistrationCallback implements DeviceTokenCallback {

    private final ActivityWeChatLinkStart activity;

    RegistrationCallback(ActivityWeChatLinkStart activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String message) {
        Logger2.logLongError("GCM Server regid failed", message);
    }

    @Override
    public void onResult(Boolean result) {
        Logger2.logError("GCM Server regid success");
    }
}
