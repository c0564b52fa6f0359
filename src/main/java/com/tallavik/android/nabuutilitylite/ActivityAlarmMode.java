/*
 * Shows and edits the band's alarm by loading BandSettings through NabuUtility on create and on
 * every resume, then copying the on/off flag, time and repeat days into the views. Flipping the
 * switch saves and applies at once. Time edits only set settingsChanged, and onPause saves them.
 * saveSettings persists the object and then applies the ALARM setting type to the current device.
 * Tapping the repeat row opens ActivityRepeat, and coming back rebuilds the repeat summary through
 * onResume.
 */
package com.tallavik.android.nabuutilitylite;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory.SettingType;
import com.tallavik.synapsesdk.Logger;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

public class ActivityAlarmMode extends BaseActivity
{

	Switch alarmSwitch;
	TimePicker timePicker;
	LinearLayout repeatLayout;
	TextView repeatText;
	/**
	 * Set by time-picker edits and cleared by saveSettings. onPause writes only while it is true.
	 */
	boolean settingsChanged = false;
	BandSettings settings;
	/**
	 * Lowered while updateViews sets the switch from loaded values, so that a programmatic
	 * setChecked is not saved back as a user change.
	 */
	boolean listening = true;

	@Override
	protected void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setTitle(R.string.alarm);
		setContentView(R.layout.a_alaram_mode);
		alarmSwitch = (Switch) findViewById(R.id.swAlarm);
		timePicker = (TimePicker) findViewById(R.id.timePicker1);
		repeatLayout = (LinearLayout) findViewById(R.id.llRepeat);
		repeatText = (TextView) findViewById(R.id.tvRepeet);

		alarmSwitch.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (listening)
						{
							// settings stays null when loading failed, so the switch then changes
							// nothing.
							if (settings != null)
							{
								// The flag is stored as the int 1 or 0. A switch change is
								// persisted and sent to the device right away instead of waiting
								// for onPause.
								settings.AlarmOn = isChecked ? 1 : 0;
								saveSettings();
							}
						}
					}
				});

		repeatLayout.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(ActivityAlarmMode.this, ActivityRepeat.class);
						startActivity(intent);
					}
				});


		timePicker.setOnTimeChangedListener(
				new TimePicker.OnTimeChangedListener()
				{
					@Override
					public void onTimeChanged(TimePicker tp, int hour, int minute)
					{
						if (settings != null)
						{
							settings.AlarmHour = hour;
							settings.AlarmMinute = minute;
							// Nothing is saved here. The pending change is written once, by
							// onPause.
							settingsChanged = true;
						}
					}
				});
		// onResume calls updateViews again, so on first launch the settings are loaded twice.
		updateViews();
	}

	private void updateViews()
	{
		// Each call replaces settings with a freshly loaded object, and all three listeners write
		// into that latest copy.
		settings = NabuUtility.loadBandSettings(this);
		if (settings == null)
		{
			// With no stored settings the screen closes. The listeners then do nothing because
			// settings remains null.
			finish();
			Logger.e(ActivityAlarmMode.class.getSimpleName(), "Settings is null");
		} else
		{
			listening = false;
			alarmSwitch.setChecked(settings.AlarmOn == 1);
			listening = true;
			timePicker.setCurrentHour(settings.AlarmHour);
			timePicker.setCurrentMinute(settings.AlarmMinute);

			// Each selected day adds its short name and ", ". With Monday and Wednesday set the
			// text is "Mon, Wed, " before trimming. Sunday is appended last and has no separator.
			StringBuilder sb = new StringBuilder();
			if (settings.AlarmRepeatMonday == 1)
			{
				sb.append(DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_SHORT)).append(", ");
			}
			if (settings.AlarmRepeatTuesday == 1)
			{
				sb.append(DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_SHORT)).append(", ");
			}
			if (settings.AlarmRepeatWednesday == 1)
			{
				sb.append(DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_SHORT)).append(", ");
			}
			if (settings.AlarmRepeatThursday == 1)
			{
				sb.append(DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_SHORT)).append(", ");
			}
			if (settings.AlarmRepeatFriday == 1)
			{
				sb.append(DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_SHORT)).append(", ");
			}
			if (settings.AlarmRepeatSaturday == 1)
			{
				sb.append(DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_SHORT)).append(", ");
			}
			if (settings.AlarmRepeatSunday == 1)
			{
				sb.append(DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_SHORT));
			}
			// With no repeat day selected, the "none" string is shown instead.
			if (TextUtils.isEmpty(sb.toString()))
			{
				sb.append(getString(R.string.none));
			}
			// Drop the trailing ", " separator
			repeatText.setText(sb.toString().trim().endsWith(",") ? sb.substring(0, sb.length() - 2) : sb.toString());
		}
	}

	/**
	 * The flag is cleared before writing, so a later onPause does not save the same values again.
	 * The settings are persisted first and then applied to the device.
	 */
	void saveSettings()
	{
		settingsChanged = false;
		NabuUtility.saveBandSettings(this, settings);
		applySettings(AppSingleton.getInstance().getCurrentDevice(this), SettingType.ALARM);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateViews();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Only time-picker edits can be pending here, since switch toggles were already saved.
		if (settingsChanged)
		{
			saveSettings();
		}
	}

	/**
	 * Otto calls this for each posted AuthenticationCompletedEvent while this activity is
	 * registered on the bus.
	 */
	@Subscribe
	public void onAuthCompleted(final AuthenticationCompletedEvent event)
	{
		// Event delivery may happen off the main thread, and onAuthenticationCompleted touches the UI.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				onAuthenticationCompleted(event);
			}
		});
	}

}
