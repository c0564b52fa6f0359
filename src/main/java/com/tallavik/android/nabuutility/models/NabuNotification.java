/*
 * Represents one notification to send to a band; it is passed between Android components as a
 * Parcelable and ranked by priority. writeToParcel writes the fixed fields, then a length and the
 * optional icon bytes. The parcel constructor reads back the same sequence and turns a zero length
 * into a null icon. Equality depends only on the two texts and iconResID. IconSet maps icon key
 * names to band icon indexes.
 */
package com.tallavik.android.nabuutility.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class NabuNotification implements Parcelable, Comparable<NabuNotification> {
    /**
     * Codes stored in type; a new notification starts as TYPE_LOCAL.
     */
    public static final int TYPE_LOCAL = 999;
    public static final int TYPE_TPT   = 888;

    /**
     * Higher values rank first under compareTo: a phone call (555) sorts before TPT (444), which
     * sorts before normal (333).
     */
    public static final int PRIORITY_PHONE_CALL    = 555;
    public static final int PRIORITY_TPT    = 444;
    public static final int PRIORITY_NORMAL = 333;

    public long _id;
    /**
     * Stored and parcelled as one byte, so it holds only values from -128 to 127.
     */
    public byte iconResID;
    public int iconIndexID  = -1;
    /**
     * The texts default to a single space, not null. equals calls text1.equals and text2.equals,
     * so both must be non-null on the object equals is called on.
     */
    public String text1     = " ";
    public String text2     = " ";
    /**
     * Optional icon bytes; null means no icon and is parcelled as a zero length.
     */
    public byte[] icon1;
    public String clientId  = "";
    public String eTag      = "";
    public int type         = TYPE_LOCAL;
    public int priority     = PRIORITY_NORMAL;

    public NabuNotification(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(_id);
        out.writeByte(iconResID);
        out.writeInt(iconIndexID);
        out.writeString(text1);
        out.writeString(text2);
        out.writeString(clientId);
        out.writeString(eTag);
        out.writeInt(type);
        out.writeInt(priority);
        // The length goes before the bytes so the reader can allocate a matching array. A null
        // icon is written as length 0 with no bytes after it.
        if (icon1 != null) {
            out.writeInt(icon1.length);
        } else {
            out.writeInt(0);
        }
        if (icon1 != null) {
            out.writeByteArray(icon1);
        }

    }

    protected NabuNotification(final Parcel in) {
        _id       = in.readLong();
        iconResID = in.readByte();
        iconIndexID = in.readInt();
        text1     = in.readString();
        text2     = in.readString();
        clientId  = in.readString();
        eTag      = in.readString();
        type      = in.readInt();
        priority  = in.readInt();

        // Zero means no bytes follow, so icon1 is restored as null. Otherwise an array of exactly
        // that size is allocated, because readByteArray fills an existing array whose length must
        // match the one written.
        final int size = in.readInt();

        if (size == 0) {
            icon1 = null;
        } else {
            icon1 = new byte[size];
            in.readByteArray(icon1);
        }
    }

    public static final Creator<NabuNotification> CREATOR = new Creator<NabuNotification>() {
        @SuppressWarnings("UnusedDeclaration")
        public NabuNotification createFromParcel(final Parcel parcel) {
            return new NabuNotification(parcel);
        }

        @Override
        public NabuNotification[] newArray(final int size) {
            return new NabuNotification[size];
        }
    };

    @Override
    public boolean equals(Object otherNotification) {
        // Equal when both texts match exactly and iconResID is the same. _id, clientId, eTag,
        // type, priority and the icon bytes are ignored.
        return otherNotification instanceof NabuNotification ?
                    this.text1.equals(((NabuNotification)otherNotification).text1) &&
                            this.text2.equals(((NabuNotification)otherNotification).text2) &&
                                    this.iconResID == ((NabuNotification)otherNotification).iconResID : false;
    }

    @Override
    public int compareTo(final NabuNotification another) {
        // Returns the other's priority minus this one, which gives descending order. With this at
        // 333 and another at 555 the result is 222, so the phone call sorts first.
        return another.priority - this.priority;
    }

    @Override
    public String toString() {
        // Prints iconResID, both texts, type and priority separated by spaces; default texts show
        // up as single spaces.
        return	iconResID + " " +
                text1 + " " +
                text2 + " " +
                type + " " +
                priority;
    }

    // notification icon keys and their band icon indices
    public static class IconSet {
        public static final String RAZER_COMMS          = "RAZER_COMMS";
        public static final String REMAINDER            = "REMAINDER";
        public static final String EMAIL                = "EMAIL";
        public static final String SMS                  = "SMS";
        public static final String FACEBOOK             = "FACEBOOK";
        public static final String TWITTER              = "TWITTER";
        public static final String WHATS_APP            = "WHATS_APP";
        public static final String SKYPE                = "SKYPE";
        public static final String FOUR_SQUARE          = "FOUR_SQUARE";
        public static final String GOOGLE_MAPS          = "GOOGLE_MAPS";
        public static final String WECHAT               = "WECHAT";
        public static final String INSTAGRAM            = "INSTAGRAM";
        public static final String INCOMING_CALL        = "INCOMING_CALL";
        public static final String SHAKE_HANDS          = "SHAKE_HANDS";
        public static final String DEFAULT              = "DEFAULT";
        public static final String TEST_NOTIFICATION    = "TEST_NOTIFICATION";


        /**
         * Builds a fresh HashMap on every call, so a caller may change its copy freely. Each of
         * the sixteen name constants is a key, and get returns null for any other name.
         */
        public static HashMap<String, Integer> getIconMap() {
            HashMap<String, Integer> iconMap = new HashMap<String, Integer>();
            iconMap.put(DEFAULT                 , 17);
            iconMap.put(EMAIL                   , 1);
            iconMap.put(FACEBOOK                , 2);
            iconMap.put(FOUR_SQUARE             , 3);
            iconMap.put(GOOGLE_MAPS             , 4);
            iconMap.put(INCOMING_CALL           , 5);
            iconMap.put(INSTAGRAM               , 6);
            iconMap.put(RAZER_COMMS             , 7);
            iconMap.put(REMAINDER               , 8);
            iconMap.put(SHAKE_HANDS             , 9);
            iconMap.put(SKYPE                   , 10);
            iconMap.put(SMS                     , 11);
            iconMap.put(TWITTER                 , 12);
            iconMap.put(WECHAT                  , 13);
            iconMap.put(WHATS_APP               , 41);
            iconMap.put(TEST_NOTIFICATION       , 0);
            return iconMap;
        }
    }
}
