/*
 * Creates and caches one IAuthenticator chosen by AuthenticatorType; the first non-null result is
 * reused by every later call, whose arguments are then ignored.
 */
package com.tallavik.synapsesdk;

import android.content.Context;

public class AuthenticatorFactory
{
    private static IAuthenticator instance = null;

    private AuthenticatorFactory()
    {
    }

    /**
     * synchronized, so concurrent first calls create at most one authenticator.
     */
    public static synchronized IAuthenticator getInstance(Context context, int appLabel, AuthenticatorType type)
    {
        if (instance == null)
        {
            // A null or NONE type leaves the cache empty, so a later call may still create one.
            if (type != null)
            {
                switch (type)
                {
                    case COMMS:
                        instance = new CommsAuthenticator(context, appLabel);
                        break;
                    case NONE:
                    default:
                        instance = null;
                }
            }
        }

        return instance;
    }
}
