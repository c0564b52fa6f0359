/*
 * Handles a successful fetch for one key. It takes the matching in-flight entry off the loader,
 * copies the body and the ETag and icon-id headers into it, and queues it for batched delivery. A
 * missing or empty header is logged and leaves that field unset.
 */
package com.tallavik.android.nabuutility.requests2;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response.Listener;
import com.tallavik.android.nabuutility.crypto.Logger2;

public final class FileLoadResponseListener implements Listener<NetworkResponse>
{
	final FileLoader loader;
	final String key;

	public FileLoadResponseListener(final FileLoader res, final String key)
	{
		loader = res;
		this.key = key;
	}

	@Override
	public final void onResponse(final NetworkResponse response)
	{
		final PendingFetch request = loader.inFlight.remove(key);
		// A null entry means no fetch for this key is in flight, so the response is dropped.
		if (request != null)
		{
			request.data = response.data;
			if (!response.headers.containsKey("ETag") || TextUtils.isEmpty(response.headers.get("ETag")))
			{
				Logger2.logLongError("Error in byte array request", "ETag is null or empty");
			}
			else
			{
				request.etag = response.headers.get("ETag");

			}
			Logger2.logLongError("etag", response.headers.get("ETag"));
			if (!response.headers.containsKey("x-amz-meta-icon-id") || TextUtils.isEmpty(response.headers.get("x-amz-meta-icon-id")))
			{
				Logger2.logLongError("Error in byte array request", "x-amz-meta-icon-id is null or empty");
			}
			else
			{
				request.iconId = response.headers.get("x-amz-meta-icon-id");
			}
			Logger2.logLongError("x-amz-meta-icon-id", response.headers.get("x-amz-meta-icon-id"));
			loader.addToBatch(key, request);
		}
	}
}
