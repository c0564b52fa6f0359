/*
 * Starts an Android service by its class through an explicit Intent, with an optional Bundle of
 * extras.
 */
package com.tallavik.android.nabuutility.crypto;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ServiceStarter {

    public static void startService(Context context, Class<? extends Service> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    /**
     * Starts the service with the given extras.
     */
    public static void startServiceWithExtras(Context context, Bundle extras, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        // putExtras copies the bundle's entries into the intent, so later changes to the bundle do
        // not reach it.
        intent.putExtras(extras);
        context.startService(intent);
    }
}
