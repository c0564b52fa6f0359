package com.tallavik.android.nabuutility.requests2;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;
import com.tallavik.android.nabuutility.crypto.AppConstants;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The server setting: config.properties names the base every Volley request is sent to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OkHttpStackTest {

    private HttpServer server;
    private final AtomicReference<String> seen = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestURI().toString());
            byte[] body = "<response><status>1</status></response>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        AppConstants.serverBaseUrl = null;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void configFileSetsTheServerBaseAndTheApiBase() {
        AppConstants.loadConfig(RuntimeEnvironment.getApplication(), "config.properties");
        assertEquals("http://127.0.0.1:18080", AppConstants.serverBaseUrl);
        assertEquals('/', AppConstants.apiBaseUrl.charAt(AppConstants.apiBaseUrl.length() - 1));
        assertEquals("com.tallavik.android.nabuutility", AppConstants.utilityPackageName);
    }

    @Test
    public void requestGoesToTheConfiguredBaseWithItsPathAndQuery() throws Exception {
        AppConstants.serverBaseUrl = base();
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.vendor.example/api/band_setting/B1.xml?mode=test", null, null);
        HttpResponse response = new OkHttpStack().performRequest(request, Collections.<String, String>emptyMap());
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertEquals("/api/band_setting/B1.xml?mode=test", seen.get());
        assertEquals("<response><status>1</status></response>", EntityUtils.toString(response.getEntity()));
    }

    @Test
    public void withoutTheSettingTheWrittenUrlStands() throws Exception {
        AppConstants.serverBaseUrl = null;
        StringRequest request = new StringRequest(Request.Method.GET, base() + "/apps?lang=en", null, null);
        new OkHttpStack().performRequest(request, Collections.<String, String>emptyMap());
        assertEquals("/apps?lang=en", seen.get());
    }
}
