/*
 * Brokers authorization of third-party client apps and answers their data requests through
 * broadcast receivers. onStartCommand reads the client id and the AUTHORIZE or cancel extras: a
 * rejection or cancel goes straight back as an error message, and a start with no intent or no
 * extras runs startAuthorization. startAuthorization syncs the stored refresh token with the SDK,
 * fetches a scoped token when none is stored, and then authorizeClient exchanges that token for a
 * client token. Both reply paths send one message to the Messenger held by MessengerHelper, clear
 * it and stop the service. The fields clientId, sessionToken, scope and authorizing hold one
 * request's state across these asynchronous callbacks.
 */
package com.tallavik.android.nabuutility.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.callbacks.TokenCallback;
import com.tallavik.android.nabuutility.callbacks.TokenListener;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.MessengerHelper;
import com.tallavik.android.nabuutility.models.NabuGoal;
import com.tallavik.android.nabuutility.models.Token;
import com.tallavik.android.nabuutility.requests.AccountRequests;
import com.tallavik.android.nabuutility.requests.TagRequests;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import java.io.IOException;

public class NabuAuthenticatorService extends Service {

    //region Declare
    private Messenger messenger;
    static final String TAG = NabuAuthenticatorService.class.getSimpleName();
    /** Only apps that hold this permission receive a client's fitness and sleep data. */
    static final String DATA_PERMISSION = "com.tallavik.android.nabu.permission.BAND_DATA";
    /**
     * clientId comes from the TPT_CLIENT_FLAG extra; sessionToken is copied into every reply;
     * scope must be non-empty before authorizeClient will request a client token.
     */
    String clientId, sessionToken, scope;
    /**
     * Set from the AUTHORIZE extra and read later inside the scoped-token callback, so it links a
     * start command to an asynchronous result.
     */
    boolean authorizing = false;
    //endregion

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients talk to the Messenger built in the constructor, so incoming messages are
        // handled by ClientMessageHandler.
        return messenger.getBinder();
    }
    public NabuAuthenticatorService() {
        // Built in the constructor rather than onCreate, so the Messenger already exists by the
        // time onBind can be called.
        messenger = new Messenger(new ClientMessageHandler(NabuAuthenticatorService.this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared on every start so that an AUTHORIZE flag from an earlier start cannot make a
        // later scoped-token callback call authorizeClient.
        authorizing = false;
        if (intent != null)
        {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Extras without a client id are ignored entirely: that path neither replies nor
                // starts authorization.
                if (extras.containsKey("TPT_CLIENT_FLAG")) {
                    clientId = extras.getString("TPT_CLIENT_FLAG");
                    Logger2.logError(clientId);
                    try {
                        if (extras.containsKey("AUTHORIZE")) {
                            // AUTHORIZE takes precedence, so TPT_USER_CANCEL is only checked when
                            // AUTHORIZE is absent.
                            authorizing = extras.getBoolean("AUTHORIZE");
                            if (!authorizing) {
                                // An explicit false is sent back as the error text "USER
                                // REJECTED".
                                sendErrorToClient("USER REJECTED");
                            } else {
                                new AuthenticatorCheckTask(this).execute();
                            }
                        } else if (extras.containsKey("TPT_USER_CANCEL") && extras.getBoolean("TPT_USER_CANCEL")) {
                            // The cancel extra must be present and true; present but false does
                            // nothing.
                            sendErrorToClient("USER CANCELLED");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else
                startAuthorization();
        }
        else
            startAuthorization();
        // With START_STICKY the system may restart the service with a null intent, and that case
        // runs startAuthorization.
        return START_STICKY;
    }

    void startAuthorization()
    {
        // Read before the SDK token is saved, so this call still branches on the old stored value.
        // For example, stored empty and SDK non-empty: the SDK token is saved, yet refreshToken
        // stays empty and a scoped token is requested anyway.
        String refreshToken = NabuUtility.getStoredRefreshToken(NabuAuthenticatorService.this);

        // The SDK must be initialized before its refresh token is read on the next line.
        SynapseAccountManager.getInstance().initSdk(NabuAuthenticatorService.this, "Miso");
        String newToken = SynapseAccountManager.getInstance().sdk.getRefreshToken();
        if (!TextUtils.isEmpty(newToken))
        {
            // Writes only when the SDK token differs from the stored one, so an unchanged token is
            // not saved again.
            if (!TextUtils.equals(refreshToken, newToken)) {
                Token token = new Token();
                token.refreshToken = newToken;
                NabuUtility.saveRefreshTokenValue(NabuAuthenticatorService.this, token);
            }
        }

        // With no stored token, a new one is requested for the "fitness" and "cop" scopes, using
        // the user id and token from the account manager; otherwise the stored token goes straight
        // to authorizeClient.
        if (TextUtils.isEmpty(refreshToken))
        {
            new TagRequests().enqueueScopedToken(
                    NabuAuthenticatorService.this,
                    SynapseAccountManager.getInstance().getUserId(getApplicationContext()),
                    SynapseAccountManager.getInstance().getToken(getApplicationContext()),
                    new String[]{"fitness", "cop"},
                    new TokenCallback() {
                        @Override
                        public void onResult(Token t) {
                            // The result is kept under RTOKEN, as the refresh and access token
                            // through NabuUtility, and as EXPIRY in seconds or whatever unit the
                            // Token carries.
                            NabuPrefs.putString(NabuAuthenticatorService.this, "RTOKEN", t.refreshToken);
                            NabuUtility.saveRefreshTokenValue(NabuAuthenticatorService.this, t);
                            NabuUtility.saveAccessToken(NabuAuthenticatorService.this, t);
                            NabuPrefs.putInt(NabuAuthenticatorService.this, "EXPIRY", t.expiry);
                            // The client id "nabu_utility" is never authorized here; other clients
                            // are authorized only if this start asked to, and the flag is cleared
                            // so a repeat callback does not authorize twice.
                            if (!TextUtils.equals("nabu_utility", clientId)) {
                                if (authorizing) {
                                    authorizeClient(t.refreshToken);
                                    authorizing = false;
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // The same local auth broadcast is sent on success and failure, so
                            // local listeners hear of both outcomes before the client gets the
                            // error.
                            LocalBroadcastManager.getInstance(NabuAuthenticatorService.this).sendBroadcast(new Intent("com.tallavik.android.nabu.auth.broadcast"));
                            sendErrorToClient(error);
                        }
                    }
            );
        }
        else
        {
            authorizeClient(refreshToken);
        }
    }

    /**
     * With an empty clientId or scope it only logs; no message goes to the client and the service
     * keeps running.
     */
    void authorizeClient(String refreshToken)
    {
        if (TextUtils.isEmpty(clientId))
        {
            Logger2.logLongError(TAG, "ClientId is empty");
        }
        else if (TextUtils.isEmpty(scope))
        {
            Logger2.logLongError(TAG, "Scope is empty");
        }
        else
        {
            new AccountRequests().enqueueClientToken(NabuAuthenticatorService.this,
                    refreshToken,
                    clientId,
                    scope,
                    new TokenListener() {
                        @Override
                        public void onResult(Token t) {
                            Logger2.logError("authorize client success");
                            // Marks the client associated and saves its refresh token keyed by
                            // clientId, which FitnessDataRequestReceiver and
                            // SleepDataRequestReceiver later check through hasRefreshToken.
                            NabuUtility.setTptClientAssociated(NabuAuthenticatorService.this,clientId,true);
                            NabuUtility.saveRefreshToken(NabuAuthenticatorService.this, clientId, t);

                            LocalBroadcastManager.getInstance(NabuAuthenticatorService.this).sendBroadcast(new Intent("com.tallavik.android.nabu.auth.broadcast"));

                            // The reply is one-shot: it goes only to a registered client
                            // Messenger, which is then removed, so any later reply in this run
                            // finds nothing to send to.
                            Messenger clientMessage = MessengerHelper.getHelper().getMessage();
                            if(clientMessage != null)
                            {
                                try
                                {
                                    Logger2.logError("sending to client");
                                    Message msg;
                                    Bundle b = new Bundle();
                                    // Message code 299 carries sessionToken plus RESP1 access
                                    // token, RESP2 refresh token, RESP3 expiry and RESP4 scope.
                                    msg = Message.obtain(null,299);
                                    b.putString("sessionToken",sessionToken);
                                    b.putString("RESP1",t.accessToken);
                                    b.putString("RESP2",t.refreshToken);
                                    b.putInt("RESP3", t.expiry);
                                    b.putString("RESP4",t.scope);

                                    msg.setData(b);
                                    if (clientMessage != null)
                                        clientMessage.send(msg);
                                    MessengerHelper.getHelper().removeMessage();
                                    // Runs after the send inside the same try, so if send throws,
                                    // the Messenger is not removed and the service is not stopped.
                                    stopSelf();
                                }
                                catch (Exception e1){e1.printStackTrace();}
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // A failed exchange marks the client as not associated, undoing any
                            // earlier association.
                            NabuUtility.setTptClientAssociated(NabuAuthenticatorService.this, clientId, false);
                            LocalBroadcastManager.getInstance(NabuAuthenticatorService.this).sendBroadcast(new Intent("com.tallavik.android.nabu.auth.broadcast"));
                            sendErrorToClient(error);
                        }
                    }
            );
        }
    }

    /**
     * Sends message code 300 with sessionToken and the error text under RESP5, then clears the
     * Messenger and stops the service; with no registered Messenger it does nothing at all.
     */
    void sendErrorToClient(String error)
    {
        Messenger clientMessage = MessengerHelper.getHelper().getMessage();
        String session = sessionToken;
        if(clientMessage != null)
        {
            try
            {
                Logger2.logError("sending to client");
                Message msg;
                Bundle b = new Bundle();
                msg = Message.obtain(null,300);
                b.putString("sessionToken",session);
                b.putString("RESP5",error);
                msg.setData(b);
                if (clientMessage != null)
                    clientMessage.send(msg);
                MessengerHelper.getHelper().removeMessage();
                stopSelf();
            }
            catch (Exception e1){e1.printStackTrace();}
        }
    }

    /**
     * Answers a fitness data request with JSON for one band from a start time, only for clients
     * that already hold a stored refresh token.
     */
    public static class FitnessDataRequestReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.logError("Today Fitness Data Request Receiver started");

            if (intent != null)
            {
                Bundle extras = intent.getExtras();
                // The action is checked because the receiver acts only on the fitness data request
                // action.
                if(intent.getAction().equals("com.tallavik.android.nabu.fitness.data.broadcast")) {
                    String mBandId = extras.getString("EXTRA_BAND_ID");
                    long mStartTime = extras.getLong("EXTRA_START_TIME");
                    String clientId = extras.getString("clientId");
                    String scope = extras.getString("scope");
                    // Clients without a saved refresh token get no reply at all, not an error.
                    if (!NabuUtility.hasRefreshToken(context, clientId))
                        return;
                    String fitnessData = NabuUtility.getFitnessJson(context, mBandId, mStartTime);

                    {
                        final Intent resultIntent = new Intent("com.tallavik.android.nabuopensdk.fitness.data.broadcast");
                        resultIntent.putExtra("EXTRA_NABU_FITNESS_DATA", fitnessData);
                        Logger2.logLongError("Extra result send",fitnessData);

                        resultIntent.putExtra("EXTRA_BAND_ID", mBandId);
                        // The result goes only to receivers holding DATA_PERMISSION, and carries
                        // the band id so callers can match it to their request.
                        context.sendBroadcast(resultIntent, DATA_PERMISSION);
                    }
                }
            }
        }
    }

    /**
     * Replies with the sync-flag JSON for a band. Unlike the fitness and sleep receivers, it does
     * not check for a client refresh token and broadcasts without a receiver permission.
     */
    public static class LastResetTimeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.logError("LastResetTime Data Request Receiver started");

            if (intent != null)
            {
                Bundle extras = intent.getExtras();
                if(intent.getAction().equals("com.tallavik.android.nabu.last.reset.time.broadcast")) {
                    String mBandId = extras.getString("EXTRA_BAND_ID");
                    long mStartTime = extras.getLong("EXTRA_START_TIME");
                    String clientId = extras.getString("clientId");
                    String scope = extras.getString("scope");
                    // clientId and scope are read but not used in this receiver.
                    String lastResetTimeData = NabuUtility.getSyncFlagJson(context, mBandId, mStartTime);

                    {
                        final Intent resultIntent = new Intent("com.tallavik.android.nabuopensdk.last.reset.time.data.broadcast");
                        resultIntent.putExtra("EXTRA_NABU_LAST_RESET_TIME", lastResetTimeData);

                        resultIntent.putExtra("EXTRA_BAND_ID", mBandId);
                        context.sendBroadcast(resultIntent);
                    }
                }
            }
        }
    }

    /**
     * Same flow as FitnessDataRequestReceiver, but returns sleep JSON under EXTRA_NABU_SLEEP_DATA.
     */
    public static class SleepDataRequestReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.logError("Today Sleep Data Request Receiver started");

            if (intent != null)
            {
                Bundle extras = intent.getExtras();

                if(intent.getAction().equals("com.tallavik.android.nabu.sleep.data.broadcast")) {
                    String mBandId = extras.getString("EXTRA_BAND_ID");
                    long mStartTime = extras.getLong("EXTRA_START_TIME");
                    String clientId = extras.getString("clientId");
                    String scope = extras.getString("scope");
                    // Silent return for clients that hold no stored refresh token.
                    if (!NabuUtility.hasRefreshToken(context, clientId))
                        return;
                    String sleepData = NabuUtility.getSleepJson(context, mBandId, mStartTime);

                    {
                        final Intent resultIntent = new Intent("com.tallavik.android.nabuopensdk.sleep.data.broadcast");
                        resultIntent.putExtra("EXTRA_NABU_SLEEP_DATA", sleepData);

                        resultIntent.putExtra("EXTRA_BAND_ID", mBandId);
                        // Restricted to receivers holding DATA_PERMISSION, like the fitness reply.
                        context.sendBroadcast(resultIntent, DATA_PERMISSION);
                    }
                }
            }
        }
    }

    /**
     * Handles three actions: a device-list request, turning live fitness data on or off for one
     * band, and pushing a new goal to every paired device.
     */
    public static class LiveDataRequestReceiver extends BroadcastReceiver
    {
        /**
         * Created with the receiver and bound to the looper of the thread that creates it, so
         * delayed work runs on that thread.
         */
        Handler handler = new Handler();
        @Override
        public void onReceive(final Context context, Intent intent) {
            Logger2.logError("Live Data Request Receiver started");

            if (intent != null)
            {
                Bundle extras = intent.getExtras();
                if(intent.getAction().equals("com.tallavik.android.nabu.devicelist.broadcast")) {
                    // A device-list request only starts the BLE event service with the device-list
                    // key; no extras are read.
                    DeviceQueueSender.getInstance().startBleEventService(context, "EXTAR_DEVICE_LIST", true);
                }
                else if(intent.getAction().equals("com.tallavik.android.nabu.fitness.broadcast")) {
                    String mBandId = extras.getString("NABU_BAND_ID");
                    String model = extras.getString("NABU_MODEL");
                    String clientId = extras.getString("clientId");
                    String scope = extras.getString("scope");
                    final boolean enable = extras.getBoolean("ENABLE_FITNESS");

                    Logger2.logLongError(TAG, "registered and received nabu band enable fitness");

                    // The band id is mapped to a device address; an unknown band gives an empty
                    // address and the request is dropped.
                    final String addressByDeviceID = AppSingleton.getInstance().getAddressByDeviceID(context, mBandId);

                    if (!TextUtils.isEmpty(addressByDeviceID)) {
                        // The live-data device collection tracks which addresses should stream,
                        // added on enable and removed on disable.
                        if (enable) {
                            AppSingleton.getInstance().getLiveDataDevices().add(addressByDeviceID);
                        } else
                            AppSingleton.getInstance().getLiveDataDevices().remove(addressByDeviceID);

                        // The BLE queue item is built and sent one second after the collection is
                        // updated, using the captured enable flag.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DeviceQueueSender.getInstance().startBleEventService(context, "EXTRA_DEVICE_QUEUE_ITEM",
                                        QueueGenerator.getInstance().getDeviceQueueForLiveFitnessIndication(context, addressByDeviceID, enable));
                            }
                        }, 1000);
                    }
                }
                else if(intent.getAction().equals("com.tallavik.android.nabu.goal.broadcast")) {
                    // Parsing checks that the JSON maps to NabuGoal; the raw JSON string, not the
                    // parsed object, is what gets saved.
                    ObjectMapper mapper = new ObjectMapper();
                    final NabuGoal goal;
                    String goalJson = extras.getString("EXTRA_NABU_GOAL");
                    // An empty or missing goal extra does nothing; a parse failure is only
                    // printed, so nothing is saved or sent.
                    if (!TextUtils.isEmpty(goalJson)) {
                        try {
                            goal = mapper.readValue(goalJson, NabuGoal.class);
                            Logger2.logLongError(NabuAuthenticatorService.class.getSimpleName(), "NABU GOAL = " + goalJson);
                            saveNabuGoal(context, goalJson);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceQueueSender queueSender = DeviceQueueSender.getInstance();
                                    // A separate handler spaces the sends: with three paired
                                    // devices they run at 50, 250 and 450 ms after this runnable.
                                    Handler goalHandler = new Handler();
                                    // send the goal to each paired device, 200 ms apart
                                    int delay = 50;
                                    for (Device device : AppSingleton.getInstance().getPairedDeviceList(context)) {
                                        goalHandler.postDelayed(new DeviceQueueSender.GoalSender(queueSender, context, goal, device), delay);
                                        delay += 200;
                                    }
                                }
                            }, 50);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the goal JSON string unchanged under NABU_GOAL.
     */
    public static void saveNabuGoal(Context context, String nabuGoal)
    {
        NabuPrefs.putString(context, "NABU_GOAL", nabuGoal);
    }
}
