/*
 * Checks that BitmapLruCache limits itself by the total bytes of its bitmaps and evicts the least
 * recently used one. The limit fits exactly two 10x10 ARGB_8888 bitmaps, and a read changes which
 * of them is evicted when a third is put.
 */
package com.tallavik.android.nabuutility.requests2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The image cache is bounded by the bitmaps' bytes, not by their number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapLruCacheTest {

    @Test
    public void bitmapsOverTheByteLimitEvictTheLeastRecentlyUsed() {
        Bitmap first = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap third = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // ARGB_8888 uses 4 bytes a pixel, so each bitmap has 40 row bytes times 10 rows, which is
        // 400 bytes. The limit of 800 therefore holds two of them and no more.
        BitmapLruCache cache = new BitmapLruCache(2 * first.getRowBytes() * first.getHeight());

        cache.putBitmap("a", first);
        cache.putBitmap("b", second);
        // This read makes "a" the most recently used entry, so "b" is the one dropped when "c"
        // pushes the total to 1200 bytes.
        assertSame(first, cache.getBitmap("a"));
        cache.putBitmap("c", third);

        assertNull(cache.getBitmap("b"));
        assertSame(first, cache.getBitmap("a"));
        assertSame(third, cache.getBitmap("c"));
    }
}
