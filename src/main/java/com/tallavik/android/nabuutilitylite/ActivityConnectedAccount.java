/*
 * Shows one connected social app passed in the "SNS" parcelable extra, with its icon, a
 * capitalised title, and links to the permission and social settings screens. Disconnect marks the
 * app's hasToken as 0 and sends it in a one-item list through AppListRequests.enqueueAddSetting
 * for the current user. The screen closes on success and shows a toast on failure. On create it
 * also fetches the user's app list through AppInfoRequests to set the handshake switch.
 * updateButtons sets button visibility from hasToken and hides connectButton in both branches.
 */
package com.tallavik.android.nabuutilitylite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.callbacks.AddSettingListener;
import com.tallavik.android.nabuutility.callbacks.GetSettingListener;
import com.tallavik.android.nabuutility.models.SnsAppList;
import com.tallavik.android.nabuutility.models.SnsApplication;
import com.tallavik.android.nabuutility.requests.AppInfoRequests;
import com.tallavik.android.nabuutility.requests.AppListRequests;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityConnectedAccount extends BaseActivity
{

	Button disconnectButton, connectButton;
	TextView permissionText, titleText, viewAllText;
	/**
	 * The parcelable from the launch intent. The disconnect handler changes its hasToken in place
	 * before sending it.
	 */
	SnsApplication app;
	ImageView iconView;
	Switch handshakeSwitch;
	ProgressBar progressBar;
	private final String logTag = ActivityConnectedAccount.class.getSimpleName();

	@Override
	@SuppressLint("DefaultLocale")
	protected void onCreate(Bundle savedInstanceState)
	{
		setTitle(R.string.app_details);
		app = getIntent().getParcelableExtra("SNS");
		if (app == null)
		{
			Log.e(logTag, "sns is null");
			return;
		}
		setContentView(R.layout.a_connected_account);
		permissionText = (TextView) findViewById(R.id.tvPermission);
		titleText = (TextView) findViewById(R.id.tvTitle);
		iconView = (ImageView) findViewById(R.id.imgIcon);
		disconnectButton = (Button) findViewById(R.id.btnDisConnect);
		connectButton = (Button) findViewById(R.id.btnConnect);
		permissionText = (TextView) findViewById(R.id.tvPermission);
		progressBar = (ProgressBar) findViewById(R.id.pgBar);
		handshakeSwitch = (Switch) findViewById(R.id.swHandshake);
		viewAllText = (TextView) findViewById(R.id.tvViewAll);
		viewAllText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				android.content.Intent intent = new Intent(ActivityConnectedAccount.this, ActivitySocialSettings.class);
				ActivityConnectedAccount.this.startActivity(intent);
			}
		});

		// Only "facebook" and "twitter" get a logo. Any other appId keeps the image set by the
		// layout.
		if (app.appId.equals("facebook"))
		{
			iconView.setImageResource(R.drawable.facebook_logo);
		}
		else if (app.appId.equals("twitter"))
		{
			iconView.setImageResource(R.drawable.twitter_96);
		}
		String title;
		// Falls back to appId when name is null or empty.
		if(TextUtils.isEmpty(app.name))
		{
			title= app.appId;
		}
		else
		{
			title=app.name;
		}
		// Upper-cases the first character, so "twitter" becomes "Twitter". substring(0,1) needs at
		// least one character and throws on an empty string.
		title = title.substring(0,1).toUpperCase()+title.substring(1);
		titleText.setText(title);
		permissionText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(ActivityConnectedAccount.this, ActivityPermission.class);
				intent.putExtra(ActivityPermission.EXTRA_APPLICATION, app);
				startActivity(intent);
			}
		});
		disconnectButton = (Button) findViewById(R.id.btnDisConnect);
		disconnectButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{

				// When offline only a dialog appears and no request is sent.
				if (!NabuUtility.isNetworkConnected(ActivityConnectedAccount.this))
				{
					AlertDialog.Builder alertbox = new AlertDialog.Builder(ActivityConnectedAccount.this).setCancelable(false);
					alertbox.setMessage(R.string.no_network_connection);
					alertbox.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					alertbox.show();
				}
				else
				{

					List<SnsApplication> discFbAppList = new ArrayList<SnsApplication>();
					final AppListRequests appList = new AppListRequests();
					// The request carries the app with hasToken 0. updateButtons later reads that
					// same value, so after success both buttons are hidden.
					app.hasToken = 0;
					discFbAppList.add(app);
					progressBar.setVisibility(View.VISIBLE);

					// The user ID comes from SynapseAccountManager. The listener runs when the
					// queued request completes.
					appList.enqueueAddSetting(ActivityConnectedAccount.this, SynapseAccountManager.getInstance().getUserId(getApplicationContext()), discFbAppList, new AddSettingListener()
					{

						@Override
						public void onResult(Boolean resp)
						{
							// On success it hides the progress bar, refreshes the buttons and
							// closes the screen.
							progressBar.setVisibility(View.GONE);
							updateButtons();
							finish();
						}

						@Override
						public void onError(String err)
						{
							// On failure the screen stays open with the toast.
							progressBar.setVisibility(View.GONE);
							Toast.makeText(ActivityConnectedAccount.this, ActivityConnectedAccount.this.getString(R.string.request_failed), Toast.LENGTH_LONG).show();
							Logger2.logError("request fail");
						}
					});

				}

			}
		});

		// Initial state: with hasToken 0 both buttons are hidden, otherwise only Disconnect is
		// shown.
		updateButtons();

		final AppInfoRequests appInfo = new AppInfoRequests();
		// Runs on every create without showing the progress bar first. The result hides it
		// whatever its state.
		appInfo.enqueueGetSetting(this, SynapseAccountManager.getInstance().getUserId(getApplicationContext()), new GetSettingListener()
		{
			@Override
			public void onResult(SnsAppList apps)
			{
				progressBar.setVisibility(View.GONE);
				for (SnsApplication application : apps.appList)
				{
					// Entries are matched by appId. The switch takes its value from app.hasToken
					// of the launch extra, and the fetched entry only decides whether a match
					// exists.
					if (application.appId.equals(app.appId))
					{
						handshakeSwitch.setChecked(app.hasToken == 1 ? true : false);
					}
				}
			}

			@Override
			public void onError(String err)
			{
				// Errors are only logged, and the switch keeps its layout state.
				Logger2.logError("Error Resp" + err);
			}
		});

		super.onCreate(savedInstanceState);
	}

	void updateButtons()
	{
		if (app.hasToken == 0)
		{
			disconnectButton.setVisibility(View.GONE);
			connectButton.setVisibility(View.GONE);
		}
		else
		{
			disconnectButton.setVisibility(View.VISIBLE);
			connectButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Forwards the authentication result to onAuthenticationCompleted on the main thread, as the
	 * alarm screen does.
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
