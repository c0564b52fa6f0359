/*
 * Holds the process-wide Volley request queue, image loader and file loader in static fields set
 * by init. The queue runs over an OkHttp-backed stack. The image loader caches bitmaps in memory,
 * sized from the device's memory class. The getters throw IllegalStateException until init has
 * run, so init must be called with a Context before any request is added.
 */
package com.tallavik.android.nabuutility.requests2;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tallavik.android.nabuutility.network.AuthStore;

/**
 * The manager for all network operations.
 * Use {@link #addToRequestQueue} to enqueue a request.
 */
public class NetworkManager
{
	private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
	private static FileLoader fileLoader;

	/**
	 * Lazily creates the singleton with a second null check under the class lock, so concurrent
	 * callers get one instance; the static methods below do not use it.
	 */
	public static NetworkManager getInstance()
	{
        if (instance == null)
		{
			synchronized (NetworkManager.class)
			{
                if (instance == null)
				{
                    instance = new NetworkManager();
                }
            }
        }
		
		return instance;
    }
	
	static NetworkManager instance;
	private NetworkManager()
	{}
	
	public static void init(final Context context)
	{
		requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
        final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * am.getMemoryClass() / 8;
		// getMemoryClass is in megabytes, so a 64 MB class gives 1024*1024*64/8 = 8388608 bytes
		// for bitmaps.
		imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(cacheSize));
		new DiskCache(context.getCacheDir());
		fileLoader = new FileLoader(requestQueue);
		AuthStore.set(context);
	}
	
	public static RequestQueue getRequestQueue()
	{
		if (requestQueue == null)
		{
			throw new IllegalStateException("RequestQueue not initialized");
		}

		return requestQueue;
	}
	
	public static <T> void addToRequestQueue(final Request<T> request)
	{
		// Every request added here gets this one tag, so all of them can be matched together, for
		// example by RequestQueue.cancelAll.
		final String tag = "RazerVolley";

		// set the default tag if tag is empty
		request.setTag(!TextUtils.isEmpty(tag) ? tag : "RazerVolley");
		
		VolleyLog.d("Adding request to queue: %s", request.getUrl());

		// Throws IllegalStateException if init has not run yet.
		getRequestQueue().add(request);
	}

    public static ImageLoader getImageLoader()
	{
        if (imageLoader == null)
		{
			throw new IllegalStateException("ImageLoader not initialized");
		}
		return imageLoader;
    }
	
	public static FileLoader getFileLoader()
	{
        if (fileLoader == null)
		{
			throw new IllegalStateException("FileLoader not initialized");
		}
		return fileLoader;
    }
	
	int counter = 0;
}
