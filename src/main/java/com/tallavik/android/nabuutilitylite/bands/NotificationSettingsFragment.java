/*
 * Shows and edits the band's notification settings: do-not-disturb, vibration, brightness and the
 * alarm, incoming call and notification lights. It loads BandSettings through NabuUtility, renders
 * them into its views and attaches one listener per row; those listeners read and change the
 * shared settings field, save through NabuUtility and report to the hosting activity through
 * NotificationSettingsCallback. refreshState reloads stored settings on resume and enables the DND
 * switch and test row only while the current device is connected. Views must be looked up in
 * onCreateView before onActivityCreated wires them.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutilitylite.R;

@SuppressWarnings("deprecation")
public class NotificationSettingsFragment extends Fragment {
    // The DND switch listener only reacts while this flag is true
    boolean suppressSwitchEvents = true;
    boolean dndOn;
    RelativeLayout dndLayout, vibrationLayout, filterLayout, incomingCallLayout, alarmsLayout, notificationLayout, brightnessLayout, sendTestLayout;
    TextView dndStatus, dndLabel, vibrationStatus, notificationOffText, incomingCallOffText, alarmOffText, brightnessStatus, textNotification,textNotificationSub;
    Switch dndSwitch;
    ImageView notificationImage, alarmImage, incomingCallImage;
    /**
     * Set in onAttach and cleared in onDetach, so it is only available while the fragment is
     * attached.
     */
    NotificationSettingsCallback callback;
    String[] vibrationLabels, brightnessLabels, speedLabels, testModeLabels;
    /**
     * Drawable ids for red, green and blue followed by the off string id; stored light values 1 to
     * 3 index it as value - 1.
     */
    int[] lightColors;
    /**
     * The one settings object every listener reads and edits through this fragment; refreshState
     * may replace it, and listeners see the new one because they hold the fragment, not the
     * settings.
     */
    BandSettings settings;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the activity does not implement
        // NotificationSettingsCallback.
        callback = (NotificationSettingsCallback) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Reloads settings each time the fragment returns to the foreground, picking up whatever
        // was last saved.
        refreshState();
        super.onResume();
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        speedLabels = new String[]{getString(R.string.fast), getString(R.string.normal), getString(R.string.slow)};
        testModeLabels = new String[]{getString(R.string.press_button), getString(R.string.shake_band)};
        // lightColors must exist before onActivityCreated indexes it to render the light rows.
        lightColors = new int[]{R.drawable.dot_red_2x, R.drawable.dot_green_2x, R.drawable.dot_blue_2x, R.string.off};

        // Inflated without attaching to the container, since the fragment framework adds the
        // returned view itself.
        View root = inflater.inflate(R.layout.f_notification, container, false);
        // Every view field used later is looked up here, so onActivityCreated and refreshState
        // depend on this having run.
        dndLayout = (RelativeLayout) root.findViewById(R.id.rlDND);
        filterLayout = (RelativeLayout) root.findViewById(R.id.rlFilterNotification);
        dndLabel = (TextView) root.findViewById(R.id.tvDND);
        alarmsLayout = (RelativeLayout) root.findViewById(R.id.rlAlarms);
        incomingCallLayout = (RelativeLayout) root.findViewById(R.id.rlIncomingCall);
        notificationLayout = (RelativeLayout) root.findViewById(R.id.rlNotification);
        dndStatus = (TextView) root.findViewById(R.id.tvDND_status);
        dndSwitch = (Switch) root.findViewById(R.id.swDND);
        vibrationStatus = (TextView) root.findViewById(R.id.tvVibrationStatus);
        vibrationLayout = (RelativeLayout) root.findViewById(R.id.rlVibration);
        alarmOffText = (TextView) root.findViewById(R.id.tvAlarmOFF);
        incomingCallOffText = (TextView) root.findViewById(R.id.tvIncomingCallsOFF);
        notificationOffText = (TextView) root.findViewById(R.id.tvNotificationOFF);
        notificationImage = (ImageView) root.findViewById(R.id.imgNotification);
        alarmImage = (ImageView) root.findViewById(R.id.imgAlarm);
        incomingCallImage = (ImageView) root.findViewById(R.id.imgIncomingCalls);
        brightnessStatus = (TextView) root.findViewById(R.id.tvBrightnessStatus);
        brightnessLayout = (RelativeLayout) root.findViewById(R.id.rlBrightness);
        sendTestLayout = (RelativeLayout) root.findViewById(R.id.rlSendTestNotification);
        textNotification = (TextView)root.findViewById(R.id.tvTextNotification);
        textNotificationSub = (TextView)root.findViewById(R.id.tvTextNotificationSub);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        vibrationLabels = new String[]{getString(R.string.high), getString(R.string.medium), getString(R.string.low), getString(R.string.textOff_small)};
        brightnessLabels = new String[]{getString(R.string.high), getString(R.string.medium), getString(R.string.low)};
        // A missing saved copy falls back to default BandSettings, so the rest of the method
        // always has settings to render.
        settings = NabuUtility.loadBandSettings(getActivity());
        if (settings == null) {
            settings = new BandSettings();
        }

        dndOn = settings.DND == 1;
        // The listener is attached before refreshState sets the switch, which is why refreshState
        // clears suppressSwitchEvents around setChecked.
        dndSwitch.setOnCheckedChangeListener(new DndSwitchListener(this));

        // Stored vibration 3 to 0 maps to labels high, medium, low, off (indexes 0 to 3); other
        // values leave the text unchanged.
        int value = settings.Vibration;
        if (value == 3) {
            vibrationStatus.setText(vibrationLabels[0]);
        } else if (value == 2) {
            vibrationStatus.setText(vibrationLabels[1]);
        } else if (value == 1) {
            vibrationStatus.setText(vibrationLabels[2]);
        } else if (value == 0) {
            vibrationStatus.setText(vibrationLabels[3]);
        }

        // Brightness 3 to 1 maps to high, medium, low; this list has no off level.
        value = settings.Brightness;
        if (value == 3) {
            brightnessStatus.setText(brightnessLabels[0]);
        } else if (value == 2) {
            brightnessStatus.setText(brightnessLabels[1]);
        } else if (value == 1) {
            brightnessStatus.setText(brightnessLabels[2]);
        }


        // Nonzero values pick lightColors[value - 1], e.g. stored 3 shows the blue dot; 0 hides
        // the image and shows the off text.
        value = settings.IncomingCallLight;
        if (value != 0) {
            incomingCallImage.setImageResource(lightColors[value - 1]);
            incomingCallOffText.setVisibility(View.GONE);
            incomingCallImage.setVisibility(View.VISIBLE);
        } else {
            incomingCallOffText.setVisibility(View.VISIBLE);
            incomingCallImage.setVisibility(View.GONE);
        }

        value = settings.AlarmLight;
        if (value != 0) {
            alarmImage.setImageResource(lightColors[value - 1]);
            alarmOffText.setVisibility(View.GONE);
            alarmImage.setVisibility(View.VISIBLE);
        } else {
            alarmOffText.setVisibility(View.VISIBLE);
            alarmImage.setVisibility(View.GONE);
        }

        value = settings.NotificationLight;
        if (value != 0) {
            notificationImage.setImageResource(lightColors[value - 1]);
            notificationOffText.setVisibility(View.GONE);
            notificationImage.setVisibility(View.VISIBLE);
        } else {
            notificationOffText.setVisibility(View.VISIBLE);
            notificationImage.setVisibility(View.GONE);
        }

        vibrationLayout.setOnClickListener(new VibrationClickListener(this));

        brightnessLayout.setOnClickListener(new BrightnessClickListener(this));

        filterLayout.setOnClickListener(new FilterClickListener(this));

        // Runs after the initial rendering and may replace settings with the stored copy and
        // update the DND switch and test row.
        refreshState();

        alarmsLayout.setOnClickListener(new AlarmClickListener(this));

        incomingCallLayout.setOnClickListener(new IncomingCallClickListener(this));

        notificationLayout.setOnClickListener(new NotificationClickListener(this));

        sendTestLayout.setOnClickListener(new TestNotificationClickListener(this));

        // Tells the activity the views and listeners are ready, once every row listener is in
        // place.
        callback.onFragmentReady();
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Reloads stored settings and syncs the DND switch, its status text and the test row with them
     * and with the device's connection state; it does nothing while detached or when no settings
     * are stored, keeping the current settings object.
     */
    public final void refreshState() {
        if (getActivity() != null) {
            BandSettings loaded = NabuUtility.loadBandSettings(getActivity());
            if (loaded != null) {
                settings = loaded;
                boolean on;
                on = (settings.DND == 1);
                // Keep the listener quiet while the switch is set from the stored settings
                suppressSwitchEvents = false;
                dndSwitch.setChecked(on);
                suppressSwitchEvents = true;
                if (on) {
                    dndStatus.setText(R.string.notification_are_block);
                } else {
                    dndStatus.setText(R.string.notification_are_not_blocked);
                }
                // Without a current device the enabled states and text colours are left as they
                // were.
                if(AppSingleton.getInstance().haveCurrentDevice(getActivity())) {
                    // The device counts as connected when its MAC address is in the connected
                    // list.
                    if (AppSingleton.getInstance().getConnectedDevice().contains(AppSingleton.getInstance().getCurrentDeviceMacAddress(getActivity()))) {
                        // Even when connected, DND can only be toggled while SleepMode is 0.
                        if (settings.SleepMode == 0) {
                            dndSwitch.setEnabled(true);
                        } else {
                            dndSwitch.setEnabled(false);
                        }
                        sendTestLayout.setEnabled(true);
                        // The test row's text uses grey when enabled and grey3 when disabled.
                        textNotification.setTextColor(getResources().getColor(R.color.grey));
                        textNotificationSub.setTextColor(getResources().getColor(R.color.grey));
                    } else {
                        dndSwitch.setEnabled(false);
                        sendTestLayout.setEnabled(false);
                        textNotification.setTextColor(getResources().getColor(R.color.grey3));
                        textNotificationSub.setTextColor(getResources().getColor(R.color.grey3));
                    }
                }
              
            }
        }
    }

}
