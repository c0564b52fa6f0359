/*
 * Receives the downloaded file's path as a String and hands the File to the FileListener, or
 * reports "File is empty." when the file has no bytes.
 */
package com.tallavik.android.nabuutility.network;

import com.android.volley.Response;

import java.io.File;

import com.tallavik.android.nabuutility.crypto.Logger2;

public final class FirmwareFileSuccessListener implements Response.Listener
{
    final FirmwareChecker owner;

    final FileListener callback;
    public FirmwareFileSuccessListener(FirmwareChecker owner, FileListener listener)
    {
        this.owner = owner;
        callback = listener;
    }

    @Override
    public void onResponse(Object response) {
        String filePath = (String)response;
        Logger2.logLongError("Firmware FilePath", filePath);

        File oldFile = new File(filePath);

        if(callback != null) {
            // File.length() is 0 both for an empty file and for a file that does not exist, so
            // both cases end in onError.
            if(oldFile.length() > 0) {
                callback.onFileSaved(oldFile);
            } else {
                callback.onError("File is empty.");
            }
        }
        Logger2.logLongError("Firmware file size ", ""+oldFile.length());
    }
}
