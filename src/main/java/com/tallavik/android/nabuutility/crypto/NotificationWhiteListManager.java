/*
 * Keeps a set of package names for notifications in memory and in AvroStorage. Saving first
 * updates the in-memory list, then clears the stored records of that type before writing, so
 * storage holds a single record. Loading returns the first stored record, or a freshly built list
 * when none exists. isWhiteListed reads storage on every call rather than the in-memory field, so
 * it sees only what was last saved.
 */
package com.tallavik.android.nabuutility.crypto;

import android.content.Context;

import com.tallavik.android.nabuutility.models.NotificationWhiteList;
import com.tallavik.android.nabuutility.storage.AvroStorage;

import java.util.ArrayList;
import java.util.Set;

/**
 * Manages the lifecycle of the notification whitelist, including saving to storage and maintaining in memory
 */
public final class NotificationWhiteListManager {
    private static NotificationWhiteListManager instance;

    public NotificationWhiteList whiteList;

    private NotificationWhiteListManager() {
        whiteList = new NotificationWhiteList();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized NotificationWhiteListManager getInstance() {
        if (instance == null) {
            instance = new NotificationWhiteListManager();
        }
        return instance;
    }

    public final void saveWhiteList(Context context, Set<String> whiteList) {
        this.whiteList.setList(whiteList);
        AvroStorage storage = AvroStorage.getInstance(context);
        // Clearing before saving keeps the new list as element 0, which loadWhiteList reads back.
        storage.reset(new NotificationWhiteList());
        storage.save(this.whiteList);
    }

    public static NotificationWhiteList loadWhiteList(Context context) {
        AvroStorage avroStorage = AvroStorage.getInstance(context);
        ArrayList<NotificationWhiteList> lists = avroStorage.load(new NotificationWhiteList());
        NotificationWhiteList list = new NotificationWhiteList();
        // Only the first stored record is used; any others are ignored.
        if (lists.size() > 0) {
            list = lists.get(0);
        }
        return list;
    }

    public static boolean isWhiteListed(Context context, String packageName) {
        NotificationWhiteList list = loadWhiteList(context);
        Set<String> whiteList = list.toSet();
        return whiteList.contains(packageName);
    }
}
