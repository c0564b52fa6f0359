/*
 * Gives every request wrapper the same Volley queue, fetched from NetworkManager when a wrapper is
 * constructed.
 */
package com.tallavik.android.nabuutility.requests;

import com.android.volley.RequestQueue;
import com.tallavik.android.nabuutility.requests2.NetworkManager;

public class BaseRequests {
    protected RequestQueue requestQueue;

    protected BaseRequests() {
        // getInstance runs first, its return value unused, before the static queue is read.
        NetworkManager.getInstance();
        requestQueue = NetworkManager.getRequestQueue();
    }
}
