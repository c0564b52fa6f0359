/*
 * An OkHttp interceptor that logs each outgoing request's URL and headers and passes the request
 * down the chain. It then logs the response's URL, headers and round-trip time and returns the
 * response unchanged.
 */
package com.tallavik.synapsesdk.interceptor;

import com.tallavik.synapsesdk.Logger;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor
{
    private static final String TAG = "OK_HTTP";

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();

        // nanoTime serves only for the elapsed difference, e.g. 12,345,678 ns prints as 12.3ms.
        long t1 = System.nanoTime();
        Logger.i("----------------------------", "----------------------------");
        Logger.i(TAG, "REQUEST");
        Logger.i("----------------------------", "----------------------------");
        Logger.i(TAG, String.format("Sending request %s%n%s", request.urlString(), request.headers()));

        // If proceed throws, the IOException propagates and no response is logged.
        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        Logger.i("----------------------------", "----------------------------");
        Logger.i(TAG, "RESPONSE");
        Logger.i("----------------------------", "----------------------------");
        // The URL is taken from the response's own request, the one that actually produced it.
        Logger.i(TAG, String.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.headers()));

        return response;
    }
}
