/*
 * Builds per-device command queues for a BLE band. Each public method creates a fresh ArrayDeque
 * of BLEQueueItem objects, appends items from the static helper classes in call order, and wraps
 * the deque in a DeviceQueueItem for the given address. The generator keeps no state besides its
 * singleton, so every call returns an independent queue and the methods can be called in any
 * order. The largest flow, writeAllSettings, reads a stored goal from preferences and appends the
 * full settings set. It then appends notification-enable items chosen by API level and by the
 * shared AppSingleton list of live-data devices.
 */
package com.tallavik.android.ble.queue.generator;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.ble.model.BLEQueueItem;
import com.tallavik.android.ble.model.DeviceQueueItem;
import com.tallavik.android.ble.queue.helpers.AuthenticationQueueHelper;
import com.tallavik.android.ble.queue.helpers.BatteryQueueHelper;
import com.tallavik.android.ble.queue.helpers.ManfacturerDataQueueHelper;
import com.tallavik.android.ble.queue.helpers.MessageQueueHelper;
import com.tallavik.android.ble.queue.helpers.NotificationQueueHelper;
import com.tallavik.android.ble.queue.helpers.SettingQueueHelper;
import com.tallavik.android.ble.queue.helpers.SleepQueueHelper;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.NabuGoal;
import com.tallavik.android.nabuutility.models.NabuNotification;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.synapsesdk.UserData;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stateless factory: nothing is cached between calls, and each method's only inputs are its
 * arguments, preferences and AppSingleton.
 */
public class QueueGenerator {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static QueueGenerator instance = new QueueGenerator();

    /**
     * Private so the static instance stays the only one.
     */
    private QueueGenerator() {

    }

    public static QueueGenerator getInstance() {
        return instance;
    }

