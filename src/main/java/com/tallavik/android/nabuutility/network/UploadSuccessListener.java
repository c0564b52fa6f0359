/*
 * Handles a successful multipart upload. It strips quotes from the returned ETag, checks it
 * against the cached file with HashVerifier, and stores the stripped value on the owner for
 * UploadNotifyListener. On a match it builds the notify form from the upload reply, the COP reply
 * and the owner's fields, and queues a NotifyUploadRequest. Its reply goes to UploadNotifyListener
 * and its errors to the shared UploadErrorListener. On a mismatch the flow ends with
 * onFailure("MD5 check failed").
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.HashVerifier;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.xml.models.UploadResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class UploadSuccessListener implements Response.Listener<UploadResponse> {
    final DataUploader owner;

    UploadSuccessListener(DataUploader owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(UploadResponse response) {
        // Removes every double quote, so a header value like "abc" wrapped in quotes becomes abc
        // before hashing.
        String ETag = response.ETag.replaceAll("\"", "");
        File cacheDir = this.owner.context.getCacheDir();
        File nabuDir = new File(cacheDir.getAbsolutePath() + this.owner.cacheSubdir);
        nabuDir.mkdirs();


        String fileName = this.owner.getFilePath(nabuDir);
        File uploadedFile = new File(fileName);
        boolean hashCheck = HashVerifier.verifyHash(ETag, uploadedFile);
        // Stored even when the check fails, so the owner's eTag always holds the latest upload's
        // value.
        this.owner.eTag = ETag;
        if (hashCheck) {
            this.owner.uploadResponse = response;
            DataUploader dataUploader = this.owner;
            Context context = this.owner.context;
            Map<String, String> content = new HashMap();
            content.put("country_code", NabuUtility.getCountryCode(context));

            // data_type follows bandId, not dataType. For example, an empty bandId gives "pulse"
            // for any type, and bandId "A1" with type "SLEEP" gives "sleep".
            if (!TextUtils.isEmpty(dataUploader.bandId)) {
                content.put("band_id", dataUploader.bandId);
                content.put("data_type", dataUploader.dataType.equals("FITNESS") ? "fitness" : "sleep");
            } else {
                content.put("data_type", "pulse");
            }

            content.put("bucket", response.Bucket);
            // Comes from the COP reply saved by CopResponseListener, so it names the same key that
            // the file was posted under.
            String access_key = dataUploader.copResponse.Upload.Key;

            content.put("key", access_key);
            // Sent as received, with any quotes, whereas the hash check above used the stripped
            // value.
            String eTag = response.ETag;

            content.put("etag", eTag);
            // The same value is logged on the next line.
            content.put("timezone", NabuUtility.getDefaultValue());
            Logger2.logError(NabuUtility.getDefaultValue());
            // The token is the one passed to DataUploader.upload, not the account token sent in
            // the COP request.
            NotifyUploadRequest request = new NotifyUploadRequest(context, dataUploader.token, AppConstants.apiBaseUrl
                    + AppConstants.uploadAction, content, new UploadNotifyListener(dataUploader), dataUploader.createErrorListener());
            NetworkManager.getInstance().addToRequestQueue(request);
        } else {
            this.owner.callback.onFailure("MD5 check failed");
        }
    }
}
