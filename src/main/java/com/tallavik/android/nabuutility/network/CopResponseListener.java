/*
 * Handles the reply to the upload request that DataUploader.upload sends. It stores the reply on
 * the owner, finds the cached data file for the owner's data type, and, if the file has bytes,
 * posts it as a multipart form to the URL named in the reply. The form fields depend on the
 * reply's ApiVersion. The multipart request's listeners come from the owner, so the next step
 * reads the same shared fields on the DataUploader. A missing reply or missing Upload element ends
 * the flow with onFailure("Failed"); an empty file ends it with onFailure("No Data").
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.requests2.MultipartRequest;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.xml.models.COPResponse;
import com.tallavik.android.nabuutility.xml.models.Upload;
import com.tallavik.android.nabuutility.xml.models.UploadResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class CopResponseListener implements Response.Listener<COPResponse> {
    final DataUploader owner;

    CopResponseListener(DataUploader owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(COPResponse copResponse) {
        if (copResponse != null && copResponse.Upload != null) {
            Logger2.logLongError("CopResponse", copResponse.toString() + " ");
            // Kept on the owner because UploadSuccessListener later reads copResponse.Upload.Key
            // for the notify request.
            this.owner.copResponse = copResponse;
            File cacheDir = this.owner.context.getCacheDir();
            // cacheSubdir starts with a slash, so plain concatenation gives a subfolder of the
            // cache dir; mkdirs just returns false when the folder already exists.
            File nabuDir = new File(cacheDir.getAbsolutePath() + this.owner.cacheSubdir);
            nabuDir.mkdirs();

            // Same derivation as in DataUploader.upload and the later listeners, so every step
            // refers to the same file for a given dataType and bandId.
            String filePath = this.owner.getFilePath(nabuDir);
            File dataFile = new File(filePath);
            File fileName = dataFile;
            Logger2.logLongError("fileName", fileName.getAbsolutePath() + " ");

            // File.length() is 0 both for an empty file and for one that does not exist, so both
            // cases end in "No Data".
            if (dataFile.length() > 0) {
                // An empty or "1" ApiVersion sends the access-key and signature fields, and "2"
                // sends the X-Amz fields; any other value matches neither branch, so no upload is
                // queued.
                if (TextUtils.isEmpty(copResponse.Upload.ApiVersion) || TextUtils.equals("1", copResponse.Upload.ApiVersion)) {
                    DataUploader dataUploader = this.owner;
                    Context context = this.owner.context;
                    Upload upload = copResponse.Upload;
                    Map<String, String> content = new HashMap();
                    content.put("AWSAccessKeyId", upload.AWSAccessKeyId);
                    content.put("key", upload.Key);
                    content.put("policy", upload.Policy);
                    content.put("signature", upload.Signature);
                    content.put("success_action_status", upload.SuccessActionStatus);
                    content.put("content-type", upload.ContentType);
                    // The success listener carries the flow on to UploadSuccessListener, and the
                    // error listener reports through UploadErrorListener.
                    MultipartRequest request = new MultipartRequest<UploadResponse>(context, upload.URL, fileName, content, UploadResponse.class, dataUploader.createSuccessListener(), dataUploader.createErrorListener());
                    NetworkManager.getInstance().addToRequestQueue(request);
                } else if (TextUtils.equals("2", copResponse.Upload.ApiVersion)) {
                    DataUploader dataUploader = this.owner;
                    Context context = this.owner.context;
                    Upload upload = copResponse.Upload;
                    Map<String, String> content = new HashMap();
                    content.put("key", upload.Key);
                    content.put("policy", upload.Policy);
                    content.put("X-Amz-Credential", upload.XAmzCredential);
                    content.put("X-Amz-Algorithm", upload.XAmzAlgorithm);
                    content.put("X-Amz-Date", upload.XAmzDate);
                    content.put("X-Amz-Signature", upload.XAmzSignature);
                    content.put("success_action_status", upload.SuccessActionStatus);
                    content.put("content-type", upload.ContentType);
                    MultipartRequest request = new MultipartRequest<UploadResponse>(context, upload.URL, fileName, content, UploadResponse.class, dataUploader.createSuccessListener(), dataUploader.createErrorListener());
                    NetworkManager.getInstance().addToRequestQueue(request);
                }

                // For FITNESS the file is also read back and parsed; the parse has no effect
                // on the upload.
                if (this.owner.dataType.equals("FITNESS")) {
                    try {
                        byte[] fileData = DataUploader.readFileBytes(dataFile);
                        // 13-byte records: five date/time bytes followed by four 16-bit values
                        int j = 0;
                        // Integer division drops a trailing partial record; for example, 30 bytes
                        // give 2 records and the last 4 bytes are never read.
                        for (int i = 0; i < fileData.length / 13; ++i) {
                            // Java bytes are signed, so a stored byte above 127 comes out negative
                            // here.
                            int year = fileData[j++];
                            int month = fileData[j++];
                            int day = fileData[j++];
                            int hour = fileData[j++];
                            int minute = fileData[j++];
                            int steps = NabuUtility.toShort(fileData[j++], fileData[j++]);
                            int sleep = NabuUtility.toShort(fileData[j++], fileData[j++]);
                            int distance = NabuUtility.toShort(fileData[j++], fileData[j++]);
                            int calories = NabuUtility.toShort(fileData[j++], fileData[j++]);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Reached when the reply was valid but there is nothing on disk to send.
                this.owner.callback.onFailure("No Data");
            }
        } else {
            // Covers both a null reply and a reply without an Upload element.
            this.owner.callback.onFailure("Failed");
        }
    }
}
