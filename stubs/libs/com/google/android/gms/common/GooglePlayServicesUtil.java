// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not
// served). A plain stand-in that lets the push code run: Play services are reported available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** A missing service is one the user could install, so it counts as recoverable. */
    public static boolean isUserRecoverableError(int errorCode) {
        // The library also counts update-required and disabled services as recoverable.
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }
}
