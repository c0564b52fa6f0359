package com.tallavik.android.nabuutility.requests2;

/**
 * A single file fetch and the data delivered to it.
 */
public final class FileRequest
{
	/**
	 * The request URL.
	 */
	private final String url;
	/**
	 * Stored but not read by this class.
	 */
	private final String path;
	/**
	 * Receives the result of the fetch.
	 */
	final FileFetchListener listener;
	final FileLoader owner;
	/**
	 * These three stay null until the batch is delivered without error.
	 */
	public byte[] data;
	public String etag;
	public String iconId;

	public FileRequest(final FileLoader owner, final String requestUrl, final String savePath,
					   final FileFetchListener listener)
	{
		this.owner = owner;
		data = null;
		this.url = requestUrl;
		this.path = savePath;
		this.listener = listener;
		etag = null;
		iconId = null;
	}
}
