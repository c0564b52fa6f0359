/*
 * Keeps process-wide app state behind one lazily created instance: the selected device id, the
 * paired and available device lists, sets of connected and live-data device addresses, a battery
 * map and the third-party app icon map. The paired list is read from AvroStorage whenever it is
 * null or empty. The current device is found by matching the cached current id against each paired
 * entry's mDeviceId. The current id is read from NabuUtility on first use and written back through
 * it on every set, while paired-list changes reach storage through a reset of Device storage
 * followed by saveAll.
 */
package com.tallavik.android.nabuutility.models;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.db.Fitness;
import com.tallavik.android.nabuutility.models.db.InvalidFitness;
import com.tallavik.android.nabuutility.storage.AvroStorage;
import com.tallavik.android.nabuutility.storage.FitnessStore;
import com.tallavik.android.nabuutility.storage.InvalidFitnessStore;
import com.tallavik.synapsesdk.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppSingleton {
    /**
     * Cache of the selected device id; while it is empty, getCurrentDeviceId asks NabuUtility
     * again.
     */
    private String currentDeviceID = "";
    private boolean hasAvatarChanged = false;

    /**
     * The single shared instance, created by getInstance; setCurrentDeviceID writes through it.
     */
    private static AppSingleton app;
    public UserData sdkUserData;
    public boolean isEmulatorMode = false;
    public boolean isOffLineMode = false;
    private List<Device> availableDeviceList;
    /**
     * Paired devices loaded from AvroStorage; an empty list counts as not loaded and triggers a
     * reload in getPairedDeviceList.
     */
    private List<Device> PairedDeviceList;
    /**
     * Addresses of connected devices; FeedbackBand checks a device's mAddress against this set.
     */
    private HashSet<String> connectedDeviceHashSet;
    /**
     * Null until getThirdPartyAppIcons first loads it from NabuUtility.
     */
    private HashMap<String, Set<ThirdPartyAppIcon>> thirdPartyAppIconList;
    private HashMap<String, String> batteryMap;

    public void setAvatarChanged(boolean hasAvatarChanged) {
        this.hasAvatarChanged = hasAvatarChanged;
    }

    private HashSet<String> liveDataHashSet;

    public boolean hasAvatarChanged() {
        return hasAvatarChanged;
    }

    /**
     * Builds empty collections for everything except the icon map, which stays null so that its
     * first read loads from NabuUtility.
     */
    public AppSingleton() {
        thirdPartyAppIconList = null;
        batteryMap = new HashMap<String, String>();
        availableDeviceList = new ArrayList<Device>(2);
        PairedDeviceList = new ArrayList<Device>(2);
        connectedDeviceHashSet = new HashSet<String>();
        liveDataHashSet = new HashSet<String>();
    }

    /**
     * Calls getCurrentDeviceId first so currentDeviceID is filled before the loop compares against
     * the field. Entries with an empty mDeviceId are logged and skipped. Returns null when no id
     * is set or none matches. Example: with id "A" and paired ids "" then "A", it logs once and
     * returns the second entry.
     */
    public Device getCurrentDevice(Context context) {
        if (!TextUtils.isEmpty(getCurrentDeviceId(context))) {
            for (Device pairedItem : getPairedDeviceList(context)) {
                if (TextUtils.isEmpty(pairedItem.mDeviceId)) {
                    Logger2.logLongError("Error", "Device ID is null from paired device list");
                    continue;
                }
                if (pairedItem.mDeviceId.equals(currentDeviceID)) {
                    return pairedItem;
                }
            }
        }
        return null;
    }

    /**
     * Same search as getCurrentDevice, reporting only whether a match exists; check it before the
     * setters below that dereference the current device.
     */
    public boolean haveCurrentDevice(Context context) {
        if (!TextUtils.isEmpty(getCurrentDeviceId(context))) {
            for (Device pairedItem : getPairedDeviceList(context)) {
                if (TextUtils.isEmpty(pairedItem.mDeviceId)) {
                    Logger2.logLongError("Error", "Device ID is null from paired device list");
                    continue;
                }
                if (pairedItem.mDeviceId.equals(currentDeviceID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Persists whatever getCurrentDevice returns through AvroStorage; call it after the in-memory
     * setters below to keep their changes.
     */
    public void saveCurrentDevice(Context context){
        AvroStorage.getInstance(context).save(AppSingleton.getInstance().getCurrentDevice(context));
    }

    /**
     * Returns "" when there is no current device or its address fails
     * NabuUtility.isValidBluetoothAddress, so callers test for empty rather than null.
     */
    public String getCurrentDeviceMacAddress(Context context) {

        Device currentDevice = getCurrentDevice(context);
        if (currentDevice != null && NabuUtility.isValidBluetoothAddress(currentDevice.mAddress)) {
            return currentDevice.mAddress;
        }
        return "";
    }

    /**
     * Like the address getter, this needs a current device with a valid address, and it also
     * returns "" for an empty name; the next four getters follow the same pattern for their own
     * fields.
     */
    public String getCurrentDeviceName(Context context) {

        Device currentDevice = getCurrentDevice(context);
        if (currentDevice != null && NabuUtility.isValidBluetoothAddress(currentDevice.mAddress)
                && !TextUtils.isEmpty(currentDevice.name)) {
            return currentDevice.name;
        }
        return "";
    }

    public String getCurrentDeviceFWVersion(Context context) {
        Device currentDevice = getCurrentDevice(context);
        if (currentDevice != null && NabuUtility.isValidBluetoothAddress(currentDevice.mAddress)
                && !TextUtils.isEmpty(currentDevice.mFirmwareVersion)) {
            return currentDevice.mFirmwareVersion;
        }
        return "";
    }


    public String getCurrentDeviceSerialNumber(Context context) {

        Device currentDevice = getCurrentDevice(context);
        if (currentDevice != null && NabuUtility.isValidBluetoothAddress(currentDevice.mAddress)
                && !TextUtils.isEmpty(currentDevice.mSerialNumber)) {
            return currentDevice.mSerialNumber;
        }
        return "";
    }

    public String getCurrentDeviceModelNumber(Context context) {

        Device currentDevice = getCurrentDevice(context);
        if (currentDevice != null && NabuUtility.isValidBluetoothAddress(currentDevice.mAddress)
                && !TextUtils.isEmpty(currentDevice.mModelNumber)) {
            return currentDevice.mModelNumber;
        }
        return "";
    }

    public String getCurrentDeviceHWVersion(Context context) {

        Device currentDevice = getCurrentDevice(context);
        if (currentDevice != null && NabuUtility.isValidBluetoothAddress(currentDevice.mAddress)
                && !TextUtils.isEmpty(currentDevice.mHardwareVersion)) {
            return currentDevice.mHardwareVersion;
        }
        return "";
    }

    /**
     * Reads from NabuUtility only while the cache is empty, so a stored empty id is read again on
     * every call.
     */
    public String getCurrentDeviceId(Context context) {
        if (TextUtils.isEmpty(currentDeviceID)) {
            currentDeviceID = NabuUtility.getCurrentDevice(context);
        }
        return currentDeviceID;
    }

    /**
     * Updates the in-memory id and persists it through NabuUtility, so a fresh instance reads it
     * back in getCurrentDeviceId.
     */
    public void setCurrentDeviceID(Context context, String deviceID) {
        app.currentDeviceID = deviceID;
        NabuUtility.setCurrentDevice(context, deviceID);
    }

    /**
     * Creation happens inside a lock on the class, so concurrent first calls share one instance.
     */
    public static AppSingleton getInstance() {
        synchronized (AppSingleton.class) {
            if (app == null) {
                app = new AppSingleton();
            }
        }
        return app;
    }

    /**
     * Returns the live list, so callers that modify it change the shared state.
     */
    public List<Device> getAvailableDeviceList() {
        return availableDeviceList;
    }

    public void setAvailableDeviceList(List<Device> availableDeviceList) {
        this.availableDeviceList = availableDeviceList;
    }

    /**
     * Reloads from storage when the list is null or empty, so with nothing paired every call reads
     * storage again. The returned list is the shared one, not a copy.
     */
    public List<Device> getPairedDeviceList(Context context) {
        if (PairedDeviceList == null || PairedDeviceList.size() == 0) {
            loadPairedDevices(context);
        }
        return PairedDeviceList;
    }

    /**
     * Stores the given list reference as the paired list without copying it.
     */
    public void setPairedDeviceList(List<Device> availableDeviceList) {
        this.PairedDeviceList = availableDeviceList;
    }

    /**
     * Returns the live set; callers add and remove device addresses on it directly.
     */
    public HashSet<String> getConnectedDevice() {
        if (connectedDeviceHashSet == null) {
            connectedDeviceHashSet = new HashSet<String>();
        }
        return connectedDeviceHashSet;
    }

    public HashSet<String> getLiveDataDevices() {
        if (liveDataHashSet == null) {
            liveDataHashSet = new HashSet<String>();
        }
        return liveDataHashSet;
    }

    public HashMap<String, Set<ThirdPartyAppIcon>> getThirdPartyAppIcons(Context context) {

        if (thirdPartyAppIconList == null) {
            thirdPartyAppIconList = NabuUtility.loadThirdPartyIcons(context);
        }
        return thirdPartyAppIconList;
    }

    /**
     * Replaces the cached map and persists it, so getThirdPartyAppIcons returns this map without
     * reloading.
     */
    public void setThirdPartyAppIcons(Context mContext,
                                      HashMap<String, Set<ThirdPartyAppIcon>> thirdPartyAppIcons) {

        this.thirdPartyAppIconList = thirdPartyAppIcons;
        NabuUtility.saveThirdPartyIcons(mContext, thirdPartyAppIconList);

    }

    /**
     * getPairedDeviceList may reload from storage before the removal. Every entry whose mAddress
     * equals the given one exactly is removed through the iterator, which allows removal during
     * the loop. The first remaining device then becomes current, or the id is cleared when none
     * remain. Device storage is then reset and rewritten with the remaining list. Example: with X
     * and Y paired, removing X makes Y's mDeviceId current.
     */
    public void removeDevice(Context context, Device device) {
        if (getPairedDeviceList(context) != null) {
            Logger2.logLongError("Removing Device from Paired List",
                    NabuUtility.concatToString(new Object[]{device.toString(), " "}));
            // loop through paired device list to remove the device that is same
            // as passed in device.
            Iterator<Device> iterator = PairedDeviceList.iterator();
            while (iterator.hasNext()) {
                Device d = iterator.next();
                if (d.mAddress.equals(device.mAddress)) {
                    iterator.remove();
                }
            }
            if (PairedDeviceList.size() > 0) {
                setCurrentDeviceID(context, PairedDeviceList.get(0).mDeviceId);
            } else {
                setCurrentDeviceID(context, "");
            }

            AvroStorage.getInstance(context).reset(new Device());
            AvroStorage.getInstance(context).saveAll(PairedDeviceList);
        }
    }

    @Override
    public String toString() {
        return "AppSingleton [  availableDeviceList=" + availableDeviceList
                + ", PairedDeviceList=" + PairedDeviceList + "]";
    }

    /**
     * Recreates the map if it is null and returns the live map.
     */
    public HashMap<String, String> getBatteryMap() {

        if (batteryMap == null) {
            batteryMap = new HashMap<String, String>();
        }
        return batteryMap;

    }

    /**
     * Reloads the paired list from storage first, replacing any unsaved in-memory list. The probe
     * Device carries only the address, and Device.equals matches on address ignoring case, so
     * contains and indexOf find the stored entry. Returns "" when no entry matches, when its id is
     * empty, or when an exception is thrown.
     */
    public String getDeviceId(Context mContext, String address) {
        try {
            Device device = new Device();
            device.mAddress = address;
            loadPairedDevices(mContext);
            if (getInstance().getPairedDeviceList(mContext).contains(device)) {
                Device device1 = getInstance().getPairedDeviceList(mContext).get(
                        getInstance().getPairedDeviceList(mContext).indexOf(device));
                if (!TextUtils.isEmpty(device1.mDeviceId)) {
                    return device1.mDeviceId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the first paired entry whose id matches by TextUtils.equals, which is
     * case-sensitive, giving its serial number as stored even if empty. Returns "" when none match
     * or on an exception. The next three lookups work the same way on their own fields.
     */
    public String getSerialNumberByDeviceID(Context mContext, String deviceID) {
        try {
            for (Device d : getInstance().getPairedDeviceList(mContext)) {
                if (TextUtils.equals(d.mDeviceId, deviceID)) {
                    return d.mSerialNumber;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getModelByDeviceID(Context mContext, String deviceID) {
        try {
            for (Device d : getInstance().getPairedDeviceList(mContext)) {
                if (TextUtils.equals(d.mDeviceId, deviceID)) {
                    return d.mModelNumber;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Matches the address exactly, unlike getDeviceId and getDeviceName, which ignore case through
     * Device.equals.
     */
    public String getModelByAddress(Context mContext, String address) {
        try {
            for (Device d : getInstance().getPairedDeviceList(mContext)) {
                if (TextUtils.equals(d.mAddress, address)) {
                    return d.mModelNumber;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAddressByDeviceID(Context mContext, String deviceID) {
        try {
            for (Device d : getInstance().getPairedDeviceList(mContext)) {
                if (TextUtils.equals(d.mDeviceId, deviceID)) {
                    return d.mAddress;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same reload and probe lookup as getDeviceId, returning the name instead, or "" when the name
     * is empty.
     */
    public String getDeviceName(Context mContext, String address) {
        try {
            Device device = new Device();
            device.mAddress = address;
            loadPairedDevices(mContext);
            if (getInstance().getPairedDeviceList(mContext).contains(device)) {
                Device device1 = getInstance().getPairedDeviceList(mContext).get(
                        getInstance().getPairedDeviceList(mContext).indexOf(device));
                if (!TextUtils.isEmpty(device1.name)) {
                    return device1.name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Changes only the in-memory current device. It requires haveCurrentDevice to be true, since
     * getCurrentDevice can return null. Call saveCurrentDevice to persist the change.
     */
    public void setCurrentDeviceFWVersion(Context context, String fwVersion) {
        getCurrentDevice(context).mFirmwareVersion = fwVersion;
    }

    public void setCurrentDeviceName(Context context, String deviceName) {
        getCurrentDevice(context).name = deviceName;
    }

    /**
     * AvroStorage.load is given a fresh Device, and its returned list replaces the paired list on
     * the shared instance; the loaded size is logged.
     */
    public void loadPairedDevices(Context context) {
        Device device = new Device();
        List<Device> devices = AvroStorage.getInstance(context).load(device);
        Logger2.logErrorCode("loadPairedDevices", devices.size());
        getInstance().setPairedDeviceList(devices);
    }

    /**
     * Resets Device storage, then writes the whole paired list with saveAll, the same
     * reset-then-saveAll pair that removeDevice uses.
     */
    public void savePairedDevices(Context context) {
        AvroStorage storage = AvroStorage.getInstance(context);
        Device device = new Device();
        storage.reset(device);

        List<Device> devices = getInstance().getPairedDeviceList(context);
        Logger2.logErrorCode("savePairedDevices", devices.size());
        storage.saveAll(devices);
    }

    /**
     * Resets Device storage and deletes every row of the Fitness and InvalidFitness tables, since
     * a null where clause means all rows. Each delete has its own try, so a SQLException on the
     * first does not skip the second. The in-memory paired list and current id are left unchanged.
     */
    public void deleteAll(Context context) {

        AvroStorage storage = AvroStorage.getInstance(context);
        Device device = new Device();
        storage.reset(device);

        FitnessStore fitnessStore = FitnessStore.getInstance(context);
        try {
            fitnessStore.database.delete(nl.qbusict.cupboard.CupboardFactory.cupboard().getTable(Fitness.class), null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        InvalidFitnessStore invalidFitnessStore = InvalidFitnessStore
                .getInstance(context);
        try {
            invalidFitnessStore.database.delete(nl.qbusict.cupboard.CupboardFactory.cupboard().getTable(InvalidFitness.class), null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
