/*
 * Receives the final outcome of a DataUploader.upload run; onFailure carries a short reason text.
 */
package com.tallavik.android.nabuutility.network;

public interface UploadCallback {
    void onSuccess();

    void onFailure(String str);
}
