/*
 * Keeps decoded bitmaps in memory for Volley's image loader. Least recently used entries are
 * evicted once the summed byte size passes the budget given to the constructor.
 */
package com.tallavik.android.nabuutility.requests2;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public final class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> implements ImageLoader.ImageCache
{
    public BitmapLruCache(final int sizeInBytes) 
    {
        super(sizeInBytes);
    }

    // Size of a cached bitmap in bytes.
    @Override
    protected final int sizeOf(final String key, final Bitmap bitmap) 
	{
        // Row bytes times height is the bitmap's pixel buffer, so 100 rows of 400 bytes count
        // 40000 bytes against the budget.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public final Bitmap getBitmap(final String urlKey)
    {
        return get(urlKey);
    }

    @Override
    public final void putBitmap(final String key, final Bitmap bitmap)
    {
        put(key, bitmap);
    }
}
