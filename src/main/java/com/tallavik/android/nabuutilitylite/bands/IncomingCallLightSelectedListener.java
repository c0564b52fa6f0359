/*
 * Commits the incoming call light chosen in the picker: it updates the row's image or off text,
 * stores the value in the shared settings, saves them and asks the callback to apply the
 * IncomingCall_LED setting.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.dialog.OnConfirmListener;

final class IncomingCallLightSelectedListener implements OnConfirmListener {
    final IncomingCallClickListener parent;

    /**
     * The array the dialog was built from, so a picked index resolves to the same resource that
     * was shown.
     */
    final int[] lightColors;

    IncomingCallLightSelectedListener(IncomingCallClickListener parent, int[] lightColors) {
        this.parent = parent;
        this.lightColors = lightColors;
    }

    @Override
    public final void onConfirm(int which) {
        // The last entry is the off string resource, never used as an image; picking it shows the
        // off text.
        if (which != (lightColors.length) - 1) {
            parent.fragment.incomingCallImage.setImageResource(lightColors[which]);
            parent.fragment.incomingCallOffText.setVisibility(View.GONE);
            parent.fragment.incomingCallImage.setVisibility(View.VISIBLE);
        } else {
            parent.fragment.incomingCallOffText.setVisibility(View.VISIBLE);
            parent.fragment.incomingCallImage.setVisibility(View.GONE);
        }
        // Index 0 to 2 stores 1 to 3 and index 3 stores 0.
        if (which == 2) {
            parent.fragment.settings.IncomingCallLight = 3;
        } else if (which == 1) {
            parent.fragment.settings.IncomingCallLight = 2;
        } else if (which == 0) {
            parent.fragment.settings.IncomingCallLight = 1;
        } else if (which == 3) {
            parent.fragment.settings.IncomingCallLight = 0;
        }
        NabuUtility.saveBandSettings(parent.fragment.getActivity(), parent.fragment.settings);
        parent.fragment.callback.applySettings(BandSettingsFactory.SettingType.IncomingCall_LED);
    }
}
