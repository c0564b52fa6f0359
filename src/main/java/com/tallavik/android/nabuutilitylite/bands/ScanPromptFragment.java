/*
 * Prompts the user to turn Bluetooth on during setup, with SetupNavigator, taken from the host in
 * onAttach, moving between steps. On first creation it shows the Bluetooth-off dialog. One choice
 * sends the system enable request, whose result pops this prompt and shows the scan step; the
 * other goes back. The Scan and Back buttons stay available after either choice.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tallavik.android.nabuutility.crypto.DialogHelper;
import com.tallavik.android.nabuutilitylite.R;

/**
 * Shown by the scan step while Bluetooth is off: asks to turn it on, then scans; or goes back.
 */
public final class ScanPromptFragment extends Fragment
{
    /**
     * Lets onActivityResult recognise the answer to the enable request.
     */
    static final int REQUEST_ENABLE_BT = 200;

    SetupNavigator navigator;
    Button scanButton;
    Button backButton;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement SetupNavigator.
        navigator = (SetupNavigator) activity;
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        navigator = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.f_scan_prompt, container, false);
        scanButton = (Button) v.findViewById(R.id.btnStart);
        backButton = (Button) v.findViewById(R.id.btnBack);
        // The scan step checks Bluetooth again: still off, the prompt comes back.
        scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (navigator != null)
                    navigator.showScanStep();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (navigator != null)
                    navigator.popFragment();
            }
        });
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Only on first creation, so a fragment recreated from saved state does not show the
        // dialog again.
        if (savedInstanceState == null)
        {
            // Of the two listeners passed, the first starts the enable request and the second goes
            // back one step.
            DialogHelper.showBluetoothOffDialog(getActivity(), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The system asks the user to turn Bluetooth on; the answer comes back in
                    // onActivityResult.
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                }
            }, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (navigator != null)
                        navigator.popFragment();
                }
            });
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A declined request changes nothing here, leaving the prompt with its Scan and Back
        // buttons.
        super.onActivityResult(requestCode, resultCode, data);
        // With Bluetooth on, the prompt leaves the back stack and the scan step shows pairing.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK && navigator != null)
        {
            // Pops before showing, so the scan step replaces the prompt instead of stacking on it.
            navigator.popFragment();
            navigator.showScanStep();
        }
    }
}
