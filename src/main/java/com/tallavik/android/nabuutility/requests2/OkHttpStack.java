package com.tallavik.android.nabuutility.requests2;

import com.android.volley.toolbox.HurlStack;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.synapsesdk.interceptor.LoggingInterceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of an HTTP stack that uses OkHttp internally.
 */
public final class OkHttpStack extends HurlStack
{
    private final OkUrlFactory urlFactory;

    /**
     * Routes the HurlStack connections through OkHttp.
     */
    private OkHttpStack(final OkHttpClient client) 
    {
        urlFactory = new OkUrlFactory(client);
    }

    public OkHttpStack() {
        this(createClient());
    }

    private static OkHttpClient createClient() 
    {
        final OkHttpClient httpClient = new OkHttpClient();
        // Generous limits: 1 minute to connect, 3 to read, 5 to write, suiting large uploads and
        // downloads.
        httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        httpClient.setReadTimeout(180, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(300, TimeUnit.SECONDS);
        // Every request and response passes through the logging interceptor; the URL connections
        // Volley opens run only network interceptors, not application ones.
        httpClient.networkInterceptors().add(new LoggingInterceptor());
        return httpClient;
    }

    @Override
    protected final HttpURLConnection createConnection(final URL url) throws IOException
	{
        // With the server setting, the path and query go to that base instead of the written host.
        if (AppConstants.serverBaseUrl != null)
        {
            return urlFactory.open(new URL(AppConstants.serverBaseUrl + url.getFile()));
        }
        return urlFactory.open(url);
    }
}
