/*
 * Retries handshake uploads stored as a JSON list in NabuPrefs under Hand_SHAKE_LIST. Each start
 * with network parses the list, enqueues one ResetRequests handshake per entry and counts the
 * callbacks down in pendingCount. When the last callback arrives, entries that failed with both
 * band IDs set are written back as the new list, or the key is cleared if none failed, and the
 * service stops itself. With no network, or a list that is empty or cannot be read, nothing is
 * sent and the service does not stop itself.
 */
package com.tallavik.android.nabuutility.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.callbacks.HandshakeListener;
import com.tallavik.android.nabuutility.models.HandShakeModel;
import com.tallavik.android.nabuutility.requests.ResetRequests;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class UploadPendingHandshakeService extends Service {

    public static final String TAG = UploadPendingHandshakeService.class.getSimpleName();
    /**
     * Replaced by the parsed list on each start. If parsing fails, it keeps its previous contents,
     * which start as an empty list.
     */
    List<HandShakeModel> pendingHandshakes = new ArrayList<HandShakeModel>(2);
    /**
     * Collects entries to retry; onError fills it, and it is written back once every callback has
     * arrived.
     */
    List<HandShakeModel> failedHandshakes = new ArrayList<HandShakeModel>(2);

    /**
     * Counts enqueued handshakes still awaiting a callback; the stored list is rewritten only when
     * this reaches 0.
     */
    int pendingCount = 0;
    String handshakeListJson = "";
    ObjectMapper objectMapper = new ObjectMapper();

    public UploadPendingHandshakeService() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (NabuUtility.isNetworkConnected(getApplicationContext()))
        {
            handshakeListJson = NabuPrefs.getString2(getApplicationContext(), "Hand_SHAKE_LIST");
            Logger2.logLongError(TAG, handshakeListJson);

            try {
                // Jackson needs a collection type built by TypeFactory because
                // List<HandShakeModel> loses its element type at runtime.
                pendingHandshakes = objectMapper.readValue(handshakeListJson, objectMapper.getTypeFactory().constructCollectionType(List.class, HandShakeModel.class));
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (pendingHandshakes != null && pendingHandshakes.size() > 0) {
                Logger2.logLongError(TAG, "Send pending handshake request. No of request: " + pendingHandshakes.size());
                // Set before any request is enqueued, so an early callback cannot bring the count
                // to 0 while requests remain. Example: three entries give 3, and after two
                // successes and one failure the third callback reaches 0, so the saved list holds
                // just the failed entry.
                pendingCount = pendingHandshakes.size();

                for (final HandShakeModel model: pendingHandshakes)
                {
                    new ResetRequests().enqueueHandshake(getApplicationContext(), model.band_id_1, model.band_id_2,
                            new HandshakeListener() {
                                @Override
                                public void onResult(Boolean handshakeResult) {
                                    Logger2.logLongError(TAG, "Handshake success:" + Boolean.toString(handshakeResult));
                                    Logger2.reportToCrashlytics("Upload Handshake success:" + Boolean.toString(handshakeResult));

                                    pendingCount--;
                                    if (pendingCount == 0) {
                                        Logger2.logLongError(TAG, "onStopService");
                                        if (failedHandshakes.size() > 0) {
                                            Logger2.logLongError(TAG, "Outstanding handshake request. No of request: " + failedHandshakes.size());
                                            handshakeListJson = "";
                                            try {
                                                // If serialization fails, handshakeListJson stays
                                                // empty and nothing is written, so the list stored
                                                // before this run remains as it was.
                                                handshakeListJson = objectMapper.writeValueAsString(failedHandshakes);
                                            } catch (JsonGenerationException e) {
                                                e.printStackTrace();
                                            } catch (JsonMappingException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            if (!TextUtils.isEmpty(handshakeListJson)) {
                                                NabuPrefs.putString(getApplicationContext(), "Hand_SHAKE_LIST", handshakeListJson);
                                                Logger2.logLongError(TAG, handshakeListJson);
                                            }
                                        }
                                        else
                                            NabuPrefs.putString(getApplicationContext(), "Hand_SHAKE_LIST", "");

                                        stopSelf();
                                    }
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    Logger2.logLongError(TAG, "Handshake Failed: " + errorMessage);
                                    Logger2.reportToCrashlytics("Upload Handshake Failed: " + errorMessage);

                                    // Entries missing either band ID are dropped, not retried.
                                    if (!TextUtils.isEmpty(model.band_id_1) && !TextUtils.isEmpty(model.band_id_2)) {
                                        failedHandshakes.add(model);
                                    }

                                    pendingCount--;

                                    // Runs the same completion step as onResult, so whichever
                                    // callback arrives last writes the list and stops the service.
                                    if (pendingCount == 0) {
                                        Logger2.logLongError(TAG, "onStopService");
                                        if (failedHandshakes.size() > 0) {
                                            Logger2.logLongError(TAG, "Outstanding handshake request. No of request: " + failedHandshakes.size());
                                            handshakeListJson = "";
                                            try {
                                                handshakeListJson = objectMapper.writeValueAsString(failedHandshakes);
                                            } catch (JsonGenerationException e) {
                                                e.printStackTrace();
                                            } catch (JsonMappingException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            if (!TextUtils.isEmpty(handshakeListJson)) {
                                                NabuPrefs.putString(getApplicationContext(), "Hand_SHAKE_LIST", handshakeListJson);
                                                Logger2.logLongError(TAG, handshakeListJson);
                                            }
                                        }
                                        else
                                            NabuPrefs.putString(getApplicationContext(), "Hand_SHAKE_LIST", "");

                                        stopSelf();
                                    }
                                }
                            }
                    );
                }
            }
        }
        // START_STICKY asks the system to restart the service if it is killed, which calls this
        // method again with a null intent; the intent is not read here.
        return START_STICKY;
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
