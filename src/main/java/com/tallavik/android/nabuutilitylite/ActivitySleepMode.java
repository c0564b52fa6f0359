/*
 * An Android screen for viewing and editing a band's sleep settings: manual sleep mode, automatic
 * sleep start with start and end times, and which notification kinds are blocked. onResume loads
 * the per-device settings into bandSettings. Every listener then changes that one shared object in
 * place, saves it with saveBandSettingsForDevice, and only then calls applySettings with a setting
 * type. refreshUi redraws all controls from bandSettings. Otto subscribers reload the settings and
 * call refreshUi on the UI thread when the device disconnects, a setting indication arrives or
 * Bluetooth state changes.
 */
package com.tallavik.android.nabuutilitylite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.ble.events.app.BluetoothStateChangedEvent;
import com.tallavik.android.ble.events.app.DeviceDisconnectEvent;
import com.tallavik.android.ble.events.app.SettingIndicationReceivedEvent;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.ScreenTracker;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ActivitySleepMode extends BaseActivity {

	/**
	 * View references are looked up once in onCreate and used by the listeners, refreshUi and
	 * setTimeRowsEnabled.
	 */
	Switch sleepModeSwitch;
	Switch automaticSleepSwitch;
	TextView sleepModeTitle;
	TextView sleepModeText;
	TextView assTitle;
	TextView assDetail;
	TextView startTimeTitle;
	TextView startTimeText;
	TextView startTimeValue;
	TextView endTimeTitle;
	TextView endTimeText;
	TextView endTimeValue;
	RelativeLayout startTimeLayout;
	RelativeLayout blockNotificationLayout;
	RelativeLayout endTimeLayout;
	/**
	 * Key used to load and save this device's settings; it is set in onCreate before onResume
	 * reads it.
	 */
	String deviceId;

	/**
	 * These four values are the pickers' initial hour and minute, filled from DNDStart/DNDEnd in
	 * onResume and overwritten by each pick; they stay 0 if parsing fails.
	 */
	int startHour = 0;
	int startMinute = 0;
	int endHour = 0;
	int endMinute;

	/**
	 * Shared mutable settings: loaded in onResume and replaced by the event handlers; every
	 * listener edits it in place before saving.
	 */
	BandSettings bandSettings;
	/**
	 * The order must match the indices 0, 1 and 2 used by the selections array and by the
	 * multi-choice click switch.
	 */
	String[] blockOptions;

	/**
	 * Cleared while refreshUi sets the switches, so the change listeners do not save and re-apply
	 * the values that were just loaded.
	 */
	boolean listenersEnabled = true;
	TextView blockedStatusView;

	/**
	 * displayFormat and displayFormatAlt give 12-hour text with an AM/PM marker; hourMinuteParser
	 * accepts unpadded "H:m" such as "7:5"; twentyFourHourFormat is zero-padded "HH:mm".
	 */
	private final SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mma");
	private final SimpleDateFormat hourMinuteParser = new SimpleDateFormat("H:m");
	private final SimpleDateFormat displayFormatAlt = new SimpleDateFormat("hh:mma");
	private final SimpleDateFormat twentyFourHourFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Normalises picker output to zero-padded 24-hour text, e.g. "7:5" parses and formats to
	 * "07:05", "19:30" stays "19:30"; returns null if parsing fails.
	 */
	public final String to24HourFormat(String hourMinuteStr) {
		String str24 = null;
		// H:m
		try {
			Date date = hourMinuteParser.parse(hourMinuteStr);
			str24 = twentyFourHourFormat.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str24;
	}


	/**
	 * Turns the stored 24-hour value into display text, e.g. "19:30" becomes "07:30PM" in an
	 * English locale; null on a parse failure.
	 */
	private String toDisplayTimeFrom24(String hourMinuteStr){
		String display = null;
		try {
			Date date = twentyFourHourFormat.parse(hourMinuteStr);
			display = displayFormatAlt.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return display;
	}

	/**
	 * Same output as toDisplayTimeFrom24 but takes picker-style input, e.g. "7:5" becomes
	 * "07:05AM".
	 */
	public final String toDisplayTime(String hourMinuteStr) {
		String display = null;
		try {
			Date date = hourMinuteParser.parse(hourMinuteStr);
			display = displayFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return display;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ScreenTracker.sendScreenView(this, "Sleep Mode Screen");
		setContentView(R.layout.a_sleepmode);
		setTitle(R.string.sleep_mode);
		// Resolved once here; all later saves in this activity use this id.
		deviceId = AppSingleton.getInstance().getCurrentDeviceId(this);

		sleepModeSwitch = (Switch) findViewById(R.id.swSleepMode);
		automaticSleepSwitch = (Switch) findViewById(R.id.swAss);
		startTimeTitle = (TextView)findViewById(R.id.tvStartTimeTitle);
		startTimeLayout = (RelativeLayout)findViewById(R.id.rlStart);
		endTimeLayout = (RelativeLayout)findViewById(R.id.rlEnd);
		startTimeText = (TextView)findViewById(R.id.tvStartTimeText);
		startTimeValue = (TextView)findViewById(R.id.tvStartTime);
		endTimeTitle = (TextView)findViewById(R.id.tvEndTimeTitle);
		endTimeText = (TextView)findViewById(R.id.tvEndTimeText);
		endTimeValue = (TextView)findViewById(R.id.tvEndTime);
		sleepModeText = (TextView) findViewById(R.id.tvSleepModeText);
		sleepModeTitle = (TextView) findViewById(R.id.tvSleepMode);
		assTitle = (TextView)findViewById(R.id.tvAss);
		assDetail = (TextView)findViewById(R.id.tvAssDetail);
		blockNotificationLayout = (RelativeLayout)findViewById(R.id.rlBlockedNotification);
		blockedStatusView = (TextView)findViewById(R.id.tvBlockedNotificationStatus);

		// The picker opens at the current startHour/startMinute in 12-hour mode (false). On set it
		// updates the fields, the label and DNDStart, then saves and applies the SLEEP settings.
		startTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open Time Dialog
				new TimePickerDialog(ActivitySleepMode.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// store values
						startHour = hourOfDay;
						startMinute = minute;

						Logger2.logError(startHour+":"+startMinute);
						startTimeValue.setText(toDisplayTime(startHour + ":" + startMinute));
						// DNDStart keeps the padded "HH:mm" form, which onResume splits on ":" and
						// refreshUi formats with toDisplayTimeFrom24.
						bandSettings.DNDStart = to24HourFormat(startHour + ":" + startMinute);
						// Saving comes before applySettings in each listener, so the stored copy
						// already matches what is sent.
						NabuUtility.saveBandSettingsForDevice(ActivitySleepMode.this, deviceId, bandSettings);
						applySettings(AppSingleton.getInstance().getCurrentDevice(ActivitySleepMode.this), BandSettingsFactory.SettingType.SLEEP);
					}
				}, startHour, startMinute, false).show();
			}
		});

		// Mirrors the start-time row for DNDEnd, e.g. a pick of 6:00 shows "06:00AM" and stores
		// "06:00".
		endTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open Time Dialog
				new TimePickerDialog(ActivitySleepMode.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// store values
						endHour = hourOfDay;
						endMinute = minute;

						Logger2.logError(endHour+":"+endMinute);
						String time24Hour = to24HourFormat(endHour + ":" + endMinute);
						String time = toDisplayTime(endHour + ":" + endMinute);
						endTimeValue.setText(time);

						bandSettings.DNDEnd = time24Hour;
						NabuUtility.saveBandSettingsForDevice(ActivitySleepMode.this, deviceId, bandSettings);
						applySettings(AppSingleton.getInstance().getCurrentDevice(ActivitySleepMode.this), BandSettingsFactory.SettingType.SLEEP);
					}
				}, endHour, endMinute, false).show();
			}
		});

		// Besides storing AutomaticSleepStart as 1 or 0, this switch greys out the start and end
		// rows and makes them unclickable while it is off.
		automaticSleepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (listenersEnabled) {
					bandSettings.AutomaticSleepStart = isChecked ? 1 : 0;
					// send to band
					if (isChecked){
						setTimeRowsEnabled(true);
					}else{
						setTimeRowsEnabled(false);
					}
					NabuUtility.saveBandSettingsForDevice(ActivitySleepMode.this, deviceId, bandSettings);
					applySettings(AppSingleton.getInstance().getCurrentDevice(ActivitySleepMode.this), BandSettingsFactory.SettingType.SLEEP);
				}
			}
		});

		// SleepMode is stored as 1 or 0. After saving and applying, the sleep-mode notification is
		// shown or cleared for the current MAC address.
		sleepModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (listenersEnabled) {
					bandSettings.SleepMode = isChecked ? 1 : 0;
					if (isChecked) {
						Toast.makeText(ActivitySleepMode.this, getString(R.string.sleep_is_enabled), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ActivitySleepMode.this, getString(R.string.sleep_is_disabled), Toast.LENGTH_SHORT).show();
					}

					// send to band
					NabuUtility.saveBandSettingsForDevice(ActivitySleepMode.this, deviceId, bandSettings);
					applySettings(AppSingleton.getInstance().getCurrentDevice(ActivitySleepMode.this), BandSettingsFactory.SettingType.SLEEP);

					NabuUtility.showSleepModeNotification(ActivitySleepMode.this, AppSingleton.getInstance().getCurrentDeviceMacAddress(ActivitySleepMode.this), isChecked);
				}
			}
		});

		// Built here because getString needs the activity's resources.
		blockOptions = new String[] {
				getString(R.string.app_notifications),getString(R.string.incoming_call), getString(R.string.alarms)
		};

		blockNotificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show popup
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySleepMode.this, R.style.RazerTheme_NoBackgroundColor);
				// Rebuilt from bandSettings each time the dialog opens, so it shows the current
				// stored flags.
				boolean[] selections = new boolean[]{
						false,false,false
				};

				if (bandSettings.BlockAppNotification == 1){
					selections[0] = true;
				}
				if (bandSettings.BlockIncomingCall == 1){
					selections[1] = true;
				}
				if (bandSettings.BlockAlarm == 1){
					selections[2] = true;
				}

				builder.setMultiChoiceItems(blockOptions, selections, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Each tick writes straight into bandSettings. Cancel only dismisses, so
						// those in-memory changes remain until the next reload or save.
						switch (which){
							case 0:
								bandSettings.BlockAppNotification = isChecked?1:0;
								break;
							case 1:
								bandSettings.BlockIncomingCall = isChecked?1:0;
								break;
							case 2:
								bandSettings.BlockAlarm = isChecked?1:0;
								break;
						}
					}
				});

				builder.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// OK refreshes the summary text, then saves and applies with the
				// BLOCK_NOTIFICATION type instead of SLEEP.
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Save to band
						updateBlockedSummary();
						NabuUtility.saveBandSettingsForDevice(ActivitySleepMode.this, deviceId, bandSettings);
						applySettings(AppSingleton.getInstance().getCurrentDevice(ActivitySleepMode.this), BandSettingsFactory.SettingType.BLOCK_NOTIFICATION);
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		// Runs after all listeners are wired, using the current device's MAC address.
		authenticateDevice(AppSingleton.getInstance().getCurrentDeviceMacAddress(this));
	}

	/**
	 * Sends the connect request; a band that is not ready yet is connected and authenticated by
	 * the service, which then posts AuthenticationCompletedEvent.
	 */
	final void authenticateDevice(String macAddress) {
		// Queues the MAC address with a delay of 0.
		queueDelayed(macAddress, 0);
	}

	/**
	 * Joins the blocked kinds in fixed order with ", ", e.g. incoming call and alarms set gives
	 * "<incoming_call>, <alarms>". It falls back to the nothing_blocked text when none of the
	 * three flags is 1.
	 */
	final void updateBlockedSummary(){
		//update blocked notification summary
		StringBuilder summary = new StringBuilder();

		if (bandSettings.BlockAppNotification == 1){
			summary.append(getString(R.string.app_notifications));
		}

		if (bandSettings.BlockIncomingCall == 1){
			if (!TextUtils.isEmpty(summary.toString())){
				summary.append(", ");
			}
			summary.append(getString(R.string.incoming_call));
		}

		if (bandSettings.BlockAlarm == 1){
			if (!TextUtils.isEmpty(summary.toString())){
				summary.append(", ");
			}
			summary.append(getString(R.string.alarms));
		}

		if (TextUtils.isEmpty(summary.toString())){
			summary.append(getString(R.string.nothing_blocked));
		}

		blockedStatusView.setText(summary.toString());
	}


	/**
	 * Redraws every control from bandSettings. A null value is replaced with a default
	 * BandSettings so the field reads below do not fail.
	 */
	final void refreshUi(){

		if (bandSettings == null) {
			// get empty bandsetting
			bandSettings = new BandSettings();
		}

		if (bandSettings != null) {
			// An empty time leaves the previous label text in place.
			if (!TextUtils.isEmpty(bandSettings.DNDStart)) {
				startTimeValue.setText(toDisplayTimeFrom24(bandSettings.DNDStart));
			}
			if (!TextUtils.isEmpty(bandSettings.DNDEnd)) {
				endTimeValue.setText(toDisplayTimeFrom24(bandSettings.DNDEnd));
			}
			listenersEnabled = false;
			sleepModeSwitch.setChecked(bandSettings.SleepMode == 1);
			automaticSleepSwitch.setChecked(bandSettings.AutomaticSleepStart == 1);
			listenersEnabled = true;

			// The time rows follow the switch state just set, not any stored click.
			if (automaticSleepSwitch.isChecked()){
				setTimeRowsEnabled(true);
			}else{
				setTimeRowsEnabled(false);
			}

			updateBlockedSummary();
		}


		// disable the switches unless fitness tracking is on and the current band is connected
		if(AppSingleton.getInstance().haveCurrentDevice(getApplicationContext())){
			// Both switches are enabled only when FitnessDataTracking is 1 and the current MAC
			// appears in the connected-device list; otherwise they and their labels are greyed.
			boolean isAuthorized = bandSettings.FitnessDataTracking == 1;
			if(!isAuthorized||!AppSingleton.getInstance().getConnectedDevice().contains(AppSingleton.getInstance().getCurrentDeviceMacAddress(getApplicationContext()))){
				sleepModeTitle.setTextColor(getResources().getColor(R.color.grey3));
				sleepModeText.setTextColor(getResources().getColor(R.color.grey3));
				sleepModeSwitch.setEnabled(false);
				automaticSleepSwitch.setEnabled(false);
				assTitle.setTextColor(getResources().getColor(R.color.grey3));
				assDetail.setTextColor(getResources().getColor(R.color.grey3));
			}else{
				sleepModeSwitch.setEnabled(true);
				sleepModeTitle.setTextColor(getResources().getColor(R.color.grey));
				sleepModeText.setTextColor(getResources().getColor(R.color.grey));
				automaticSleepSwitch.setEnabled(true);
				assTitle.setTextColor(getResources().getColor(R.color.grey));
				assDetail.setTextColor(getResources().getColor(R.color.grey));
			}
		}


	}

	/**
	 * true shows both time rows in grey and makes them clickable; false uses grey3 and blocks
	 * clicks, which stops the pickers from opening.
	 */
	private void setTimeRowsEnabled(boolean enable) {
		if (!enable){
			startTimeValue.setTextColor(getResources().getColor(R.color.grey3));
			startTimeText.setTextColor(getResources().getColor(R.color.grey3));
			startTimeTitle.setTextColor(getResources().getColor(R.color.grey3));
			startTimeLayout.setClickable(false);

			endTimeValue.setTextColor(getResources().getColor(R.color.grey3));
			endTimeText.setTextColor(getResources().getColor(R.color.grey3));
			endTimeTitle.setTextColor(getResources().getColor(R.color.grey3));
			endTimeLayout.setClickable(false);
		}else{
			startTimeValue.setTextColor(getResources().getColor(R.color.grey));
			startTimeText.setTextColor(getResources().getColor(R.color.grey));
			startTimeTitle.setTextColor(getResources().getColor(R.color.grey));
			startTimeLayout.setClickable(true);

			endTimeValue.setTextColor(getResources().getColor(R.color.grey));
			endTimeText.setTextColor(getResources().getColor(R.color.grey));
			endTimeTitle.setTextColor(getResources().getColor(R.color.grey));
			endTimeLayout.setClickable(true);
		}
	}

	@Override
	public void onResume() {
		// Settings are reloaded on each resume, so edits made while the activity was paused are
		// picked up. A missing time, or one without ":", keeps the picker's previous values.
		bandSettings = NabuUtility.loadBandSettingsForDevice(this,deviceId);
		// Falls back to a default object so the split below and refreshUi have something to read.
		if (bandSettings == null) {
			bandSettings = new BandSettings();
		}
		// get time values
		try{
			// E.g. "22:30" gives 22 and 30. One catch covers both times, so a bad start value also
			// skips parsing the end value.
			String[] startArr = bandSettings.DNDStart.split(":");
			startHour = Integer.parseInt(startArr[0].trim());
			startMinute = Integer.parseInt(startArr[1].trim());

			String[] endArr = bandSettings.DNDEnd.split(":");
			endHour = Integer.parseInt(endArr[0].trim());
			endMinute = Integer.parseInt(endArr[1].trim());

		}catch(NumberFormatException | NullPointerException | ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}

		// The UI is refreshed before super.onResume.
		refreshUi();
		super.onResume();
	}

	@Subscribe
	public void onDeviceDisconnected(DeviceDisconnectEvent deviceDisconnectEvent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Refreshing here re-checks the connected list, so the switches grey out once the
				// band is gone.
				refreshUi();
			}
		});
	}

	@Subscribe
	public void onSettingIndicationReceived(SettingIndicationReceivedEvent indicationReceivedEvent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reloads through loadBandSettings without a device id and does not re-parse
				// startHour or endHour, so the pickers keep their last values.
				bandSettings = NabuUtility.loadBandSettings(ActivitySleepMode.this);
				refreshUi();
			}
		});
	}

	@Subscribe
	public void onAuthCompleted(final AuthenticationCompletedEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Passes the event to onAuthenticationCompleted on the UI thread.
				onAuthenticationCompleted(event);
			}
		});
	}

	@Subscribe
	public void onBluetoothStateChanged(BluetoothStateChangedEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same reload and refresh as a setting indication, so switch states follow the
				// Bluetooth change.
				bandSettings = NabuUtility.loadBandSettings(ActivitySleepMode.this);
				refreshUi();
			}
		});

	}

}
