/*
 * Sends the SDK's HTTP requests through one shared OkHttpClient with long timeouts and two
 * application interceptors: the first moves requests onto an optional server base, and the second
 * logs them. getInstance lazily creates the singleton. The helper methods build a GET request, run
 * it synchronously through getResponse, and turn a successful body into a Bitmap, a byte array or
 * a string. getStringResponse turns a non-2xx status into a COP-style XML document from
 * GetFailResponse rather than an exception. SetServerBase also rewrites CopRequest.URL.
 */
package com.tallavik.synapsesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tallavik.synapsesdk.cop.CopRequest;
import com.tallavik.synapsesdk.interceptor.LoggingInterceptor;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class HttpUtility {
	/**
	 * Created on first use inside the synchronized getInstance.
	 */
	private static HttpUtility instance = null;
	
	/**
	 * Built while the instance is constructed, so the singleton owns exactly one client and one
	 * interceptor chain.
	 */
	OkHttpClient client = getHttpClient();
	private static final String TAG = "HttpUtility";

	/**
	 * When set, every request of the SDK goes to this server instead of the host written into it.
	 */
	private static volatile HttpUrl serverBase = null;
	
	private HttpUtility() {
	}

	/**
	 * Points the SDK at one server: the COP base (CopRequest.URL) becomes this base, and requests
	 * to any other host (OAuth token, revoke and tokeninfo, feedback) go to it too, each with its
	 * own path and query appended to the base's path. Null leaves the hosts written in the code.
	 */
	public static void SetServerBase(String base) {
		if (base == null) {
			serverBase = null;
			return;
		}
		String trimmed = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		HttpUrl url = HttpUrl.parse(trimmed);
		// HttpUrl.parse returns null for anything that is not a well-formed http or https URL.
		if (url == null) {
			throw new IllegalArgumentException("Not an http(s) URL: " + base);
		}
		serverBase = url;
		CopRequest.URL = trimmed;
	}

	/**
	 * Moves a request that is not already on the server base onto it.
	 */
	private static Request ToServerBase(Request request) {
		// Read once into a local so a concurrent SetServerBase cannot change the base between the
		// host check and the rewrite.
		HttpUrl base = serverBase;
		HttpUrl url = request.httpUrl();
		// A request already on the base's scheme, host and port passes through unchanged, keeping
		// its own path.
		if (base == null || (url.scheme().equals(base.scheme()) && url.host().equals(base.host()) && url.port() == base.port())) {
			return request;
		}
		String basePath = base.encodedPath().equals("/") ? "" : base.encodedPath();
		// Only the path and the encoded query survive from the old URL; its scheme, host and port
		// are replaced by the base's.
		HttpUrl moved = base.newBuilder()
				.encodedPath(basePath + url.encodedPath())
				.encodedQuery(url.encodedQuery())
				.build();
		return request.newBuilder().url(moved).build();
	}

	/**
	 * Synchronized so threads racing on the first call all get the same instance.
	 */
	public static synchronized HttpUtility getInstance() {
		if (instance == null) {
			instance = new HttpUtility();
		}

		return instance;
	}
	
	public Bitmap HttpGetBitmap(String url) {
		Bitmap bitmap = null;
		try {
			Request request = new Request.Builder()
		    .url(url)
		    .build();
			
			InputStream inputStream = getInputStreamResponse(request);
			// A non-2xx status yields a null stream, and decodeStream then returns null, as it
			// does for undecodable data.
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			Logger.e("Utilities", "HttpGetBitmap failed", e);
		}
		
		return bitmap;
	}
	
	public byte[] HttpGetBytes(String url) {
		byte[] body = null;
		try {
			Request request = new Request.Builder()
		    .url(url)
		    .build();
			
			// Null on a non-2xx status or on any exception, which is logged.
			body = getByteResponse(request);
		} catch (Exception e) {
			Logger.e("Utilities", "HttpGetBytes failed", e);
		}
		
		return body;
	}

	/**
	 * The HTTP status goes into ErrorCode, and both Errno fields are -1, so callers can parse the
	 * result like any COP response.
	 */
	public String GetFailResponse(int errorCode, String message) {
		StringBuilder copResponse = new StringBuilder();
		
		copResponse.append("<COP>\n");
		copResponse.append("  <Status>\n");
		copResponse.append("    <Errno>-1</Errno>\n");
		copResponse.append("    <Message>" + message + "</Message>\n");
		copResponse.append("  </Status>\n");
		copResponse.append("  <RequestStatus>\n");
		copResponse.append("    <Errno>-1</Errno>\n");
		copResponse.append("    <Message>" + message + "</Message>\n");
		copResponse.append("    <ErrorList>\n");
		copResponse.append("      <Error>\n");
		copResponse.append("        <ErrorCode>" + errorCode + "</ErrorCode>\n");
		copResponse.append("      </Error>\n");
		copResponse.append("    </ErrorList>\n");
		copResponse.append("    <Timestamp>" + System.currentTimeMillis() + "</Timestamp>\n");
		copResponse.append("    <Server>111.111.111.111</Server>\n");
		copResponse.append("  </RequestStatus>\n");
		copResponse.append("</COP>\n");

		return copResponse.toString();
	}

	private OkHttpClient getHttpClient() {
		OkHttpClient httpClient = new OkHttpClient();

		httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
		httpClient.setReadTimeout(180, TimeUnit.SECONDS);
		httpClient.setWriteTimeout(300, TimeUnit.SECONDS);
		
		// Application interceptors run for every Call this client executes (getResponse).
		httpClient.interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				return chain.proceed(ToServerBase(chain.request()));
			}
		});
		httpClient.interceptors().add(new LoggingInterceptor());

		return httpClient;
	}

	private InputStream getInputStreamResponse(final Request request) throws IOException {
		final Response response = getResponse(request);
		
		if (response.isSuccessful()) {
			// Null when the status is not 2xx.
			return response.body().byteStream();
		} else {
			return null;
		}
	}
	
	private byte[] getByteResponse(final Request request) throws IOException {
		final Response response = getResponse(request);
		
		if (response.isSuccessful()) {
			return response.body().bytes();
		} else {
			return null;
		}
	}
	
	public String getStringResponse(final Request request) throws IOException {
		final Response response = getResponse(request);

		StringBuilder responseString = new StringBuilder();
		if (response.isSuccessful()) {
			// string() reads the whole body into memory.
			responseString.append(response.body().string());
		} else {
			switch (response.code()) {
			case 401:
				responseString.append(HttpUtility.getInstance().GetFailResponse(response.code(), "Authorization Failed"));
				break;
			case 400:
				// The 400 body is read only so it can be logged.
				Logger.e(TAG, response.body().string());
				responseString.append(HttpUtility.getInstance().GetFailResponse(response.code(), "Bad Request"));
				break;
			default:
				responseString.append(HttpUtility.getInstance().GetFailResponse(response.code(), "Request Failed"));
				break;
			}
		}
		Logger.d(TAG, responseString.toString());
		return responseString.toString();
	}

	private Response getResponse(final Request request) throws IOException {
		final Call call = client.newCall(request);
		// Runs on the calling thread and blocks; network failures surface as IOException rather
		// than a status code.
		final Response response = call.execute();
		return response;
	}
}
