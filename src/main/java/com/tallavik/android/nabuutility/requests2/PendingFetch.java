package com.tallavik.android.nabuutility.requests2;

import com.android.volley.VolleyError;

import java.util.LinkedList;

/**
 * Simple class for remembering file requests and the bytes they should be delivered to.
 */
public final class PendingFetch
{
	/**
	 * Every request waiting for the same URL; all get the same result.
	 */
	public final LinkedList<FileRequest> requests;
	/**
	 * When set, error wins and data, etag and iconId are not copied.
	 */
	VolleyError error;
	byte[] data;
	String etag;
	String iconId;

	final FileLoader owner;

	public PendingFetch(final FileLoader owner, final FileRequest request)
	{
		this.owner = owner;
		requests = new LinkedList<>();
		requests.add(request);
	}
}
