/*
 * Runs one server sync per intent on the IntentService worker thread. It processes the pulse list,
 * starts three follow-up services, uploads fitness and sleep data for every paired device, and
 * finally makes one pulse upload not tied to any device. Upload results reach only the logs
 * through the callbacks; nothing is retried or returned.
 */
package com.tallavik.android.nabuutility.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.network.DataUploader;
import com.tallavik.android.nabuutility.network.UploadCallback;

public class NabuUploadService extends IntentService {

    //region Declare
    protected static final String TAG = NabuUploadService.class.getSimpleName();
    //endregion

    public NabuUploadService() {
        // The name is given to the worker thread, and queued intents are handled there one at a
        // time.
        super("Nabu Upload Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Pulse processing runs before the PULSE upload at the end of this method.
        NabuUtility.processPulseList(NabuUploadService.this);
        // requests cached while offline go out with the upload
        startService(new Intent(this, UploadPendingHandshakeService.class));
        // startService returns at once, so these services run alongside the uploads below rather
        // than before them.
        startService(new Intent(this, NotifyInvalidFitnessTimeService.class).putExtra("EXTRA_ACTION", "ACTION_OUTSTANDING_NOTIFY_SERVER"));
        // and the band settings changed on the phone
        startService(new Intent(this, SynapseService.class));

        Logger2.logLongError("Upload_Starting","$$$$$$$$$$$$$$$ Syncing with Server $$$$$$$$$$$$$$$");
        Logger2.reportToCrashlytics("NabuUploadService started.");
        // Paired devices are loaded before the loop reads getPairedDeviceList.
        AppSingleton.getInstance().loadPairedDevices(NabuUploadService.this);
        for(final Device device : AppSingleton.getInstance().getPairedDeviceList(NabuUploadService.this))
        {
            // Each device gets its own pair of uploaders, one for each data type.
            final DataUploader fitnessUploader = new DataUploader();
            final DataUploader sleepUploader = new DataUploader();
            try {

                // Devices without a device id are skipped and logged by their address instead.
                if (!TextUtils.isEmpty(device.mDeviceId)) {
                    Logger2.logError("Uploading Fitness File" + device.mDeviceId);
                    fitnessUploader.upload(NabuUploadService.this, device.mDeviceId, device.mModelNumber, "FITNESS", new UploadCallback() {
                        // The callbacks only log and report; they change no state.
                        @Override
                        public void onSuccess() {
                            Logger2.logLongError("Upload_Starting","Upload fitness success " + device.mDeviceId);
                            Logger2.reportToCrashlytics("Upload_Starting: Upload fitness success " + device.mDeviceId);
                        }

                        @Override
                        public void onFailure(String reason) {
                            Logger2.logLongError("Upload_Starting","Upload fitness error= " + reason + " " + device.mDeviceId);
                            Logger2.reportToCrashlytics("Upload_Starting: Upload fitness error= " + reason + " " + device.mDeviceId);
                        }
                    });

                    Logger2.logError("Uploading Sleep File");
                    sleepUploader.upload(NabuUploadService.this, device.mDeviceId, device.mModelNumber, "SLEEP", new UploadCallback() {
                        @Override
                        public void onSuccess() {
                            Logger2.logLongError("Upload_Starting","Upload Sleep success " + device.mDeviceId);
                            Logger2.reportToCrashlytics("Upload_Starting: Upload Sleep success " + device.mDeviceId);
                        }

                        @Override
                        public void onFailure(String reason) {
                            Logger2.logLongError("Upload_Starting","Upload Sleep error= " + reason + " " + device.mDeviceId);
                            Logger2.reportToCrashlytics("Upload_Starting: Upload Sleep error= " + reason + " " + device.mDeviceId);
                        }
                    });
                } else {
                    Logger2.logLongError(TAG, "Device id is empty. " + device.mAddress);
                }
            }
            catch (Exception e){
                // A failure for one device is caught here, so the loop moves on to the next device
                // and the pulse upload still runs.
                Logger2.logLongError("Upload_Starting","Upload Fail");
                e.printStackTrace();
            }
        }
        final DataUploader pulseUploader = new DataUploader();
        // Made once after the loop, with a null device id and model.
        pulseUploader.upload(NabuUploadService.this, null, null, "PULSE", new UploadCallback() {
            @Override
            public void onSuccess() {
                Logger2.logLongError("Upload_Starting","Upload Pulse success");
                Logger2.reportToCrashlytics("Upload_Starting: Upload Pulse success");
            }
            @Override
            public void onFailure(String reason) {
                Logger2.logLongError("Upload_Starting","Upload Pulse error = " + reason);
                Logger2.reportToCrashlytics("Upload_Starting: Upload Pulse error = " + reason);
            }
        });
    }
}
