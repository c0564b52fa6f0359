/*
 * Reads one SnsApplication from the launching intent and fills two text views from it. The screen
 * keeps no other state and has no callbacks, so everything it shows is decided once in onCreate.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tallavik.android.nabuutility.models.SnsApplication;

/**
 * Shows what a connected social app may do when two bands hi-five. The app comes in
 * EXTRA_APPLICATION.
 */
public class ActivityPermission extends Activity {
	/**
	 * Key of the Parcelable SnsApplication extra. Without it the screen closes at once.
	 */
	public static final String EXTRA_APPLICATION = "EXTRA_APPLICATION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.permissions);
		SnsApplication app = getIntent().getParcelableExtra(EXTRA_APPLICATION);
		// With no app there is nothing to show, so the activity closes before any layout is set.
		if (app == null) {
			finish();
			return;
		}
		setContentView(R.layout.a_permission);
		((TextView) findViewById(R.id.tvTitle)).setText(TextUtils.isEmpty(app.name) ? app.appId : app.name);
		((TextView) findViewById(R.id.tvPermission)).setText("facebook".equals(app.appId)
				? R.string.allow_handshake_to_post_facebook : R.string.allow_a_high_five_to_send_a_friend_request);
	}
}
