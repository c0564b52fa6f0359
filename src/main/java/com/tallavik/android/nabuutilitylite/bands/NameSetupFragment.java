/*
 * Handles the band-naming step of setup. It loads the band settings stored for the current device
 * and proposes a default band name if none is set. It also pre-fills the first and last name from
 * the cached user data. Next saves the band name to both the device and the settings, copies the
 * names into the cached user data and calls the host's onNameSaved. If no settings exist for the
 * device, the host activity is finished instead.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutilitylite.R;

public final class NameSetupFragment extends Fragment
{

    /**
     * Loaded per current device in onActivityCreated and written back on Next.
     */
    BandSettings settings;
    NameSetupListener listener;
    Button nextButton;

    EditText bandNameField;
    EditText firstNameField;
    EditText lastNameField;

    @Override
    public final void onAttach(Activity activity)
    {
        // Throws ClassCastException if the host activity does not implement NameSetupListener.
        listener = (NameSetupListener) activity;
        super.onAttach(activity);
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.f_personal_data1, container, false);
        nextButton = (Button)v.findViewById(R.id.btnNext);
        bandNameField = (EditText)v.findViewById(R.id.etBandName);

        firstNameField = (EditText)v.findViewById(R.id.etFirstName);
        lastNameField = (EditText)v.findViewById(R.id.etLastName);
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        settings = NabuUtility.loadBandSettingsForDevice(getActivity(), AppSingleton.getInstance().getCurrentDeviceId(getActivity()));
        // With no settings, the activity is finished and the Next button is never wired.
        if (settings == null)
        {
            Logger2.logError("Settings is null");
            getActivity().finish();
            super.onActivityCreated(savedInstanceState);
        }
        else
        {
            // The default name is the fixed prefix plus the serial's last four characters: a
            // serial "ABC123456" gives the prefix followed by "3456". Serials that are empty or
            // four characters or shorter get the prefix alone.
            if (TextUtils.isEmpty(settings.BandName))
            {
                String serialNumber = AppSingleton.getInstance().getCurrentDeviceSerialNumber(getActivity());
                if (TextUtils.isEmpty(serialNumber) || serialNumber.length() <= 4)
                {
                    settings.BandName = "NabuX";
                }
                else
                {
                    settings.BandName = "NabuX" + serialNumber.substring(serialNumber.length() - 4);
                }
            }
            bandNameField.setText(settings.BandName);
            nextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    // The keyboard is hidden before any checks, so it closes even when the save is
                    // abandoned below.
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(bandNameField.getWindowToken(), 0);
                    if (getActivity() != null)
                    {
                        final AppSingleton appSingleton = AppSingleton.getInstance();
                        // With no current device, nothing is saved and the host is not notified.
                        if (!appSingleton.haveCurrentDevice(getActivity()))
                        {
                            Logger2.logLongError("onNext", "Current Device is null");
                            return;
                        }
                        // A blank or whitespace-only name is replaced with a single space, so a
                        // name is never saved as an empty string.
                        if (TextUtils.isEmpty(firstNameField.getText().toString().trim()))
                        {
                            firstNameField.setText(" ");
                        }
                        if (TextUtils.isEmpty(lastNameField.getText().toString().trim()))
                        {
                            lastNameField.setText(" ");
                        }

                        // The names are copied only when cached user data exists; the band name
                        // below is saved either way.
                        if (appSingleton.sdkUserData != null)
                        {
                            appSingleton.sdkUserData.SetFirstName(firstNameField.getText().toString());
                            appSingleton.sdkUserData.SetLastName(lastNameField.getText().toString());
                        }
                        // The device name and the stored settings get the same text, and the
                        // settings are persisted before the host is notified.
                        appSingleton.setCurrentDeviceName(getActivity(), bandNameField.getText().toString());
                        settings.BandName = bandNameField.getText().toString();
                        NabuUtility.saveBandSettings(getActivity(), settings);
                        listener.onNameSaved();
                    }
                }
            });
            // Any exception, including one caused by missing cached user data, leaves the name
            // fields as they were.
            try
            {
                firstNameField.setText(AppSingleton.getInstance().sdkUserData.GetFirstName());
                lastNameField.setText(AppSingleton.getInstance().sdkUserData.GetLastName());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // On the success path the super call happens after the views are filled.
            super.onActivityCreated(savedInstanceState);
        }
    }
}
