/*
 * Holds a fixed table, built eagerly, from error codes 1–5 to message strings, shared through a
 * single instance. getMessage returns null for any other code, because the map has no entry for
 * it.
 */
package com.tallavik.android.nabuutility.crypto;

import java.util.HashMap;

public final class ErrorMessages
{
    HashMap<Integer, String> messages = new HashMap<Integer, String>();
    private static ErrorMessages instance = new ErrorMessages();
    public static ErrorMessages getInstance()
    {
        return instance;
    }

    private ErrorMessages()
    {
        messages.put(1, "Default Authentication Failed");
        messages.put(2, "User Authentication Failed");

        messages.put(3, "ERROR_DEFAULT_3_FAILED");
        messages.put(4, "ERROR_DEFAULT_4_FAILED");
        messages.put(5, "ERROR_DEFAULT_5_FAILED");
    }

    public final String getMessage(int errorCode)
    {
        return messages.get(errorCode);
    }
}
