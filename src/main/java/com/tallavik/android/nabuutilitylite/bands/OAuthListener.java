/*
 * Callbacks the sign-in dialog's host receives for results and for closing.
 */
package com.tallavik.android.nabuutilitylite.bands;

public interface OAuthListener {

    void onAuthResult(String username, String sessionToken);

    void onDialogClosed(boolean succeeded);

    void onAuthFailed();

}
