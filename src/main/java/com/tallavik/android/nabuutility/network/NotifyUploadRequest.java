/*
 * A POST request whose form fields are offered in two forms: through getParams for Volley's own
 * body encoding, and as a prebuilt OkHttp multipart requestBody. Headers come from RequestHeaders
 * with the value 1010, plus an optional Nabu-Model header.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.tallavik.android.nabuutility.crypto.Logger2;

import java.util.Map;

/**
 * POST request carrying form fields; also builds a multipart body from them.
 */
public final class NotifyUploadRequest extends BaseStringRequest
{
    /**
     * Returned as-is by getParams and also used to build requestBody, so both reflect the same
     * entries.
     */
    private final Map<String, String> formFields;
    String model = null;
    MultipartBuilder multipartBuilder = new MultipartBuilder();
    /**
     * Null only while the constructor runs. After that it holds the multipart body built from
     * formFields.
     */
    RequestBody requestBody = null;


    public NotifyUploadRequest(Context context, String model, String url, Map<String, String> formFields,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // The context goes to the superclass, and getHeaders reads it back through contextRef.
            super(context, Method.POST, url, listener, errorListener);
            this.formFields = formFields;

            this.model = model;
            // Uses a 60000 ms timeout, up to 3 retries, and a backoff multiplier of 2, so Volley
            // waits 60000, then 180000, then 540000 ms.
            this.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 2));

            // The FORM type must be set before parts are added so the built body is
            // multipart/form-data.
            multipartBuilder.type(MultipartBuilder.FORM);



            // Parts follow the map's iteration order, so passing a LinkedHashMap keeps the
            // caller's order.
            for (Map.Entry<String, String> entry : formFields.entrySet())
            {
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                // Logs each field name and value in full.
                Logger2.logLongError(entry.getKey(), entry.getValue());
            }

            // Built once here. Changes made to formFields later do not reach requestBody.
            requestBody = multipartBuilder.build();


    }

    @Override
    protected final Map<String, String> getParams() {
        // Returns the caller's map itself, so Volley encodes whatever the map holds when the body
        // is read.
        return formFields;
    }


    @Override
    public final Map<String, String> getHeaders() {
        // A fresh header map is built on every call, and Nabu-Model is added on top of it each
        // time.
        Map<String, String> headers = RequestHeaders.buildHeaders(contextRef.get(), 1010);
        // Nabu-Model is added only when model is neither null nor empty.
        if (!TextUtils.isEmpty(model)) {
            headers.put("Nabu-Model", model);
        }
        return headers;
    }


}
