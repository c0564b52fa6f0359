/*
 * Edits which weekdays the band's alarm repeats on. onCreate loads the stored BandSettings and
 * turns the seven AlarmRepeat flags into a Monday-to-Sunday list of rows, and a tap toggles a row.
 * onPause writes the rows back as 1 or 0, saves the settings, and passes the current device with
 * the ALARM setting type to applySettings. Authentication-completed events from the event bus are
 * forwarded to the inherited handler on the UI thread.
 */
package com.tallavik.android.nabuutilitylite;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AlarmRepeat;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory.SettingType;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityRepeat extends BaseActivity {

    private ListView listView;
    RepeatAdapter repeatAdapter;

    ArrayList<AlarmRepeat> repeats = new ArrayList<>();
    BandSettings bandSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_repeat);

        setTitle(R.string.repeat);

        listView = (ListView) findViewById(R.id.list);

        bandSettings = NabuUtility.loadBandSettings(this);
        // Without stored settings there is nothing to edit, so the screen closes; onPause checks
        // for null again because it still runs after this finish.
        if (bandSettings == null) {
            finish();
            return;
        }

        // The order is Monday first: index i here matches the switch cases below and the fixed
        // indices in onPause, so all three must change together.
        String[] days = new String[] {
                DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_LONG),
        };

        for (int i = 0; i < 7; i++) {
            String day = days[i];
            boolean isChecked = false;
            switch (i) {
                case 0:
                    // Only the value 1 counts as checked; any other stored value shows as
                    // unchecked and is saved back as 0.
                    isChecked = bandSettings.AlarmRepeatMonday == 1;
                    break;
                case 1:
                    isChecked = bandSettings.AlarmRepeatTuesday == 1;
                    break;
                case 2:
                    isChecked = bandSettings.AlarmRepeatWednesday == 1;
                    break;
                case 3:
                    isChecked = bandSettings.AlarmRepeatThursday == 1;
                    break;
                case 4:
                    isChecked = bandSettings.AlarmRepeatFriday == 1;
                    break;
                case 5:
                    isChecked = bandSettings.AlarmRepeatSaturday == 1;
                    break;
                case 6:
                    isChecked = bandSettings.AlarmRepeatSunday == 1;
                    break;
            }

            AlarmRepeat repeat = new AlarmRepeat(day, isChecked);
            repeats.add(repeat);
        }

        repeatAdapter = new RepeatAdapter(this);
        listView.setAdapter(repeatAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped row's flag in place and notifies the adapter; nothing is saved
                // until onPause.
                if (repeats.get(position).isChecked) {
                    repeats.get(position).isChecked = false;
                } else {
                    repeats.get(position).isChecked = true;
                }
                repeatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        // Runs on every pause, not just on exit, so each time the user leaves the screen the
        // settings are saved and applySettings is called again.
        super.onPause();
        if (bandSettings == null) {
            return;
        }

        // For example, with Monday and Friday checked, those two fields become 1 and the other
        // five become 0.
        bandSettings.AlarmRepeatMonday = repeats.get(0).isChecked ? 1 : 0;
        bandSettings.AlarmRepeatTuesday = repeats.get(1).isChecked ? 1 : 0;
        bandSettings.AlarmRepeatWednesday = repeats.get(2).isChecked ? 1 : 0;
        bandSettings.AlarmRepeatThursday = repeats.get(3).isChecked ? 1 : 0;
        bandSettings.AlarmRepeatFriday = repeats.get(4).isChecked ? 1 : 0;
        bandSettings.AlarmRepeatSaturday = repeats.get(5).isChecked ? 1 : 0;
        bandSettings.AlarmRepeatSunday = repeats.get(6).isChecked ? 1 : 0;

        NabuUtility.saveBandSettings(this, bandSettings);
        // Only the ALARM setting type is passed, together with the stored current device.
        applySettings(AppSingleton.getInstance().getCurrentDevice(this), SettingType.ALARM);
    }

    @Subscribe
    public void onAuthCompleted(final AuthenticationCompletedEvent event) {
        // Otto delivers events on the posting thread, which may be a background thread, so the
        // work is moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onAuthenticationCompleted(event);
            }
        });
    }
}
