/*
 * Turns a failed request into one line of text for the user. Both public methods first ask common,
 * which settles timeouts, lost connections, replies without a body and non-Volley exceptions. Only
 * an error reply that has a body falls through to be read as JSON in the endpoint's error shape.
 * If that body cannot be parsed or holds no usable text, statusText reports the HTTP status, plus
 * the body itself when it is short.
 */
package com.tallavik.android.nabuutility.crypto;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabuutility.models.AuthError;
import com.tallavik.android.nabuutility.models.Error;

import java.nio.charset.StandardCharsets;

/**
 * Turns a failed request (a Volley error, or an exception while reading its reply) into the text
 * handed to the request's callback.
 */
public final class NetworkErrorMapper {

    static final String TIMEOUT = "The server did not answer in time.";
    static final String NO_CONNECTION = "No network connection.";
    static final String SERVER_ERROR = "Server error";
    static final String BAD_RESPONSE = "The server's answer could not be read.";

    private NetworkErrorMapper() {
    }

    /**
     * For the app's own API, whose error bodies are {"code": .., "message": ..}.
     */
    public static String getVolleyErrorMessage(Exception e) {
        String text = common(e);
        if (text != null) {
            return text;
        }
        // The cast holds because common returns null only for a VolleyError whose networkResponse
        // and body are both present.
        NetworkResponse response = ((VolleyError) e).networkResponse;
        try {
            Error error = mapper().readValue(response.data, Error.class);
            // An empty errorMessage counts as a missing one and falls through to statusText.
            if (error != null && error.errorMessage != null && error.errorMessage.length() > 0) {
                return error.errorMessage;
            }
        } catch (Exception ignored) {
            // Not that shape: the plain status below.
        }
        return statusText(response);
    }

    /**
     * For the OAuth endpoints, whose error bodies are {"error": .., "error_description": ..}.
     */
    public static String getVolleyErrorDescription(Exception e) {
        String text = common(e);
        if (text != null) {
            return text;
        }
        NetworkResponse response = ((VolleyError) e).networkResponse;
        try {
            // The description is preferred over the code. If both are empty, or the body is not
            // this shape, the status text is used.
            AuthError error = mapper().readValue(response.data, AuthError.class);
            if (error != null) {
                if (error.errorDesc != null && error.errorDesc.length() > 0) {
                    return error.errorDesc;
                }
                if (error.errorCode != null && error.errorCode.length() > 0) {
                    return error.errorCode;
                }
            }
        } catch (Exception ignored) {
            // Not that shape: the plain status below.
        }
        return statusText(response);
    }

    /**
     * The text for everything but an error reply that carries a body; null for that case.
     */
    private static String common(Exception e) {
        // Volley's TimeoutError and NoConnectionError are themselves VolleyErrors, so they must be
        // tested before the generic VolleyError branch or they would get the status text instead.
        if (e instanceof TimeoutError) {
            return TIMEOUT;
        }
        if (e instanceof NoConnectionError) {
            return NO_CONNECTION;
        }
        if (e instanceof VolleyError) {
            NetworkResponse response = ((VolleyError) e).networkResponse;
            if (response == null) {
                // A Volley error with no reply at all uses its own message, or SERVER_ERROR when
                // it has none.
                return e.getMessage() != null ? e.getMessage() : SERVER_ERROR;
            }
            if (response.data == null || response.data.length == 0) {
                return statusText(response);
            }
            return null;
        }
        // Any exception that is not a VolleyError, such as one thrown while reading a successful
        // reply, gets BAD_RESPONSE.
        return BAD_RESPONSE;
    }

    private static String statusText(NetworkResponse response) {
        // Example: status 404 with the body "Not found" gives "Server error (404): Not found". A
        // body longer than 200 bytes is left out, giving just "Server error (404)".
        String text = SERVER_ERROR + " (" + response.statusCode + ")";
        if (response.data != null && response.data.length > 0 && response.data.length <= 200) {
            text = text + ": " + new String(response.data, StandardCharsets.UTF_8).trim();
        }
        return text;
    }

    /**
     * A new mapper is built on each call. Unknown properties are ignored so that extra fields in
     * an error body do not make the read fail.
     */
    private static ObjectMapper mapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return objectMapper;
    }
}