    /**
     * Bio data comes first when userData is present, followed by everything writeAllSettings
     * appends. writeAllSettings swallows its own exceptions, so a failure partway through still
     * returns a DeviceQueueItem holding whatever items were appended before the throw.
     */
    public DeviceQueueItem getDeviceQueue(Context context, String mAddress, BandSettings bandSettings, UserData userData) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        // With null userData the bio-data step is skipped entirely instead of passing null to the
        // helper; the result then matches getDeviceQueueForWriteAllSettings.
        if (userData != null)
            bleQueueItems.add(SettingQueueHelper.getBioData(context, userData, mAddress));
        writeAllSettings(context, bandSettings, bleQueueItems, mAddress);
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Queues exactly one alarm item; bandSettings is passed through unchecked.
     */
    public DeviceQueueItem getDeviceQueueForAlarmSettings(Context context, BandSettings bandSettings, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getAlarm(context, bandSettings, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Order of appends: the settings batch (with the goal, possibly null), then battery indication
     * only on API 19 and up, then sleep, then fitness, and finally live fitness only for addresses
     * in the live-data list. Any exception is printed and swallowed. Items already appended stay
     * in the deque, but the address-tagging loop at the end is then skipped for them.
     */
    private void writeAllSettings(Context context, BandSettings bandSettings, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        try {
            // The stored goal is JSON; a missing or unparsable value leaves the goal null.
            String stringGoal = NabuPrefs.getString2(context, "NABU_GOAL");
            // TextUtils.isEmpty is true for both null and "", so a missing preference skips
            // parsing and the goal stays null.
            NabuGoal nabuGoal = null;
            if (!TextUtils.isEmpty(stringGoal)) {
                // A new ObjectMapper is built on every call; nothing is shared between
                // invocations.
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    nabuGoal = objectMapper.readValue(stringGoal, NabuGoal.class);
                } catch (Exception e) {
                    // A parse failure only prints the trace; execution continues with nabuGoal
                    // still null.
                    e.printStackTrace();
                }
            }
            // addAll appends the helper's collection in its iteration order, so the settings batch
            // precedes every notification item added below.
            bleQueueItems.addAll(SettingQueueHelper.getAll(context, bandSettings, nabuGoal, mAddress));
            // API level 19 is KITKAT; below it no battery indication is queued here, although
            // getDeviceQueueForBatteryIndication queues one without this check.
            if(Build.VERSION.SDK_INT >= 19)
                enableBattery(context, bleQueueItems, mAddress);
            enableSleep(context, bleQueueItems, mAddress);
            enableFitness(context, bleQueueItems, mAddress);
            // Membership is read from the shared AppSingleton list at build time. Adding or
            // removing the address later does not change a queue that was already built.
            if (AppSingleton.getInstance().getLiveDataDevices().contains(mAddress)) {
                enableLiveFitness(context, bleQueueItems, mAddress);
            }

            // Tag every queued item with the target device address.
            for (BLEQueueItem bleQueueItem : bleQueueItems) {
                // The loop walks the whole deque, so it also overwrites the address on the
                // bio-data item that getDeviceQueue added before calling this method.
                bleQueueItem.mAddress = mAddress;
            }
        } catch (Exception e) {
            // Printing and returning normally means callers always get a DeviceQueueItem back,
            // possibly with fewer items than expected.
            e.printStackTrace();
        }
    }

    /**
     * Uses addAll because the setting-indication helper returns a collection rather than a single
     * item; called only from getDeviceQueueForSettingIndication.
     */
    private void enableSetting(Context context, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        bleQueueItems.addAll(NotificationQueueHelper.getSettingIndication(context, true, mAddress));
    }

    private void enableBattery(Context context, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        bleQueueItems.add(NotificationQueueHelper.getBattery(context, true, mAddress));
    }

    private void enableSleep(Context context, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        bleQueueItems.add(NotificationQueueHelper.getSleep(context, true, mAddress));
    }

    /**
     * Same helper as enableSleep with the flag false; the enable and disable pairs below differ
     * only in that boolean.
     */
    private void disableSleep(Context context, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        bleQueueItems.add(NotificationQueueHelper.getSleep(context, false, mAddress));
    }

    private void enableLiveSleep(Context context, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        bleQueueItems.add(NotificationQueueHelper.getLiveSleep(context, true, mAddress));
    }

    private void disableLiveSleep(Context context, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        bleQueueItems.add(NotificationQueueHelper.getLiveSleep(context, false, mAddress));
    }

    /**
     * The deque stays empty and context is unused; the TYPE_CONNECT type constant is the only
     * thing that marks this queue as a connect request.
     */
    public DeviceQueueItem getDeviceQueueForPairing(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        return new DeviceQueueItem(mAddress, bleQueueItems, DeviceQueueItem.TYPE_CONNECT);
    }

    /**
     * The manufacturer-data helper may return several items, all appended in its order.
     */
    public DeviceQueueItem getDeviceQueueForManufacturerData(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.addAll(ManfacturerDataQueueHelper.getAll(context, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Like pairing, an empty deque whose meaning comes only from TYPE_DISCONNECT.
     */
    public DeviceQueueItem getDeviceQueueForDisconnect(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        return new DeviceQueueItem(mAddress, bleQueueItems, DeviceQueueItem.TYPE_DISCONNECT);
    }

    /**
     * Exactly one item is queued either way; enable picks the true or false variant of the fitness
     * indication.
     */
    public DeviceQueueItem getDeviceQueueForFitnessIndication(Context context, String mAddress, boolean enable) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        if (enable) {
            enableFitness(context, bleQueueItems, mAddress);
        } else {
            disableFitness(context, bleQueueItems, mAddress);
        }
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Same one-item pattern as fitness, using the live-fitness helper.
     */
    public DeviceQueueItem getDeviceQueueForLiveFitnessIndication(Context context, String mAddress, boolean enable) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        if (enable) {
            enableLiveFitness(context, bleQueueItems, mAddress);
        } else {
            disableLiveFitness(context, bleQueueItems, mAddress);
        }
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Same one-item pattern, for sleep indication.
     */
    public DeviceQueueItem getDeviceQueueForSleepIndication(Context context, String mAddress, boolean enable) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        if (enable) {
            enableSleep(context, bleQueueItems, mAddress);
        } else {
            disableSleep(context, bleQueueItems, mAddress);
        }
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Same one-item pattern, for live sleep indication.
     */
    public DeviceQueueItem getDeviceQueueForLiveSleepIndication(Context context, String mAddress, boolean enable) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        if (enable) {
            enableLiveSleep(context, bleQueueItems, mAddress);
        } else {
            disableLiveSleep(context, bleQueueItems, mAddress);
        }
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Always enables (flag true); no builder here queues the disabling counterpart.
     */
    public DeviceQueueItem getDeviceQueueForAuthIndication(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(NotificationQueueHelper.getAuth(context, true, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForSettingIndication(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        enableSetting(context, bleQueueItems, mAddress);
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * No SDK level check here, unlike the battery step inside writeAllSettings.
     */
    public DeviceQueueItem getDeviceQueueForBatteryIndication(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        enableBattery(context, bleQueueItems, mAddress);
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Identical to getDeviceQueue with null userData: no bio-data item, and failures inside
     * writeAllSettings yield a partial queue rather than an exception.
     */
    public DeviceQueueItem getDeviceQueueForWriteAllSettings(Context context, String mAddress, BandSettings bandSettings) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        writeAllSettings(context, bandSettings, bleQueueItems, mAddress);
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForWriteBasicSetting(Context context, String mAddress, BandSettings bandSettings) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getBasicSettings(context, bandSettings, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    private void enableFitness(Context context, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        bleQueueItems.add(NotificationQueueHelper.getFitness(context, true, mAddress));
    }

    private void disableFitness(Context context, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        bleQueueItems.add(NotificationQueueHelper.getFitness(context, false, mAddress));
    }

    private void enableLiveFitness(Context context, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        bleQueueItems.add(NotificationQueueHelper.getLiveFitness(context, true, mAddress));
    }

    private void disableLiveFitness(Context context, Deque<BLEQueueItem> bleQueueItems, String mAddress) {
        bleQueueItems.add(NotificationQueueHelper.getLiveFitness(context, false, mAddress));
    }

    public DeviceQueueItem getDeviceQueueForWriteCustomUISetting(Context context, String mAddress, BandSettings bandSettings) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getCustomUI(context, bandSettings, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForWriteGestureONOFF(Context context, String mAddress, BandSettings bandSettings) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getGestureTurnOn(context, bandSettings, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForWriteLanguage(Context context, String mAddress, BandSettings bandSettings) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getLanguage(context, bandSettings, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForWriteResetFitnessCounter(Context context, String mAddress, BandSettings bandSettings) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getResetFitnessCounter(context, bandSettings, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Unlike the other builders, this one catches exceptions and returns null instead of a
     * DeviceQueueItem, so callers must check the result for null.
     */
    public DeviceQueueItem getDeviceQueueForWriteScreenTimeOut(Context context, String address, BandSettings bandSettings) {
        DeviceQueueItem deviceQueueItem = null;
        try {
            Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
            bleQueueItems.add(SettingQueueHelper.getScreenTimeOut(context, bandSettings, address));
            deviceQueueItem = new DeviceQueueItem(address, bleQueueItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceQueueItem;
    }

    /**
     * Two items in fixed order: the basic-settings write, then the sleep-time write, both built
     * from the same bandSettings.
     */
    public DeviceQueueItem getDeviceQueueForWriteSleepTime(Context context, String mAddress, BandSettings bandSettings) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getBasicSettings(context, bandSettings, mAddress));
        bleQueueItems.add(SettingQueueHelper.getSleepTime(context, bandSettings, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * settingType and isSet are passed straight to the helper, which returns a collection, so one
     * call can queue several LED items.
     */
    public DeviceQueueItem getDeviceQueueForWriteLEDSetting(Context context, String mAddress, BandSettings bandSettings,
                                                            BandSettingsFactory.SettingType settingType, boolean isSet) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.addAll(SettingQueueHelper.getLED(context, bandSettings, mAddress, settingType, isSet));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * The name string goes to the helper unchanged; no length or null check happens here.
     */
    public DeviceQueueItem getDeviceQueueForWriteBandName(Context context, String mAddress, String name) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getBandName(context, name, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Unlike getDeviceQueue, userData is not checked for null before reaching the helper.
     */
    public DeviceQueueItem getDeviceQueueForWriteBioData(Context context, String mAddress, UserData userData) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getBioData(context, userData, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForSendingMessage(Context context, String mAddress, NabuNotification notification) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        // One notification may expand into several message items, appended in the helper's order.
        bleQueueItems.addAll(MessageQueueHelper.getNotificationMessage(context, notification, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForReadFirmwareVersion(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        // Firmware-version reading comes back as a collection and is appended whole.
        bleQueueItems.addAll(ManfacturerDataQueueHelper.getFWVersion(context, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForWriteDFUMode(Context context, String address) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(ManfacturerDataQueueHelper.getDFUMode(context, address));
        return new DeviceQueueItem(address, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForWriteDataTracking(Context context,
                                                              BandSettings bandSettings, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getDataTracking(context, bandSettings, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForReadBatteryLevel(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(BatteryQueueHelper.getBatteryLevel(context, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * The key update may span several items, all appended in the helper's order.
     */
    public DeviceQueueItem getDeviceQueueForWriteUserKey(Context context, String mAddress, String userKey) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.addAll(AuthenticationQueueHelper.getUpdateKey(context, userKey, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * timeStamp is forwarded unchanged as the query point for older fitness data.
     */
    public DeviceQueueItem getDeviceQueueForOldFitnessData(Context context, String mAddress, long timeStamp) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getQueryOldFitnessData(context, timeStamp, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForTurnOFFDevice(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(ManfacturerDataQueueHelper.getTurnOFFDevice(context, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForResetDevice(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(ManfacturerDataQueueHelper.getResetDevice(context, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * The goal object is used as given. This differs from writeAllSettings, which loads the goal
     * from preferences.
     */
    public DeviceQueueItem getDeviceQueueForNabuGoal(Context context, NabuGoal nabuGoal, String mAddress){
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getNabuGoal(context, nabuGoal, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForDoubleTapOption(Context context, BandSettings bandSettings, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getDoubleTap(context, bandSettings, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * One item that needs only the address; no band settings are involved.
     */
    public DeviceQueueItem getDeviceQueueForStopRinging(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(MessageQueueHelper.getStopRinging(context, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForBlockNotification(Context context, BandSettings bandSettings, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getBlockNotification(context, bandSettings, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForReadLastSleepSession(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SleepQueueHelper.getLastSleepSession(context, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Two items share the same date: the SettingQueueHelper write comes first, then the
     * ManfacturerDataQueueHelper read, in that queue order.
     */
    public DeviceQueueItem getDeviceQueueForReadFitnessData(Context context, long date, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getWriteReadFitness(context, date, mAddress));
        bleQueueItems.add(ManfacturerDataQueueHelper.getReadFitnessData(context, date, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    public DeviceQueueItem getDeviceQueueForUSBPowerStatus(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.addAll(ManfacturerDataQueueHelper.getUsbPowerCable(context, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Same two-step pattern: a settings-side item followed by a manufacturer-data item for DND and
     * sleep settings.
     */
    public DeviceQueueItem getDeviceQueueForReadDNDAndSleepSettings(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getDNDAndSleepSetting(context, mAddress));
        bleQueueItems.add(ManfacturerDataQueueHelper.getDNDAndSleepSetting(context, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }

    /**
     * Same two-step pattern for the fitness sync time: the settings-side item first, then the
     * manufacturer-data item.
     */
    public DeviceQueueItem getDeviceQueueForReadFitnessSyncTime(Context context, String mAddress) {
        Deque<BLEQueueItem> bleQueueItems = new ArrayDeque<>();
        bleQueueItems.add(SettingQueueHelper.getFitnessSyncTime(context, mAddress));
        bleQueueItems.add(ManfacturerDataQueueHelper.getFitnessSyncTime(context, mAddress));
        return new DeviceQueueItem(mAddress, bleQueueItems);
    }
}
