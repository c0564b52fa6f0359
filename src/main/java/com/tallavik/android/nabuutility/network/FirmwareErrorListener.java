/*
 * Turns a failed firmware-XML download into one onError2 call, passing the server's reply body
 * decoded as UTF-8 when there is one and "Server Error!" otherwise.
 */
package com.tallavik.android.nabuutility.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

final class FirmwareErrorListener implements Response.ErrorListener
{
    final FirmwareChecker owner;

    final ModuleListener callback;

    FirmwareErrorListener(FirmwareChecker owner, ModuleListener listener)
    {
        this.owner = owner;
        callback = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError)
    {
        String message = "Server Error!";
        if (volleyError != null)
        {
            String responseBody;
            try {
                // networkResponse is null when no HTTP reply arrived; the NullPointerException is
                // caught, so the default message is kept.
                responseBody = new String(volleyError.networkResponse.data, "utf-8");
                message = responseBody;
            } catch (UnsupportedEncodingException e) {
                message = "Unsupported Encoding Error.";
                e.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(callback != null) {
            callback.onError2(message);
        }
    }
}
