/*
 * Screen for the band's sleep, fitness and history features. On start it loads the sleep window
 * from preferences, falling back to 23:00–07:00, shows it and registers the listeners, then asks
 * the band for its fitness, sleep and history status. The status callbacks set the switches, which
 * fire the switch listeners. The helper classes read and write the views and the hour and minute
 * fields directly. Every change to the window goes through saveTimes, so the GMT strings sent with
 * start-sleep requests match the stored local times.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.tallavik.android.nabuutility.requests.ContactRequests;
import com.tallavik.android.nabuutility.requests.DeviceListRequests;
import com.tallavik.android.nabuutility.requests.FeedbackRequests;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutilitylite.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class SleepSettingsFragment extends Fragment {
	/**
	 * Package-private so the listener and callback classes in this package can update them
	 * directly.
	 */
	Switch sleepSwitch, fitnessSwitch;
	TextView startTimeValue, endTimeValue, historyText;
	Button historyButton;
	LinearLayout startTimeLayout, endTimeLayout, sleepDataLayout;
	ProgressBar progressBar;
	/**
	 * GMT "H:mm" forms of the start and end times; only saveTimes rebuilds them, and every
	 * start-sleep request reads them.
	 */
	String startTimeText, endTimeText;

	/**
	 * Local hour and minute of the sleep window, replaced from preferences in onActivityCreated.
	 */
	int startHour = 0, endHour = 0, startMin = 0, endMin = 0;
	final String startHourKey = "STARTHOUR", startMinKey = "STARTMIN", endHourKey = "ENDHOUR", endMinKey = "ENDMIN";
	LayoutInflater inflater;
	/**
	 * Tag the sleep and fitness callbacks use for their success logs.
	 */
	String logTag = "Nabu Utility";

	public SleepSettingsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.f_emulator, container, false);

        historyButton = (Button) rootView.findViewById(R.id.btnHistory);

		this.inflater = inflater;

		sleepDataLayout = (LinearLayout) rootView.findViewById(R.id.llSleepData);

		sleepSwitch = (Switch) rootView.findViewById(R.id.swSleep);
		fitnessSwitch = (Switch) rootView.findViewById(R.id.swFitness);

		progressBar = (ProgressBar) rootView.findViewById(R.id.pgBar);

		historyText = (TextView) rootView.findViewById(R.id.tvHistory);

		startTimeLayout = (LinearLayout) rootView.findViewById(R.id.llStartTime);
		endTimeLayout = (LinearLayout) rootView.findViewById(R.id.llEndTime);

		startTimeValue = (TextView) rootView.findViewById(R.id.tvStartTimeValue);
		endTimeValue = (TextView) rootView.findViewById(R.id.tvEndTimeValue);

		// Stays visible while the status requests are pending; each state callback hides it, so
		// the first reply to arrive clears it.
		progressBar.setVisibility(View.VISIBLE);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		startHour = NabuPrefs.getInt2(getActivity(), startHourKey);
		startMin = NabuPrefs.getInt2(getActivity(), startMinKey);
		endHour = NabuPrefs.getInt2(getActivity(), endHourKey);
		endMin = NabuPrefs.getInt2(getActivity(), endMinKey);

		// A negative stored hour counts as unset, and the minute is reset with it, so the start
		// falls back to 23:00 and the end to 07:00.
		if (startHour < 0) {
			startHour = 23;
			startMin = 0;
		}

		if (endHour < 0) {
			endHour = 7;
			endMin = 0;
		}

		// Writes the possibly defaulted values back and builds startTimeText and endTimeText
		// before any request needs them.
		saveTimes();

		startTimeValue.setText(formatTime(startHour, startMin));
		endTimeValue.setText(formatTime(endHour, endMin));

		historyButton.setOnClickListener(new HistoryClickListener(this));

		// The listeners are registered before the status requests go out. When a status callback
		// calls setChecked with a different state, the listener fires and sends the matching start
		// or stop request.
		fitnessSwitch.setOnCheckedChangeListener(new EmulatorFitnessSwitchListener(this));
		sleepSwitch.setOnCheckedChangeListener(new SleepSwitchListener(this));

		// for Fitness / Active status:

		new FeedbackRequests().enqueueFitnessStatus(getActivity(), new FitnessStateCallback(this));

		// for Sleep status:

		new ContactRequests().enqueueSleepStatus(getActivity(), new SleepStateCallback(this));

		// for history status:

		new DeviceListRequests().enqueueHistoryStatus(getActivity(), new HistoryStateCallback(this));

		startTimeLayout.setOnClickListener(new StartTimeClickListener(this));

		endTimeLayout.setOnClickListener(new EndTimeClickListener(this));

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Converts the local window to GMT text and stores all four values. The time is placed on a
	 * fixed calendar day in the default zone, so that day's offset is used rather than today's.
	 * Example: in a zone two hours ahead of GMT on that day, 23:00 becomes "21:00" and 07:05
	 * becomes "5:05", because "H" adds no leading zero.
	 */
	void saveTimes() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar gmtCal = Calendar.getInstance();

		gmtCal.set(2014, 1, 1, startHour, startMin);
		startTimeText = dateFormat.format(gmtCal.getTime());
		gmtCal.set(2014, 1, 1, endHour, endMin);
		endTimeText = dateFormat.format(gmtCal.getTime());

		NabuPrefs.putInt(getActivity(), startHourKey, startHour);
		NabuPrefs.putInt(getActivity(), startMinKey, startMin);
		NabuPrefs.putInt(getActivity(), endHourKey, endHour);
		NabuPrefs.putInt(getActivity(), endMinKey, endMin);
	}

	/**
	 * Zero-pads each part to two digits for display, e.g. (7, 5) gives "07:05" and (23, 0) gives
	 * "23:00". Unlike the strings saveTimes builds, this stays in local time.
	 */
	static String formatTime(int hour, int min) {
		String hourVal, minVal;

		if (hour >= 10)
			hourVal = String.valueOf(hour);
		else
			hourVal = "0" + String.valueOf(hour);

		if (min >= 10)
			minVal = String.valueOf(min);
		else
			minVal = "0" + String.valueOf(min);

		return hourVal + ":" + minVal;
	}
}
