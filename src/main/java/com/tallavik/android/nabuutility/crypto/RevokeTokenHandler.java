/*
 * Handles the result of a token revocation by logging it and then removing the stored refresh
 * token for the user. Both the success and the error path remove the token, so a failed revoke
 * still clears it locally.
 */
package com.tallavik.android.nabuutility.crypto;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.RevokeTokenCallback;

final class RevokeTokenHandler implements RevokeTokenCallback {
    final String userId;
    final Context context;

    RevokeTokenHandler(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    public final void onResult(Boolean result) {
        Logger2.logLongError("Revoke token success", Boolean.toString(result));
        NabuUtility.removeRefreshToken(context, userId);
    }

    @Override
    public final void onError(String error) {
        Logger2.logLongError("Revoke token failed", error);
        NabuUtility.removeRefreshToken(context, userId);
    }
}
