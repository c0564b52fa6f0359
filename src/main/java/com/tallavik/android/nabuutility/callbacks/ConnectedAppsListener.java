/*
 * Own two-method contract, separate from ResultListener: onFailure carries no message,
 * onAppsLoaded receives a ConnectedApp array.
 */
package com.tallavik.android.nabuutility.callbacks;

import com.tallavik.android.nabuutility.models.ConnectedApp;

public interface ConnectedAppsListener {
    void onFailure();

    void onAppsLoaded(ConnectedApp[] apps);
}
