/*
 * Starts a data upload from the app cache and holds the state that the chain of listeners shares.
 * The upload method saves its arguments into package fields, then sends a serialized COP XML
 * request that carries the current account's ID, token and country code. CopResponseListener,
 * UploadSuccessListener, UploadNotifyListener and UploadErrorListener each read or write these
 * fields through their owner reference. Starting a second upload on the same instance therefore
 * overwrites values that pending listeners of the first one still read.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.requests2.XmlRequest;
import com.tallavik.android.nabuutility.xml.BandSettingsSerializer;
import com.tallavik.android.nabuutility.xml.models.COP;
import com.tallavik.android.nabuutility.xml.models.COPResponse;
import com.tallavik.android.nabuutility.xml.models.UploadResponse;
import com.tallavik.android.nabuutility.xml.models.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataUploader {
    UploadCallback callback;
    /**
     * Set by UploadSuccessListener with quotes stripped, and read by UploadNotifyListener to
     * re-check the file before it is deleted.
     */
    String eTag = "";
    Context context;
    COPResponse copResponse;
    String dataType;
    String bandId;
    String token;
    UploadResponse uploadResponse;
    /**
     * The leading slash lets callers append this directly to the cache directory's absolute path.
     */
    String cacheSubdir = "/nabu_data";

    /**
     * Returns without calling the callback when context is null, when there is no network, or when
     * no account user is stored. In those cases nothing is sent.
     */
    public final void upload(final Context context, final String bandId, String token,
                             final String dataType, UploadCallback callback) {
        if (context != null) {
            this.context = context;
            this.callback = callback;
            this.dataType = dataType;
            this.bandId = bandId;
            this.token = token;
            final User user = new User();
            if (!NabuUtility.isNetworkConnected(context)) {
                return;
            }

            File dataFile;

            File cacheDir = this.context.getCacheDir();
            File nabuDir = new File(cacheDir.getAbsolutePath() + this.cacheSubdir);
            nabuDir.mkdirs();

            String fileName = getFilePath(nabuDir);
            dataFile = new File(fileName);
            // Only logs the size; the empty-file check happens later in CopResponseListener.
            if (dataFile.length() > 0) {
                Logger2.logLongError("File size", dataFile.length() + "");
            }

            if (SynapseAccountManager.getInstance().hasCurrentUser(this.context)) {
                user.ID = (SynapseAccountManager.getInstance().getUserId(this.context));
                user.Token = SynapseAccountManager.getInstance().getToken(this.context);
                COP cop = new COP();
                cop.User = user;
                cop.CountryCode = NabuUtility.getCountryCode(context);

                // Requests version 2 of the upload form, although CopResponseListener also handles
                // an empty or "1" ApiVersion in the reply.
                cop.ApiVersion = "2";
                String cop_xml = BandSettingsSerializer.serialize(cop);
                XmlRequest<COPResponse> copRequest = new XmlRequest<COPResponse>(this.context, AppConstants.uploadUrl, cop_xml, COPResponse.class, new CopResponseListener(this), this.createErrorListener());
                NetworkManager.getInstance().addToRequestQueue(copRequest);
            }
        }
    }

    final Response.Listener<UploadResponse> createSuccessListener() {
        return new UploadSuccessListener(this);
    }

    /**
     * PULSE ignores bandId, and every other type adds it; for example, dataType "SLEEP" with
     * bandId "A1" gives <dir>/file_sleep_A1.bin. An unknown type falls back to the file_raw
     * prefix.
     */
    final String getFilePath(File father) {
        String dataTypeSuffix = "";

        if (this.dataType.equals("PULSE")) {
            return father.getAbsolutePath() + "/file_pulse.bin";
        }

        if (this.dataType.equals("FITNESS")) {
            dataTypeSuffix = "file_fitness";
        } else if (this.dataType.equals("SLEEP")) {
            dataTypeSuffix = "file_sleep";
        } else {
            dataTypeSuffix = "file_raw";
        }
        return father.getAbsolutePath() + "/" + dataTypeSuffix + "_" + bandId + ".bin";
    }

    /**
     * Sizes the buffer to the file length and fills it with a single read call; a failure while
     * closing is swallowed so it cannot replace the result or the original exception.
     */
    static byte[] readFileBytes(File file) throws IOException {
        byte[] buffer = new byte[(int) file.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(file);
            if (ios.read(buffer) == -1) {
                throw new IOException("EOF reached while trying to read the whole file");
            }
        } finally {
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException ex) {
            }
        }
        return buffer;
    }

    final Response.ErrorListener createErrorListener() {
        return new UploadErrorListener(this);
    }
}
