/*
 * Keeps the host activity as a SetupNavigator from onAttach to onDetach and only asks it for the
 * scan step when start is tapped. The host must implement SetupNavigator, or attaching fails with
 * a ClassCastException.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tallavik.android.nabuutilitylite.R;

/**
 * First setup step: asks the user to have the band at hand, then starts the scan step. Its
 * arguments are the setup activity's intent extras.
 */
public final class DeviceScanFragment extends Fragment
{
    SetupNavigator navigator;
    Button startButton;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        navigator = (SetupNavigator) activity;
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        // Cleared so a click after detach does nothing instead of reaching an activity that is
        // gone.
        navigator = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.f_device_scan, container, false);
        startButton = (Button) v.findViewById(R.id.btnStart);
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (navigator != null)
                    navigator.showScanStep();
            }
        });
        return v;
    }
}
