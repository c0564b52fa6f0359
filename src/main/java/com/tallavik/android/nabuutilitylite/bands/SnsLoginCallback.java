/*
 * SnsLoginDialog calls these on the UI thread; onLoginFailed receives the page URL that matched.
 */
package com.tallavik.android.nabuutilitylite.bands;

/**
 * Implemented by the activity that shows SnsLoginDialog; the dialog reports how the login ended.
 */
public interface SnsLoginCallback {
    void onLoginSucceeded();

    void onLoginCancelled();

    void onLoginFailed(String url);
}
