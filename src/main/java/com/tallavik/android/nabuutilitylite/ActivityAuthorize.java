/*
 * Asks the user to approve or deny an authorization request. It reports the answer by starting
 * NabuAuthenticatorService with an AUTHORIZE boolean and the TPT_CLIENT_FLAG taken from the launch
 * extras. Approving shows a progress bar and waits. A local broadcast on the auth action, listened
 * for only between onResume and onPause, hides the bar and closes the screen. Cancel, Back, and
 * pausing before approval each send AUTHORIZE false and finish.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallavik.android.nabuutility.services.NabuAuthenticatorService;

public class ActivityAuthorize extends Activity
{
	Button authorizeButton;
	Button cancelButton;
	ProgressBar progressBar;
	TextView statusText;
	/**
	 * Becomes true once Authorize is tapped. onPause then keeps the screen instead of sending a
	 * denial.
	 */
	protected boolean authorizing;

	@Override
	protected void onCreate(android.os.Bundle arg0)
	{

		// Relaunched from recents: restart from the splash screen
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
		{
			Intent intent = new Intent(this, ActivitySplash.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The splash is started only when this is the task root. Either way this instance
			// finishes, but the rest of onCreate still runs.
			if (isTaskRoot())
				startActivity(intent);
			finish();
		}
		setContentView(R.layout.a_authorize);

		Bundle bundle = getIntent().getExtras();
		authorizeButton = (Button) findViewById(R.id.btnAuthorize);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		statusText = (TextView)findViewById(R.id.tvAuthorize);
		// Without the extra, clientFlag stays null and null is forwarded to the service.
		if (bundle != null && bundle.containsKey("TPT_CLIENT_FLAG"))
		{
			clientFlag = bundle.getString("TPT_CLIENT_FLAG");
		}
		authorizeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Set before starting the service, so a pause while waiting does not send a
				// denial.
				authorizing = true;
				Intent intent = new Intent();
				intent.setClass(ActivityAuthorize.this, NabuAuthenticatorService.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("TPT_CLIENT_FLAG", clientFlag);
				intent.putExtra("AUTHORIZE", true);
				startService(intent);
				// Repeated taps start the service again but leave the bar shown.
				if(progressBar.getVisibility()==View.GONE)
				{
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				authorizing = false;
				Intent intent = new Intent();
				intent.setClass(ActivityAuthorize.this, NabuAuthenticatorService.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("TPT_CLIENT_FLAG", clientFlag);
				intent.putExtra("AUTHORIZE", false);
				startService(intent);
				finish();
			}
		});
		super.onCreate(arg0);
	}

	@Override
	public void onBackPressed()
	{
		// Back sends the same denial as Cancel, but without the task flags on the intent.
		authorizing = false;
		Intent intent = new Intent();
		intent.setClass(this, NabuAuthenticatorService.class);
		intent.putExtra("TPT_CLIENT_FLAG", clientFlag);
		intent.putExtra("AUTHORIZE", false);
		startService(intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * Copied from the launch extras and sent back with every answer.
	 */
	String clientFlag;

	/**
	 * Any broadcast on the auth action ends the screen. Its extras are not read.
	 */
	private BroadcastReceiver authReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			if(progressBar.getVisibility()== View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			finish();
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("com.tallavik.android.nabu.auth.broadcast");
		// Registered here and unregistered in onPause, so a broadcast sent while paused is not
		// seen.
		LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, intentFilter);
	}

	@Override
	protected void onPause()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
		// Leaving the screen without approving, for example when another activity comes to the
		// front, counts as a denial.
		if (!authorizing)
		{
			authorizing = false;
			Intent intent = new Intent();
			intent.setClass(this, NabuAuthenticatorService.class);
			intent.putExtra("TPT_CLIENT_FLAG", clientFlag);
			intent.putExtra("AUTHORIZE", false);
			startService(intent);
			finish();
		}
		super.onPause();
	}

}
