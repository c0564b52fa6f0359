/*
 * Reports a failed firmware file download to the FileListener through onError. The message is the
 * reply body decoded as UTF-8 when the server sent one. A null error reports nothing, and so does
 * an encoding failure.
 */
package com.tallavik.android.nabuutility.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

public final class FirmwareFileErrorListener implements Response.ErrorListener
{
    final FirmwareChecker owner;

    final FileListener callback;

    public FirmwareFileErrorListener(FirmwareChecker owner, FileListener listener)
    {
        this.owner = owner;
        callback = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError)
    {
        if (volleyError != null) {
            String responseBody;
            try {
                // Reading data throws a NullPointerException when networkResponse is null; the
                // catch below reports the error's own message in that case.
                responseBody = new String(volleyError.networkResponse.data, "utf-8");
                if(callback != null) {
                    callback.onError(responseBody);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                // No reply body (a failed checksum, no connection): the error's own text is reported.
                if(callback != null) {
                    callback.onError(volleyError.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
