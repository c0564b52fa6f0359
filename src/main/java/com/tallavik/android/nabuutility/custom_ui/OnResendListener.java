/*
 * Single no-argument callback, fired when the user asks for a resend.
 */
package com.tallavik.android.nabuutility.custom_ui;

public interface OnResendListener {
    void onResend();
}
