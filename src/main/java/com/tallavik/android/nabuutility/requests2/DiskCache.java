/*
 * Volley's disk-backed response cache, rooted at the given directory, with no added behaviour.
 */
package com.tallavik.android.nabuutility.requests2;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * Disk cache.
 */
public final class DiskCache extends DiskBasedCache
{
    public DiskCache(final File rootDirectory)
    {
        super(rootDirectory);
    }
}
