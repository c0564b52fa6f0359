/*
 * Applies a confirmed band rename everywhere the name is kept: the current device in AppSingleton,
 * the band settings, the activity title, the matching paired-device entry, the band itself over
 * BLE and the uploaded settings. It then sets a preference flag. Every step after the first reads
 * the name back from AppSingleton instead of using the raw input, so whatever setCurrentDeviceName
 * stores is what spreads.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.xml.models.BandSettings;

import java.util.List;

final class RenameConfirmListener implements DialogInterface.OnClickListener
{
    final RenameClickListener outer;
    final EditText input;

    RenameConfirmListener(RenameClickListener outer, EditText input)
    {
        this.outer = outer;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        // The text is used as entered, including empty text; the only limit is the dialog's
        // 20-character filter.
        String value = input.getText().toString();
        AppSingleton.getInstance().setCurrentDeviceName(outer.outer.getActivity(), value);

        // The settings are loaded, changed and saved as a whole, so the other band settings keep
        // their stored values.
        BandSettings bandSettings = NabuUtility.loadBandSettings(outer.outer.getActivity());
        bandSettings.BandName = AppSingleton.getInstance().getCurrentDeviceName(outer.outer.getActivity());

        NabuUtility.saveBandSettings(outer.outer.getActivity(), bandSettings);

        outer.outer.getActivity().setTitle(AppSingleton.getInstance().getCurrentDeviceName(outer.outer.getActivity()));

        List<Device> deviceList = AppSingleton.getInstance().getPairedDeviceList(outer.outer.getActivity());

        // Only the first paired device equal to the current device is renamed, and the list is
        // then saved once. If nothing matches, nothing is saved here.
        for (final Device d : deviceList)
        {
            if (d.equals(AppSingleton.getInstance().getCurrentDevice(outer.outer.getActivity())))
            {
                d.name = AppSingleton.getInstance().getCurrentDeviceName(outer.outer.getActivity());
                AppSingleton.getInstance().savePairedDevices(outer.outer.getActivity());
                break;
            }
        }

        // The band shows the new name too.
        DeviceQueueSender.startBleEventService(outer.outer.getActivity(), "EXTRA_DEVICE_QUEUE_ITEM",
                QueueGenerator.getInstance().getDeviceQueueForWriteBandName(outer.outer.getActivity(), outer.outer.device.mAddress, bandSettings.BandName));

        // Uploads the settings for the detail fragment's device id.
        NabuUtility.uploadSettings(outer.outer.getActivity(), outer.outer.device.mDeviceId);

        // Sets a persistent flag recording that the name changed; nothing here clears it.
        NabuPrefs.putBoolean(outer.outer.getActivity(), "DEVICE_NAME_CHANGED", true);
    }
}
