/*
 * Base record for a Bluetooth LE band, holding connection and authentication state codes, identity
 * and version strings, and a timestamp used for a five-second timeout check. toString turns the
 * int codes into their constant names through the two lookup methods.
 */
package com.tallavik.android.nabuutility.models;

public class BLEDevice {
    /**
     * Connection state codes. The auth codes below reuse the same int values, so a value must be
     * read with the matching lookup.
     */
    public static final int STATE_CONNECTED = 0;
    public static final int STATE_CONNECTED_SERVICE_READY = 1;
    public static final int STATE_DISCONNECTED = 2;

    public static final int AUTH_STATE_NOT_COMPLETED = 0;
    public static final int AUTH_STATE_DEFAULT_COMPLETED = 1;
    public static final int AUTH_STATE_USER_KEY_UPDATED = 2;
    public static final int AUTH_STATE_USER_KEY_COMPLETED = 3;

    /**
     * A new instance starts disconnected, with no authentication done.
     */
    public int mConnectionState = STATE_DISCONNECTED;
    public int mAuthState = AUTH_STATE_NOT_COMPLETED;

    /**
     * -1 means no timing is in progress; setLastUpdated starts one and resetLastUpdated clears it.
     */
    public long mLastUpdated = -1;

    /**
     * Identity and version strings default to empty, which AppSingleton's getters treat as
     * unknown.
     */
    public String mAddress = "";
    public String mDeviceId = "";
    public String mSerialNumber = "";

    public String mFirmwareVersion = "";

    public String mHardwareVersion = "";

    public String mSKU = "";

    public String mModelNumber = "";

    public void resetLastUpdated() {
        mLastUpdated = -1;
    }

    public void setLastUpdated() {
        mLastUpdated = System.currentTimeMillis();
    }

    /**
     * True only once a timing is running and more than 5000 ms have passed. If timing starts at t,
     * this is false at t+5000 and true at t+5001.
     */
    public boolean isProcessTimeOut() {
        final int THRESHOLD = 5000;
        return (mLastUpdated != -1) && (System.currentTimeMillis() - mLastUpdated > THRESHOLD);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("address:").append(mAddress);
        sb.append("\n");
        sb.append("connectionState:").append(getConnectionState(mConnectionState));
        sb.append("\n");
        sb.append("authState:").append(getAuthState(mAuthState));
        sb.append("\n");
        sb.append("deviceId:").append(mDeviceId);
        sb.append("\n");
        sb.append("sku:").append(mSKU);
        sb.append("\n");
        sb.append("serialNumber:").append(mSerialNumber);
        sb.append("\n");
        sb.append("firmwareVersion:").append(mFirmwareVersion);
        sb.append("\n");
        sb.append("hardwareVersion:").append(mHardwareVersion);
        sb.append("\n");
        sb.append("modelNumber:").append(mModelNumber);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Maps a connection code to its constant name; unknown codes give "".
     */
    public String getConnectionState(int state) {
        String result = "";
        switch (state) {
            case STATE_CONNECTED:
                result = "STATE_CONNECTED";
                break;
            case STATE_CONNECTED_SERVICE_READY:
                result = "STATE_CONNECTED_SERVICE_READY";
                break;
            case STATE_DISCONNECTED:
                result = "STATE_DISCONNECTED";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Same mapping for auth codes; unknown codes give "".
     */
    public String getAuthState(int state) {
        String result = "";
        switch (state) {
            case AUTH_STATE_NOT_COMPLETED:
                result = "AUTH_STATE_NOT_COMPLETED";
                break;
            case AUTH_STATE_DEFAULT_COMPLETED:
                result = "AUTH_STATE_DEFAULT_COMPLETED";
                break;
            case AUTH_STATE_USER_KEY_UPDATED:
                result = "AUTH_STATE_USER_KEY_UPDATED";
                break;
            case AUTH_STATE_USER_KEY_COMPLETED:
                result = "AUTH_STATE_USER_KEY_COMPLETED";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }
}
