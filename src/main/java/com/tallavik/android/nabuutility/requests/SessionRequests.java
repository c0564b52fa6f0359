/*
 * Queues a BandDetailsRequest, built from only the context and callback, on the shared Volley
 * queue; the NabuBandsCallback receives the reply later.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.NabuBandsCallback;
import com.tallavik.android.nabuutility.network.BandDetailsRequest;

public final class SessionRequests extends BaseRequests {
    public void enqueueBandDetails(Context context, NabuBandsCallback callback) {
        requestQueue.add(new BandDetailsRequest(context, callback));
    }
}
