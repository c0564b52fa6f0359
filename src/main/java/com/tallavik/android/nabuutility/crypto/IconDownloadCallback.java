/*
 * Turns the outcome of an icon download into a NabuNotification for the paired devices. On success
 * the downloaded bytes become icon1, the result code becomes the icon index, and the hex etag is
 * converted to ASCII. On failure the notification is local, with normal priority, and carries the
 * default icon resource number instead of image data. The client id, title, body and context come
 * from the constructor and stay fixed for one download.
 */
package com.tallavik.android.nabuutility.crypto;

import android.content.Context;

import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.NabuNotification;

/**
 * Builds a notification from the icon download result. Only when at least one device is paired is
 * the system notification shown and the notification sent to each paired band.
 */
final class IconDownloadCallback implements ResponseCallback {

    final String clientId;
    final String title;
    final String body;
    final Context context;

    IconDownloadCallback(String clientId, String title, String body, Context context) {
        this.clientId = clientId;
        this.title = title;
        this.body = body;
        this.context = context;
    }

    @Override
    public void onSuccess(byte[] data, int resultCode, String etag) {
        NabuNotification notification = new NabuNotification();
        notification.type = NabuNotification.TYPE_TPT; // Success
        notification.priority = NabuNotification.PRIORITY_TPT; // Success
        notification.clientId = clientId;
        notification.text1 = title;
        // Only the band copy is truncated; the system notification below is given the full body.
        notification.text2 = NabuUtility.truncate(body);
        notification.icon1 = data;
        // resultCode is the icon id that PendingRequestFileListener parsed from the download, not
        // a status code.
        notification.iconIndexID = resultCode;
        notification.eTag = NabuUtility.hexToAscii(etag);

        if (AppSingleton.getInstance().getPairedDeviceList(context) != null
                && AppSingleton.getInstance().getPairedDeviceList(context).size() > 0) {
            NabuUtility.showNotification(context, title, body);
            DeviceQueueSender.getInstance().sendMessageToDevices(context, AppSingleton.getInstance().getPairedDeviceList(context), notification);
        }
    }

    @Override
    public void onError(VolleyError error) {
        Logger2.logLongError("Download icon failed", error.getMessage());
        NabuNotification notification = new NabuNotification();
        notification.type = NabuNotification.TYPE_LOCAL; // Failed
        // The map's "DEFAULT" entry is unboxed to int and then narrowed to a byte; a missing entry
        // would throw while unboxing.
        notification.iconResID = (byte) (int) NabuNotification.IconSet.getIconMap().get("DEFAULT");
        notification.priority = NabuNotification.PRIORITY_NORMAL; // Failed
        notification.clientId = clientId;
        notification.text1 = title;
        notification.text2 = NabuUtility.truncate(body);

        if (AppSingleton.getInstance().getPairedDeviceList(context) != null
                && AppSingleton.getInstance().getPairedDeviceList(context).size() > 0) {
            NabuUtility.showNotification(context, title, body);
            DeviceQueueSender.getInstance().sendMessageToDevices(context, AppSingleton.getInstance().getPairedDeviceList(context), notification);
        }
    }
}
