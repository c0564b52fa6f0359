/*
 * Receives every posted notification and forwards some of them to the paired devices through
 * DeviceQueueSender. Each notification first passes a throttle kept in two static structures:
 * packages already seen are skipped while their notification is ongoing or within 2000 ms of their
 * last post. Only packages that NotificationWhiteListManager allows and that are not call or dial
 * packages are then parsed and sent. Removing a notification clears its package from the seen set,
 * so the next post from that package is no longer throttled.
 */
package com.tallavik.android.nabuutility.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.NotificationWhiteListManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.NabuNotification;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Notification Listener Service to Fetch and transfer notifications to the paired
 * devices.
 */
public class NLService extends NotificationListenerService {
    private static final String TAG = NLService.class.getSimpleName();
    /**
     * Static, so the throttle state is shared by all instances and lasts as long as the process.
     */
    private static HashSet<String> postedPackages = new HashSet<>();
    private static HashMap<String, Long> lastPostTimes = new HashMap<>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null)
            return;
        try {
            Logger2.logInfoWithTag(TAG, "Notification BLEDevice");
            Logger2.logInfoWithTag(TAG, "id = " + sbn.getId() + "Package Name = " + sbn.getPackageName()
                    + ", Post time = " + sbn.getPostTime() + ", Tag = " + sbn.getTag());

            if (NabuUtility.isConnectedDevice(sbn.getId())) return;
            String sbnPackage = sbn.getPackageName();
            // Example: package P posts at time t and is recorded; a second post from P before t +
            // 2000 ms is dropped, and any ongoing notification from P is dropped while P stays in
            // the set. A package's first post always passes this check.
            if (postedPackages.contains(sbnPackage) && (sbn.isOngoing()
                    || lastPostTimes.containsKey(sbn.getPackageName())
                    && System.currentTimeMillis() - lastPostTimes.get(sbn.getPackageName()) < 2000))
                return;
            // The throttle is updated before the whitelist checks, so notifications that are
            // filtered out below still count for their package.
            postedPackages.add(sbn.getPackageName());
            lastPostTimes.put(sbn.getPackageName(), sbn.getPostTime());

            if (!NotificationWhiteListManager.getInstance().isWhiteListed(this, sbn.getPackageName()))
                return;
            if (NabuUtility.getCallAndDialPackages(this).contains(sbn.getPackageName()))
                return;

            Logger2.logError("The Notification is not in ignore list");
            NabuNotification nabuNotification = NabuUtility.parseNotification(this, sbn);
            DeviceQueueSender.getInstance()
                    .sendMessageToDevices(this, AppSingleton.getInstance().getPairedDeviceList(getApplicationContext()),
                            nabuNotification);
        } catch (Exception e) {
            // Any failure in parsing or sending is logged and dropped, so one bad notification
            // does not stop the listener.
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Logger2.logLongError("OnRemove", sbn.getPackageName());
        try {
            // Clears the package so that its next post skips the throttle check above.
            postedPackages.remove(sbn.getPackageName());
            if(NabuUtility.getCallAndDialPackages(this).contains(sbn.getPackageName()))
                return;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
