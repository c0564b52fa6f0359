// Stand-in for Google Play services' GCM client (com.google.android.gms.gcm.GoogleCloudMessaging),
// which is not served. A plain push stand-in: registration gives an id made from the sender id and
// the app's package; no push service stands behind it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;

    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getPackageName());
        }
        return instance;
    }

    /**
     * Type of a received push intent: its "message_type" extra, a plain message when it has none,
     * null when the intent is no push delivery.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** The registration id of this app for the given senders. */
    public String register(String... senderIds) throws IOException {
        // This stub never blocks or throws, and it returns the same id for the same package and
        // senders. GCM's register blocks on the network and can throw IOException.
        String input = packageName + ":" + String.join(",", senderIds);
        return UUID.nameUUIDFromBytes(input.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
