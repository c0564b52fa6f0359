/*
 * Checks the texts NetworkErrorMapper gives a failed request: fixed constants for timeouts and
 * lost connections, the message from a server error's JSON body, a status fallback when the body
 * is empty, and BAD_RESPONSE for other exceptions.
 */
package com.tallavik.android.nabuutility.crypto;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;

/** The texts a failed request hands to its callback. */
public class NetworkErrorMapperTest {

    private static ServerError serverError(int status, String body) {
        // The last argument is Volley's notModified flag; headers are empty since only status and
        // body matter here.
        return new ServerError(new NetworkResponse(status, body.getBytes(), Collections.<String, String>emptyMap(), false));
    }

    @Test
    public void timeoutAndNoConnectionHaveTheirOwnTexts() {
        assertEquals(NetworkErrorMapper.TIMEOUT, NetworkErrorMapper.getVolleyErrorMessage(new TimeoutError()));
        assertEquals(NetworkErrorMapper.NO_CONNECTION, NetworkErrorMapper.getVolleyErrorDescription(new NoConnectionError()));
    }

    @Test
    public void serverErrorGivesTheMessageFromItsBody() {
        assertEquals("Band not found", NetworkErrorMapper.getVolleyErrorMessage(
                serverError(404, "{\"code\":\"404\",\"message\":\"Band not found\"}")));
        // An OAuth-style body is read through its error_description field, the other form through
        // its message field.
        assertEquals("Refresh token expired", NetworkErrorMapper.getVolleyErrorDescription(
                serverError(400, "{\"error\":\"invalid_grant\",\"error_description\":\"Refresh token expired\"}")));
        assertEquals("Server error (500)", NetworkErrorMapper.getVolleyErrorMessage(serverError(500, "")));
        // An IOException is accepted too, so the mapper also takes errors that aren't Volley's.
        assertEquals(NetworkErrorMapper.BAD_RESPONSE, NetworkErrorMapper.getVolleyErrorMessage(new IOException("bad json")));
    }
}
