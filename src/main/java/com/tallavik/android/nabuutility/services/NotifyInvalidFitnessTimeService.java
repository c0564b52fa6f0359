/*
 * Handles a band's report of mistimed fitness data. The ACTION_NOTIFY_SERVER start pulls a sync
 * time and a last-record offset out of the raw bytes and sends them through TimedRequests, or
 * caches them as JSON in NOTIFY_INVALID_FITNESS_TIME when there is no network or the call fails.
 * It also stores the values under the INVALID_FITNESS_* keys and rewrites this band's entry in
 * SYNC_FLAG. A later ACTION_PROCESS_INVALID_FITNESS start reads those keys, re-times the stored
 * InvalidFitness records backwards from the sync time and copies them into FitnessStore.
 * ACTION_OUTSTANDING_NOTIFY_SERVER replays the cached requests.
 */
package com.tallavik.android.nabuutility.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.callbacks.ApiCallback;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.NotifyInvalidFitnessModel;
import com.tallavik.android.nabuutility.models.SyncTimeModel;
import com.tallavik.android.nabuutility.models.db.Fitness;
import com.tallavik.android.nabuutility.models.db.InvalidFitness;
import com.tallavik.android.nabuutility.requests.TimedRequests;
import com.tallavik.android.nabuutility.storage.FitnessStore;
import com.tallavik.android.nabuutility.storage.InvalidFitnessStore;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Started-only service: each action runs synchronously inside onStartCommand, and only the server
 * result arrives later through ApiCallback.
 */
public class NotifyInvalidFitnessTimeService extends Service {

    static final String TAG = NotifyInvalidFitnessTimeService.class.getSimpleName();

