package com.tallavik.android.nabuutility.requests2;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;

import java.util.HashMap;

/**
 * Batches fetched file results and delivers them on the main thread.
 */
public final class FileLoader
{
    /**
     * All delivery runs on the main thread, whatever thread calls addToBatch.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The delay before dispatching a batch.
     */
    private int batchDelayMs = 100;
    
	/**
	 * Keyed by URL, so concurrent fetches of one URL share a single entry.
	 */
	public final HashMap<String, PendingFetch> inFlight = new HashMap<>();
    final HashMap<String, PendingFetch> pendingBatches = new HashMap<>();
    public final RequestQueue requestQueue;

    public FileLoader(final RequestQueue queue)
    {
        requestQueue = queue;
    }
	
	Runnable dispatchRunnable;
		
	/**
	 * A second result for the same URL before dispatch replaces the first.
	 */
	final void addToBatch(final String requestUrl, final PendingFetch pendingRequest)
	{
		pendingBatches.put(requestUrl, pendingRequest);
		// If a runnable is already posted, a request has already been queued.
		if (dispatchRunnable == null)
		{
			dispatchRunnable = new Runnable()
			{
				@Override
				public final void run()
				{
					for (final PendingFetch pending : pendingBatches.values())
					{
						for (final FileRequest request : pending.requests)
						{
							// Skip requests without a listener.
							if (request.listener == null)
							{
								continue;
							}
							if (pending.error == null)
							{
								request.data = pending.data;
								request.etag = pending.etag;
								request.iconId = pending.iconId;
								request.listener.onLoaded(request);
							}
							else
							{
								request.listener.onErrorResponse(pending.error);
							}
						}
					}

					// Clearing and resetting lets the next result schedule a new batch.
					pendingBatches.clear();
					dispatchRunnable = null;
				}
			};
			handler.postDelayed(dispatchRunnable, batchDelayMs);
		}
	}
}
