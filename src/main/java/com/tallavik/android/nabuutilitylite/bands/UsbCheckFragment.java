/*
 * Shows two buttons that forward to the host's UsbCheckListener, which is held from onAttach to
 * onDetach. Clicks that come after detach do nothing.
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
 * Asks the user to put the band on a powered USB port before the firmware is installed. The host
 * activity must implement UsbCheckListener, because onAttach casts it.
 */
public final class UsbCheckFragment extends Fragment {
    Button checkButton;
    Button backButton;
    UsbCheckListener listener;

    public UsbCheckFragment() {
    }

    @Override
    public final void onAttach(Activity activity) {
        // Cast before super.onAttach; an activity without UsbCheckListener throws
        // ClassCastException here.
        listener = (UsbCheckListener) activity;
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.f_usb_check, container, false);
        checkButton = (Button) fragView.findViewById(R.id.btnCheck);
        backButton = (Button) fragView.findViewById(R.id.btnBack);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Asks the host to check USB power; the result is handled by the host, not by this
                // fragment.
                if (listener != null)
                    listener.checkUsbPowerStatus();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Back returns to the first panel through the host, not through the back stack.
                if (listener != null)
                    listener.showFirstPanel();
            }
        });
        return fragView;
    }
}
