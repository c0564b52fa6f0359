/*
 * Downloads a file with a GET request and writes the body to a given path on Volley's worker
 * thread. Before writing, an existing file at that path is copied to a sibling "_backup" file and
 * then deleted. The new bytes are checked against an expected hash. On a match, the path string
 * goes to the listener; on a mismatch, the new file is removed and the backup is renamed back. A
 * hash mismatch, a failed create or a caught I/O exception all end in the same generic download
 * error.
 */
package com.tallavik.android.nabuutility.requests2;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tallavik.android.nabuutility.crypto.HashVerifier;
import com.tallavik.android.nabuutility.network.RequestHeaders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.Map;

public final class FileDownloadRequest extends Request<String>
{
    Listener<String> listener;
    String filePath;
    private String expectedHash = "";

    public FileDownloadRequest(final Context context, final String url, final String expectedHash, final String filePath,
            final Listener<String> listener, final Response.ErrorListener errorListener) 
    {
        super(Method.GET, url, errorListener);
        // Weak ref to context.
        contextRef = new WeakReference<>(context);
        this.expectedHash = expectedHash;
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    protected final void deliverResponse(final String response) 
    {
        // Receives the saved file path, not the downloaded bytes.
        listener.onResponse(response);
    }

    @Override
    protected final Response<String> parseNetworkResponse(final NetworkResponse response) 
    {
        Response<String> ret;

        // A null response means nothing came back from the network, and it is reported as a
        // connection error.
        if (response != null)
        {
            try
            {
                // Delete old version
                final File oldCacheFile = new File(filePath);
                // Records whether a copy exists to restore if the new content fails verification.
                boolean backedUp = false;

                if (oldCacheFile.exists())
                {
                    // create backup file
                    final File backup = new File(oldCacheFile.getPath() + "_backup");
                    // A stale backup from an earlier attempt is removed first, so the copy starts
                    // from an empty file.
                    if (backup.exists())
                        backup.delete();

                    backup.createNewFile();

                    FileInputStream fis = new FileInputStream(oldCacheFile);
                    FileOutputStream fos = new FileOutputStream(backup);

                    FileChannel src = null;
                    FileChannel dst = null;

                    try
                    {
                        src = fis.getChannel();
                        dst = fos.getChannel();
                        // Asks for the whole source, from offset 0 for its full size, to be moved
                        // into the backup channel in one call.
                        src.transferTo(0, src.size(), dst);
                    }
                    finally
                    {
                        // Nested finally blocks close the destination channel even if closing the
                        // source throws.
                        try
                        {
                            if (src != null)
                            {
                                src.close();
                            }
                        }
                        finally
                        {
                            if (dst != null)
                            {
                                dst.close();
                            }
                        }
                    }

                    // The original is deleted only after the copy, so that createNewFile below can
                    // make a fresh file at the same path.
                    oldCacheFile.delete();
                    backedUp = true;
                }

                final File cacheFile = new File(filePath);

                // createNewFile returns false if a file still sits at the path; the write is then
                // skipped and the generic error is returned.
                boolean isSuccess = cacheFile.createNewFile();
                if (isSuccess)
                {
                    final FileOutputStream fos = new FileOutputStream(cacheFile);
                    // The whole body is held in response.data and written in one call before the
                    // hash is checked.
                    fos.write(response.data);
                    fos.close();
                    // A hash mismatch removes the written file, restores the backup and reports failure.
                    if (HashVerifier.verify(expectedHash, cacheFile))
                    {
                        // Cache metadata for the success result is parsed from the response
                        // headers.
                        ret = Response.success(filePath, HttpHeaderParser.parseCacheHeaders(response));
                        return ret;
                    }
                    cacheFile.delete();
                    if (backedUp)
                    {
                        // Moves the saved copy back to the original path after the rejected file
                        // is deleted.
                        new File(filePath + "_backup").renameTo(cacheFile);
                    }
                }
            }
            catch (final FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }

            // Reached after a hash mismatch, a false createNewFile or a caught I/O exception.
            ret = Response.error(new VolleyError("Unknown Error File Download Failed"));
        }
        else
        {
            ret = Response.error(new VolleyError("Connection Error"));
        }

        return ret;
    }

    @Override
    public final Map<String,String> getHeaders()
	{
        // Headers come from RequestHeaders.addUserAgent, using the weak context reference and no
        // base map.
        return RequestHeaders.addUserAgent(contextRef, null);
    }

    /**
     * Weak reference to context.
     */
    protected WeakReference<Context> contextRef;
}
