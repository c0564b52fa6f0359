package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.BooleanCallback;

/**
 * Same behaviour as BandStatusRequest; only the type differs.
 */
public final class BandStatusAliasRequest extends BandStatusRequest {

    /**
     * Create a single band status request.
     *
     * PUT /api/band/[band].json
     *
     * @param context
     * @param address identifier of the band
     * @param callback callback receiving whether the reported band status is 1
     */
    public BandStatusAliasRequest(Context context, String address, BooleanCallback callback) {
        // address must be non-null, because the superclass trims it.
        super(context, address, callback);
    }

}
