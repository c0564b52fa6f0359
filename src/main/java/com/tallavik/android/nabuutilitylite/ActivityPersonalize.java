/*
 * Hosts both personalize steps in one container and routes their callbacks. onNameSaved tells
 * which step has just finished only by whether a fragment tagged SECOND is present. onBack pops
 * the fragment back stack. progressBar is a package-visible handle to the layout's progress view.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutilitylite.bands.BodyDataListener;
import com.tallavik.android.nabuutilitylite.bands.NameSetupFragment;
import com.tallavik.android.nabuutilitylite.bands.NameSetupListener;

/**
 * Personalizes a band after pairing in two steps: NameSetupFragment (band and user name), then,
 * once PersonalizeTask has uploaded the band's settings, BodyDataFragment (tagged "SECOND"). Both
 * steps report through onNameSaved.
 */
public class ActivityPersonalize extends Activity implements NameSetupListener, BodyDataListener {
	static final String TAG2 = ActivityPersonalize.class.getSimpleName();
	View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_fragment_holder);
		setTitle(R.string.personalize);
		progressBar = findViewById(R.id.pgBar);
		// This runs only on a fresh start. After recreation the fragment manager restores the
		// current step itself, and adding again would stack a second NameSetupFragment.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.baseLayout, new NameSetupFragment()).commit();
		}
	}

	@Override
	public void onNameSaved() {
		// The tag is the only sign of which step is on screen, so the body data step must be added
		// under exactly SECOND, or every call would start PersonalizeTask again.
		if (getFragmentManager().findFragmentByTag("SECOND") == null) {
			// The name step is done: keep the band's new name in the stored paired list, upload the
			// settings, then ask for body data.
			AppSingleton.getInstance().savePairedDevices(this);
			new PersonalizeTask(this).execute();
		} else {
			// Body data is saved: setup is complete.
			startActivity(new Intent(this, ActivityMain.class));
			// Finishing keeps personalize off the back stack once the main screen is shown.
			finish();
		}
	}

	@Override
	public void onBack() {
		getFragmentManager().popBackStack();
	}
}
