/*
 * Lazily created singleton that keeps the replyTo Messenger of the last message passed to
 * saveMessage, so a later reply can be sent to it. removeMessage clears the stored Messenger.
 */
package com.tallavik.android.nabuutility.models;

import android.os.Message;
import android.os.Messenger;

public class MessengerHelper {
    private static MessengerHelper instance = null;
    Messenger message;

    private MessengerHelper() {
    }

    public synchronized static MessengerHelper getHelper() {
        if (instance == null) {
            instance = new MessengerHelper();
        }
        return instance;
    }

    /**
     * Keeps only replyTo, which is null when the message had none.
     */
    public void saveMessage(Message message) {
        this.message = message.replyTo;
    }

    public Messenger getMessage() {
        return message;
    }

    public void removeMessage() {
        this.message = null;
    }
}
