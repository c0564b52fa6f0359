/*
 * Queues an AddSettingRequest carrying the base URL and the list of SnsApplication entries on the
 * shared Volley queue.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.AddSettingListener;
import com.tallavik.android.nabuutility.models.SnsApplication;
import com.tallavik.android.nabuutility.network.AddSettingRequest;

import java.util.List;

public final class AppListRequests extends BaseRequests {
    /**
     * Returns right after queuing; the outcome is reported only through listener.
     */
    public void enqueueAddSetting(Context context, String baseUrl, List<SnsApplication> snsApplications, AddSettingListener listener) {
        requestQueue.add(new AddSettingRequest(context, baseUrl, snsApplications, listener));
    }
}
