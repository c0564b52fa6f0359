package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;

import com.tallavik.android.nabuutility.resources.Layouts;

/**
 * The home screen every start route ends on. Its sections are hosted in baseLayout.
 */
public class ActivityMain extends Activity {

	/**
	 * The receiver for settings downloads (a DownloadReceiver, which unregisters itself).
	 */
	BroadcastReceiver downloadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(Layouts.activity_main);
		super.onCreate(savedInstanceState);
	}
}
