/*
 * Picks one of two application-list requests by the device's default locale and queues it on the
 * shared Volley queue.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.ApplicationsCallback;
import com.tallavik.android.nabuutility.network.ApplicationsRequest;
import com.tallavik.android.nabuutility.network.CnApplicationsRequest;

import java.util.Locale;

public final class LocaleRequests extends BaseRequests {
    /**
     * The match is exact equality with zh_CN: a zh_CN default gets CnApplicationsRequest, while
     * zh_TW, plain zh or en_US all get ApplicationsRequest.
     */
    public void enqueueApplications(Context context, ApplicationsCallback callback) {
        // get applications request from server
        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
            requestQueue.add(new CnApplicationsRequest(context, callback));
        else
            requestQueue.add(new ApplicationsRequest(context, callback));
    }
}
