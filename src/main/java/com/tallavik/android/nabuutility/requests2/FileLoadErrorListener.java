/*
 * Handles a failed fetch for one key. It takes the key's in-flight entry off the loader, stores
 * the error on it and queues it for the loader's batched delivery.
 */
package com.tallavik.android.nabuutility.requests2;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

public final class FileLoadErrorListener implements ErrorListener
{
	final FileLoader loader;
	final String key;

	public FileLoadErrorListener(final FileLoader res, final String key)
	{
		loader = res;
		this.key = key;
	}

	@Override
	public final void onErrorResponse(final VolleyError error)
	{
		final PendingFetch request = loader.inFlight.remove(key);
		if (request != null)
		{
			request.error = error;
			loader.addToBatch(key, request);
		}
	}
}