    /**
     * Replaced with a new TimedRequests at the start of the notify and resend paths, before it is
     * used.
     */
    TimedRequests syncApi = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays "" when the intent or its extras are null, so no action runs. When extras exist
        // but carry no EXTRA_ACTION, the notify path is chosen by default.
        String action = "";
        Bundle bundle = null;
        if (intent != null) {
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
                action = bundle.getString("EXTRA_ACTION", "ACTION_NOTIFY_SERVER");
            }

        }
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("ACTION_NOTIFY_SERVER")) {
                if (bundle != null) {
                    byte[] data = bundle.getByteArray("EXTRA_DATA");
                    final String bandId = bundle.getString("EXTRA_DEVICE_ID");

                    if (data == null || TextUtils.isEmpty(bandId)) {
                        stopSelf();
                    }

                    // Zero-filled 5-byte buffers. If a copy below throws because data is too
                    // short, the unfilled buffer stays zero; a zero first sync byte makes
                    // parseSyncTime return -1, which the check further down rejects.
                    byte[] bytesSyncTime = new byte[5];
                    byte[] bytesLastRecordTime = new byte[5];

                    String hexValue = NabuUtility.bytesToHex(data);
                    // With the 1D0D hex prefix, each field starts one byte later: sync time at
                    // bytes 3–7 and last record at 8–12, instead of 2–6 and 7–11.
                    if (hexValue.startsWith("1D0D")) {
                        try {
                            System.arraycopy(data, 3, bytesSyncTime, 0, 5);
                            System.arraycopy(data, 8, bytesLastRecordTime, 0, 5);
                        } catch (Exception x) {
                            x.printStackTrace();
                        }
                    } else {
                        try {
                            System.arraycopy(data, 2, bytesSyncTime, 0, 5);
                            System.arraycopy(data, 7, bytesLastRecordTime, 0, 5);
                        } catch (Exception x) {
                            x.printStackTrace();
                        }
                    }

                    syncApi = new TimedRequests();
                    final long syncTime = parseSyncTime(bytesSyncTime);
                    final String lastRecordTime = parseLastRecordTime(bytesLastRecordTime);
                    // Days, hours and minutes from bytes 2–4 as a minute count. For example, bytes
                    // 1, 2, 30 give 1*1440 + 2*60 + 30 = 1590. The same bytes give "010230" from
                    // parseLastRecordTime.
                    final int lastRecordInMin = (bytesLastRecordTime[2] * 24 * 60) + (bytesLastRecordTime[3] * 60) + bytesLastRecordTime[4];

                    // syncTime is -1 when the year byte is zero and 0 when parsing failed.
                    // lastRecordTime is empty only when formatting threw. Both cases only log and
                    // stop.
                    if (syncTime > 0 && !TextUtils.isEmpty(lastRecordTime)) {
                        /** If internet avaialble, notify server about invalid fitness.*/
                        if (NabuUtility.isNetworkConnected(this)) {
                            // The request is only enqueued, so its result arrives later through
                            // the callback, after the rest of this method has run.
                            syncApi.enqueueSyncNotify(this, bandId, syncTime, lastRecordTime,
                                    new ApiCallback() {
                                        @Override
                                        public void onResult(Boolean data) {
                                            Logger2.logLongError(TAG, "Invalid fitness time api call Success");
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            Logger2.logLongError(TAG, "Invalid fitness time api call Failed " + errorMessage);
                                            // A failed call is cached so that
                                            // ACTION_OUTSTANDING_NOTIFY_SERVER can send it again.
                                            cacheNotifyRequest(bandId, syncTime, lastRecordTime);
                                        }
                                    });
                        } else {
                            cacheNotifyRequest(bandId, syncTime, lastRecordTime);
                        }

                        // The three values are stored before the alarm is scheduled, so
                        // processInvalidFitness can read them.
                        if (lastRecordInMin >= 0) {
                            NabuPrefs.putString(this, "INVALID_FITNESS_BAND_ID", bandId);
                            NabuPrefs.putLong(this, "INVALID_FITNESS_SYNC_TIME", syncTime);
                            NabuPrefs.putInt(this, "INVALID_FITNESS_LAST_RECORD_TIME_IN_MIN", lastRecordInMin);

                            NabuUtility.scheduleInvalidFitnessAlarm(this);


                            /** Replace the SyncTimeModel of this band in SYNC_FLAG.*/
                            SyncTimeModel syncModelInvalid = new SyncTimeModel(bandId, true);
                            // In GMT, the reset time is syncTime moved back by the minute count.
                            // For example, 1590 minutes puts it 95,400 seconds before syncTime.
                            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            cal.setTimeInMillis(syncTime * 1000);
                            cal.add(Calendar.MINUTE, -lastRecordInMin); //reset time is synctime-lastrecord time
                            syncModelInvalid.lastResetTime = cal.getTimeInMillis() / 1000;

                            String syncFlag = NabuPrefs.getString2(this, "SYNC_FLAG");
                            ObjectMapper mapper = new ObjectMapper();
                            ArrayList<SyncTimeModel> syncTimeModelList = new ArrayList<>();
                            String jsonRequest = "";
                            if (!TextUtils.isEmpty(syncFlag)) {
                                try {
                                    syncTimeModelList = mapper.readValue(syncFlag,
                                            mapper.getTypeFactory()
                                                    .constructCollectionType(List.class, SyncTimeModel.class));
                                    // An entry equal to the new model under SyncTimeModel's equals
                                    // is removed, then the new one is added below, which replaces
                                    // this band's entry. If parsing throws, the list stays empty
                                    // and SYNC_FLAG is rewritten with only the new entry.
                                    if (syncTimeModelList != null && syncTimeModelList.contains(syncModelInvalid)) {
                                        syncTimeModelList.remove(syncModelInvalid);
                                    }
                                } catch (Exception x) {
                                    x.printStackTrace();
                                }
                            }

                            // Guards against readValue yielding null for a JSON null.
                            if (syncTimeModelList == null) {
                                syncTimeModelList = new ArrayList<>();
                            }
                            syncTimeModelList.add(syncModelInvalid);

                            try {
                                jsonRequest = mapper.writeValueAsString(syncTimeModelList);
                            } catch (Exception x) {
                                x.printStackTrace();
                            }

                            // Written even when serialization failed, in which case SYNC_FLAG
                            // becomes "".
                            NabuPrefs.putString(this, "SYNC_FLAG", jsonRequest);

                        }

                    } else {
                        Logger2.logLongError(TAG, "Invalid fitness time record parsing failed");
                        stopSelf();
                    }

                }
            } else if (action.equals("ACTION_OUTSTANDING_NOTIFY_SERVER")) {
                resendCachedNotifications();
            } else if (action.equals("ACTION_PROCESS_INVALID_FITNESS")) {
                processInvalidFitness();
            }
        }

        // Returns the base Service's default start mode for every action.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the three values stored by the notify path. The prefs are cleared only when the band
     * id is set, syncTime is positive and records exist for the band. stopSelf runs in every case.
     */
    private void processInvalidFitness() {
        final String bandId= NabuPrefs.getString2(this, "INVALID_FITNESS_BAND_ID");
        final long syncTime = NabuPrefs.getLong2(this, "INVALID_FITNESS_SYNC_TIME");
        final int lastRecordTime = NabuPrefs.getInt2(this, "INVALID_FITNESS_LAST_RECORD_TIME_IN_MIN");

        if (!TextUtils.isEmpty(bandId) && syncTime > 0) {
            List<InvalidFitness> listInvalidFitness = InvalidFitnessStore.getInstance(this).findByDeviceId(bandId);
            if (listInvalidFitness != null && listInvalidFitness.size() > 0 && syncTime > 0) {
                Logger2.logLongError(TAG, "Process invalid fitness time: syncTime:" + syncTime + " Last record time: " + lastRecordTime);
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                cal.setTimeInMillis(syncTime * 1000);
                // Only logged. For example, 1590 minutes gives 1590/5 + 1 = 319.
                int numberOfInvalidFitness = (lastRecordTime / 5) + 1;
                int totalListSize = listInvalidFitness.size();
                Logger2.logLongError("NotifyInvalidFitnessTimeService", "NumberOfInvalidFitness: " + numberOfInvalidFitness + "\nSize of Total invalid fitness from database: " + totalListSize);
                    // Re-timing happens only when the last element returned by findByDeviceId has
                    // a recordTimeStamp equal to the stored minute count. Otherwise nothing is
                    // saved and the InvalidFitness rows remain.
                    InvalidFitness latestInvalidFitness = listInvalidFitness.get(listInvalidFitness.size() - 1);
                    if (latestInvalidFitness != null && latestInvalidFitness.recordTimeStamp == lastRecordTime) {
                        // Re-time the records backwards from the sync time in 5 minute steps
                        for (int i = totalListSize - 1; i >= 0; i--) {
                            // The calendar is moved back before each assignment, so the last
                            // record gets syncTime−300 s, the one before it syncTime−600 s, and so
                            // on. For three records, indices 2, 1 and 0 get T−300, T−600 and
                            // T−900.
                            cal.add(Calendar.MINUTE, -5);
                            long saveFitnessTs = cal.getTimeInMillis() / 1000;
                            if (i < 0) {
                                break;
                            }
                            InvalidFitness fitness = listInvalidFitness.get(i);
                            Logger2.logLongError(TAG, "Time of invalid fitness: " + fitness.recordTimeStamp);
                            listInvalidFitness.get(i).recordTimeStamp = saveFitnessTs;
                            Logger2.logLongError(TAG, "Time set to fitness:" + saveFitnessTs);
                        }

                        saveInvalidFitness(listInvalidFitness, bandId);
                    } else {
                        Logger2.logLongError("NotifyInvalidFitnessTimeService", "InvalidFitness ");
                    }

                    /** Reset shared pref for invalid fitness*/

                    NabuPrefs.putString(this, "INVALID_FITNESS_BAND_ID", "");
                    // Cleared whether or not the records were re-timed, so a later process start
                    // finds an empty band id and does nothing.
                    NabuPrefs.putInt(this, "INVALID_FITNESS_SYNC_TIME", 0);
                    NabuPrefs.putInt(this, "INVALID_FITNESS_LAST_RECORD_TIME_IN_MIN", 0);

            }
        }
        stopSelf();
    }

    /**
     * Copies each record into FitnessStore by the record's own deviceId and timestamp, then
     * deletes all InvalidFitness rows for bandId.
     */
    private void saveInvalidFitness(List<InvalidFitness> data, String bandId) {
        try {
            FitnessStore fitnessStore = FitnessStore.getInstance(this);
            for (InvalidFitness invalidFitness : data) {
                Fitness existingFitness = fitnessStore.findByDeviceAndTime(invalidFitness.deviceId, invalidFitness.recordTimeStamp);
                /** If existing fitness have 0 calories and fectched data have some cal. Then only update
                 * else keep existing fitness*/
                if (existingFitness == null || (existingFitness != null && existingFitness.calories == 0 && invalidFitness.calories != 0)) {
                    Logger2.logLongError(TAG, "Insert to db: " + invalidFitness.recordTimeStamp);
                    Fitness fitness = Fitness.getFitness(invalidFitness);
                    fitnessStore.save(fitness);
                }
            }
            // Runs only after the loop completes; an exception inside the loop skips the delete,
            // and the InvalidFitness rows stay.
            InvalidFitnessStore.getInstance(this).deleteByDeviceId(bandId);
        } catch (Exception x) {
            x.printStackTrace();
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    private static String formatTwoDigits(int num) {
        // Pads to at least two digits, for example 5 becomes "05".
        return String.format("%02d", num);
    }

    /**
     * Builds a GMT time from year, month, day, hour and minute bytes and returns epoch seconds. It
     * returns -1 when the year byte is 0 and 0 when the year cannot be parsed.
     */
    private static long parseSyncTime(byte[] sTime) {
        long syncTime = -1;

        if (sTime[0] != 0x00) {
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

            try {
                SimpleDateFormat ft = new SimpleDateFormat("yy", Locale.ROOT);
                // The "yy" pattern widens the two-digit year into the window SimpleDateFormat
                // uses, 80 years before to 20 years after now. The "yyyy" format then yields the
                // full year.
                Date d = ft.parse(Byte.toString(sTime[0]));
                ft = new SimpleDateFormat("yyyy", Locale.ROOT);
                cal.set(Calendar.YEAR, Integer.parseInt(ft.format(d)));
                cal.set(Calendar.MONTH, sTime[1] - 1);                         // months are counted from 0
                cal.set(Calendar.DAY_OF_MONTH, sTime[2]);
                cal.set(Calendar.HOUR_OF_DAY, sTime[3]);
                cal.set(Calendar.MINUTE, sTime[4]);
                cal.set(Calendar.SECOND, 0);
                // The calendar starts at the current instant, so its milliseconds field is not
                // reset; dividing by 1000 drops it.
                syncTime = cal.getTimeInMillis() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
                syncTime = 0;
            }
        }

        return syncTime;
    }

    private static String parseLastRecordTime(byte[] bytesTime) {
        String recordTime = "";
        try {
            // Only bytes 2–4 are used; for example, 1, 2 and 30 give "010230". If this throws, ""
            // is returned and the caller rejects it.
            recordTime = NabuUtility.concatToString(formatTwoDigits(bytesTime[2]),
                    formatTwoDigits(bytesTime[3]),
                    formatTwoDigits(bytesTime[4]));
            Logger2.logLongError(TAG, "Last Record Time =" + recordTime);
        } catch (Exception x) {
            x.printStackTrace();
        }

        return recordTime;
    }

    /**
     * Adds one request to the JSON list in NOTIFY_INVALID_FITNESS_TIME unless an equal model under
     * NotifyInvalidFitnessModel's equals is already there. It is called both directly and from the
     * API error callback.
     */
    protected final void cacheNotifyRequest(String bandId, long syncTime, String lastRecordTime) {
        Logger2.logDebug(TAG, "Cashing pending NotifyInvalidFitnessTime of following band id: "+bandId);
        NotifyInvalidFitnessModel notifyInvalid = new NotifyInvalidFitnessModel(bandId, syncTime, lastRecordTime);

        List<NotifyInvalidFitnessModel> listNotifyModel = null;
        ObjectMapper mapper = new ObjectMapper();

        String requestData = NabuPrefs.getString2(getApplicationContext(), "NOTIFY_INVALID_FITNESS_TIME");
        if (!TextUtils.isEmpty(requestData)) {
            try {
                Logger2.logLongError(TAG, "Notify invalid fitness time request:\n" + requestData);
                listNotifyModel = mapper.readValue(requestData,
                        mapper.getTypeFactory().constructCollectionType(List.class, NotifyInvalidFitnessModel.class));
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // When the stored list is absent or cannot be parsed, the list is rebuilt with only this
        // request and overwrites the stored value.
        if (listNotifyModel == null) {
            listNotifyModel = new ArrayList<>(1);
            listNotifyModel.add(notifyInvalid);
        } else if (listNotifyModel != null && !listNotifyModel.contains(notifyInvalid)) {
            listNotifyModel.add(notifyInvalid);
        }

        String jsonRequest = "";
        try {
            jsonRequest = mapper.writeValueAsString(listNotifyModel);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The pref is written only when serialization produced text, so a failure leaves the
        // stored list unchanged. The cached data is also reported through Logger2.
        if (!TextUtils.isEmpty(jsonRequest)) {
            NabuPrefs.putString(getApplicationContext(), "NOTIFY_INVALID_FITNESS_TIME", jsonRequest);
            Logger2.logLongError(TAG, "Cash notify invalid fitness data: " + jsonRequest);
            Logger2.reportToCrashlytics("Cash notify invalid fitness data: " + jsonRequest);
        }
    }


    /**
     * Loads the cached request list and enqueues each entry while the network is connected.
     * Entries not sent are written back; an emptied list clears the pref.
     */
    private void resendCachedNotifications() {
        List<NotifyInvalidFitnessModel> listNotifyModel = null;

        ObjectMapper mapper = new ObjectMapper();
        syncApi = new TimedRequests();

        String requestData = NabuPrefs.getString2(getApplicationContext(), "NOTIFY_INVALID_FITNESS_TIME");

        if (!TextUtils.isEmpty(requestData)) {
            try {
                Logger2.logLongError(NotifyInvalidFitnessTimeService.TAG, "Notify invalid fitness time request:\n" + requestData);
                listNotifyModel = mapper.readValue(requestData,
                        mapper.getTypeFactory().constructCollectionType(List.class, NotifyInvalidFitnessModel.class));
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (listNotifyModel != null) {
            Iterator<NotifyInvalidFitnessModel> it = listNotifyModel.iterator();
            while (it.hasNext()) {
                NotifyInvalidFitnessModel notifyModel = it.next();
                // The network is checked per entry. When it is down, entries remain in the list
                // and are written back below.
                if (syncApi != null && NabuUtility.isNetworkConnected(this)) {
                    syncApi.enqueueSyncNotify(this, notifyModel.band_id, notifyModel.sync_time, notifyModel.last_record_time,
                            new ApiCallback() {
                                @Override
                                public void onResult(Boolean data) {
                                    Logger2.logLongError(TAG, "Invalid fitness time api call Success");
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    Logger2.logLongError(TAG, "Invalid fitness time api call Failed " + errorMessage);
                                }
                            });
                    // An entry is removed as soon as it is enqueued, before its result is known.
                    // Its error callback only logs and does not cache it again.
                    it.remove();
                }
            }
            // When every request was sent, the list is empty and the stored pref is cleared.
            if(listNotifyModel.size()>0) {
                String jsonRequest = "";
                try {
                    jsonRequest = mapper.writeValueAsString(listNotifyModel);
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(jsonRequest)) {
                    NabuPrefs.putString(getApplicationContext(), "NOTIFY_INVALID_FITNESS_TIME", jsonRequest);
                    Logger2.logLongError(TAG, "Cash notify invalid fitness data: " + jsonRequest);
                    Logger2.reportToCrashlytics("Cash notify invalid fitness data: " + jsonRequest);
                }
            } else {
                NabuPrefs.putString(getApplicationContext(), "NOTIFY_INVALID_FITNESS_TIME", "");
            }
        }
    }
}
