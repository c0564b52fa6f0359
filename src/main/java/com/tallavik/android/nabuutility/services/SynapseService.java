/*
 * Syncs per-device band settings with the server. onStartCommand either uploads or downloads the
 * settings of the one device named in DEVICE_ID. With no extras, it uploads every paired device
 * whose JSON cache in NabuPrefs, stored under its device ID, is marked changed. Work goes to a
 * SettingsUploadTask or SettingsDownloadTask, keeping a reference to the latest of each.
 * uploadBandSetting and downloadBandSetting queue Volley requests through NetworkManager, report
 * each outcome as a local broadcast of statusIntent, then call stopSelf. updateSettingCache brings
 * the per-device cache up to date after each success.
 */
package com.tallavik.android.nabuutility.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.BandSettingCache;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.network.XmlRequest;
import com.tallavik.android.nabuutility.network.XmlRequest2;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.BandSettingsSerializer;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.xml.models.UploadSettingResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class SynapseService extends Service{
    static final String TAG = SynapseService.class.getSimpleName();

    /**
     * Holds the latest upload task started by startUpload, so the next call can cancel it; it is
     * accessed while synchronized on this service.
     */
    private SettingsUploadTask uploadTask;
    private SettingsDownloadTask downloadTask;

    /**
     * Reused for every status broadcast from this service instance. putExtra only adds or
     * overwrites keys, so extras set for an earlier broadcast remain on later ones.
     */
    Intent statusIntent = new Intent(AppConstants.synapseServiceName);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null intent does nothing. With extras, UPLOAD_SETTINGS is checked before
     * DOWNLOAD_SETTINGS, so an intent carrying both only uploads. A missing or empty DEVICE_ID
     * skips both. The return value is whatever Service.onStartCommand gives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.logLongError("SynapseService", "On start command");
        //Without extras, upload all settings which have changed
        if (intent != null) {
            Bundle extras = intent.getExtras();

            if (extras != null && !extras.isEmpty()) {
                String deviceId = null;
                if (extras.containsKey("DEVICE_ID")) {
                    deviceId = extras.getString("DEVICE_ID");
                }

                if (extras.containsKey("UPLOAD_SETTINGS")) {
                    //Do upload
                    if (!TextUtils.isEmpty(deviceId))
                        startUpload(deviceId);
                }
                else if (extras.containsKey("DOWNLOAD_SETTINGS")) {
                    //Do download
                    if (!TextUtils.isEmpty(deviceId))
                        startDownload(deviceId);
                }
            }
            else {
                //Upload changed settings
                AppSingleton.getInstance().loadPairedDevices(getApplicationContext());
                // Devices whose cache string is empty are skipped, as are those whose parsed cache
                // has settingChanged false.
                for (Device d : AppSingleton.getInstance().getPairedDeviceList(getApplicationContext())) {
                    String cacheContent = NabuPrefs.getString2(getApplicationContext(), d.mDeviceId);

                    ObjectMapper mapper = new ObjectMapper();
                    BandSettingCache cache;
                    try {
                        if (!TextUtils.isEmpty(cacheContent)) {
                            cache = mapper.readValue(cacheContent, BandSettingCache.class);
                            if (cache.settingChanged)
                            {
                                // Each call cancels the upload task started before it, so when
                                // several devices are marked changed in one pass, earlier tasks
                                // are asked to cancel as later ones start.
                                startUpload(d.mDeviceId);
                            }
                        }
                    } catch (Exception e) {
                        // A cache that fails to parse is reported on the incoming intent, not
                        // statusIntent, and a stop is requested. The loop still goes on to the
                        // remaining devices.
                        e.printStackTrace();
                        intent.putExtra("ERROR_MESSAGE", e.getMessage());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        stopSelf();
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Synchronized so that checking, cancelling and replacing uploadTask happen as one step;
     * cancel(true) allows a running task's thread to be interrupted. An empty deviceId starts
     * nothing.
     */
    private void startUpload(String deviceId) {
        synchronized (this) {
            if (!TextUtils.isEmpty(deviceId)) {
                if (uploadTask != null) {
                    uploadTask.cancel(true);
                }

                uploadTask = new SettingsUploadTask(this);
                uploadTask.execute(new String[]{deviceId});
            }
        }

    }

    /**
     * Follows the same pattern as startUpload but uses its own downloadTask field, so an upload
     * and a download for different calls can run side by side.
     */
    private void startDownload(String deviceId) {
        synchronized (this) {
            if (!TextUtils.isEmpty(deviceId)) {
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }

                downloadTask = new SettingsDownloadTask(this);
                downloadTask.execute(new String[]{deviceId});
            }
        }
    }

    /**
     * Reads the device's JSON cache, falling back to a new BandSettingCache if it is absent or
     * fails to parse, so a bad cache is reset instead of stopping the update. A download sets
     * settingDownloaded and its time. An upload clears settingChanged and stamps
     * settingLastUploaded, which keeps the no-extras pass from uploading this device again until
     * the flag is set once more.
     */
    protected static void updateSettingCache(Context context, String deviceId, boolean isDownload)
    {
        String cacheContent = NabuPrefs.getString2(context, deviceId);

        ObjectMapper mapper = new ObjectMapper();
        BandSettingCache cache = null;
        try {
            if (!TextUtils.isEmpty(cacheContent))
            {
                cache = mapper.readValue(cacheContent, BandSettingCache.class);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (cache == null) cache = new BandSettingCache();

        if (isDownload) {
            cache.settingDownloaded = true;
            cache.settingLastDownloaded = System.currentTimeMillis();
        }
        else {
            cache.settingChanged = false;
            cache.settingLastUploaded = System.currentTimeMillis();
        }

        // If serialization fails, the empty string is stored, and onStartCommand skips a device
        // whose cache is empty.
        String result = "";
        try {
            result = mapper.writeValueAsString(cache);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        NabuPrefs.putString(context, deviceId, result);
    }

    /**
     * An empty deviceId, or no stored settings for it, stops the service without any broadcast.
     * Otherwise the settings are serialized to XML and sent to apiBaseUrl plus
     * band_setting/<deviceId>.xml; device ID D1 gives a path ending in band_setting/D1.xml.
     */
    public final void uploadBandSetting(final Context context, final String deviceId) {
        Logger2.logInfoWithTag(TAG, "upload band setting");

        if (TextUtils.isEmpty(deviceId)) {
            Logger2.logLongError(TAG, "Device ID is empty in uploadSetting");
            stopSelf();
            return;
        }
        String url = AppConstants.apiBaseUrl + "band_setting/" + deviceId + ".xml";

        BandSettings band_setting = NabuUtility.loadBandSettingsForDevice(context, deviceId);

        if (band_setting == null)
        {
            stopSelf();
            return;
        }

        BandSettingsSerializer serializer = new BandSettingsSerializer();
        String xmlRequest = BandSettingsSerializer.serialize(band_setting);

        Logger2.logInfoWithTag(TAG, xmlRequest);

        try {

            XmlRequest<UploadSettingResponse> request =
                        new XmlRequest<UploadSettingResponse>(context,
                                url, xmlRequest,
                                UploadSettingResponse.class,
                                new Response.Listener<UploadSettingResponse>() {
                                    @Override
                                    public void onResponse(UploadSettingResponse response) {
                                        // A null response still counts as success: completion is
                                        // broadcast and the cache is updated.
                                        if(response != null) {
                                            Logger2.logInfoWithTag("Upload Setting", "Upload Setting to Miso server status: " + response.Status);
                                        }
                                        statusIntent.putExtra("DEVICE_ID", deviceId);
                                        statusIntent.putExtra("UPLOAD_COMPLETED", true);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);

                                        // The cache is updated only on success, so after an error
                                        // settingChanged stays set and a later start without
                                        // extras tries the upload again.
                                        updateSettingCache(context, deviceId, false);
                                        stopSelf();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        if(error != null)
                                        {
                                            Logger2.logLongError(TAG, error.getMessage());
                                        }

                                        statusIntent.putExtra("DEVICE_ID", deviceId);
                                        // Server errors are reported with this fixed text, not the
                                        // Volley error message, which is only logged.
                                        statusIntent.putExtra("ERROR_MESSAGE", "Error From Server");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
                                        stopSelf();
                                    }
                                }
                        );

            NetworkManager.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();

            statusIntent.putExtra("DEVICE_ID", deviceId);
            statusIntent.putExtra("ERROR_MESSAGE", e.getMessage());
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
            stopSelf();
        }
    }


    /**
     * Unlike uploadBandSetting, this method does not check for an empty deviceId. The URL has the
     * same band_setting/<deviceId>.xml form.
     */
    public final void downloadBandSetting(final Context context, final String deviceId) {
        Logger2.logInfoWithTag(TAG, "downloadbandSetting");
        try {

            String url = AppConstants.apiBaseUrl + "band_setting/" + deviceId + ".xml";

            XmlRequest2<BandSettings> request =
                    new XmlRequest2<BandSettings>(context,
                            url,
                            BandSettings.class,
                            new Response.Listener<BandSettings>() {
                                @Override
                                public void onResponse(BandSettings response) {

                                    BandSettingsSerializer serializer = new BandSettingsSerializer();
                                    // The response is serialized only so it can be logged.
                                    String xmlRequest =  BandSettingsSerializer.serialize(response);

                                    Logger2.logInfoWithTag(TAG,xmlRequest);

                                    // The settings are saved before the cache is marked downloaded
                                    // and before DOWNLOAD_COMPLETED is broadcast.
                                    BandSettingsFactory.getInstance().saveSettings(context, deviceId, response, false);

                                    updateSettingCache(context, deviceId, true);

                                    statusIntent.putExtra("DEVICE_ID", deviceId);
                                    statusIntent.putExtra("DOWNLOAD_COMPLETED", true);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
                                    stopSelf();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Logger2.logLongError(TAG, error.getMessage());
                                    statusIntent.putExtra("DEVICE_ID", deviceId);
                                    statusIntent.putExtra("ERROR_MESSAGE", error.getMessage());
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
                                    stopSelf();
                                }
                            }

                    );

            NetworkManager.getInstance().addToRequestQueue(request);
        }
        catch (Exception e)
        {
            Logger2.logLongError(TAG,e.getMessage());
            e.printStackTrace();
            statusIntent.putExtra("DEVICE_ID", deviceId);
            statusIntent.putExtra("ERROR_MESSAGE", e.getMessage());
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
            stopSelf();
        }
    }
}
