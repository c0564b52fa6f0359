/*
 * Shows and edits the social settings of the current band: a hi-five switch and a pulse switch
 * stored in the device's BandSettings, plus facebook and twitter switches backed by server-side
 * SnsApplication records. onCreate loads the band settings, wires the listeners and starts
 * fetchSnsApplications, whose result (or, offline, the locally stored copy) sets the two network
 * switches. Turning a network on without a token opens SnsLoginDialog through showLoginDialog and
 * records the network in pendingAppName. The SnsLoginCallback methods then either send the new
 * state and refetch, or switch it back off. The ignoreFacebookChange and ignoreTwitterChange flags
 * are shared by all these paths, so that a switch set by code skips its listener once.
 */
package com.tallavik.android.nabuutilitylite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.ScreenTracker;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.callbacks.AddSettingListener;
import com.tallavik.android.nabuutility.callbacks.GetSettingListener;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.SnsAppList;
import com.tallavik.android.nabuutility.models.SnsApplication;
import com.tallavik.android.nabuutility.requests.AppInfoRequests;
import com.tallavik.android.nabuutility.requests.AppListRequests;
import com.tallavik.android.nabuutility.storage.AvroStorage;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory.SettingType;
import com.tallavik.android.nabuutilitylite.bands.SnsLoginCallback;
import com.tallavik.android.nabuutilitylite.bands.SnsLoginDialog;
import com.squareup.otto.Subscribe;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the two SnsApplication records whose status and hasToken drive the network switches; these
 * objects are replaced whole when a fetched or stored list has an entry with the matching appId.
 */
@SuppressWarnings("deprecation")
public class ActivitySocialSettings extends BaseActivity implements SnsLoginCallback {

	/**
	 * Band settings of the current device as loaded in onCreate; may be null, in which case the
	 * hi-five and pulse listeners skip saving and applying, and the network switches keep their
	 * layout state.
	 */
	BandSettings bandSettings;

	Switch hiFiveSwitch;
	Switch facebookSwitch;
	Switch twitterSwitch;
	Switch pulseSwitch;
	ProgressBar progressBar;
	SnsLoginDialog loginDialog;

	/** The name of the network whose login is pending. */
	String pendingAppName;
	/** The facebook app. */
	SnsApplication facebookApp = new SnsApplication("facebook");
	/** The twitter app. */
	SnsApplication twitterApp = new SnsApplication("twitter");
	/** The twitter tag. */
	final String twitterId = "TWITTER";
	/** The facebook tag. */
	final String facebookId = "FACEBOOK";

	/** The ignore facebook change. */
	boolean ignoreFacebookChange;
	/** The ignore twitter change. */
	boolean ignoreTwitterChange;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenTracker.sendScreenView(this, "Social Settings Screen");
		setTitle(R.string.title_activity_social_settings);

		setContentView(R.layout.a_socialsettings);
		hiFiveSwitch = (Switch) findViewById(R.id.swHiFive);
		facebookSwitch = (Switch) findViewById(R.id.swFacebook);
		twitterSwitch = (Switch) findViewById(R.id.swTwitter);
		pulseSwitch = (Switch) findViewById(R.id.swPulse);
		progressBar = (ProgressBar) findViewById(R.id.pgBar);
		// The bar stays visible until fetchSnsApplications gets either a result or an error.
		progressBar.setVisibility(View.VISIBLE);

		bandSettings = NabuUtility.loadBandSettingsForDevice(this, AppSingleton.getInstance().getCurrentDeviceId(this));

		if (bandSettings != null) {
			// The network switches can only be toggled while handshake is on; the hi-five listener
			// keeps this in step later.
			facebookSwitch.setEnabled(bandSettings.Handshake == 1);
			twitterSwitch.setEnabled(bandSettings.Handshake == 1);

			// These switches are set before any listener is attached, so the initial values
			// trigger no save, band update or request.
			hiFiveSwitch.setChecked(bandSettings.Handshake == 1);

			pulseSwitch.setChecked(bandSettings.Pulse == 1 ? true : false);
		}

		// The fetch's callback arrives after the listeners are attached, so it sets the ignore
		// flags itself before touching the switches.
		fetchSnsApplications();

		hiFiveSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (bandSettings != null) {
					// Saved locally for the current device first, then sent to the band with the
					// BASIC setting type.
					bandSettings.Handshake = isChecked ? 1 : 0;
					NabuUtility.saveBandSettingsForDevice(ActivitySocialSettings.this, AppSingleton.getInstance().getCurrentDeviceId(ActivitySocialSettings.this), bandSettings);
					applySettings(AppSingleton.getInstance().getCurrentDevice(ActivitySocialSettings.this), SettingType.BASIC);
				}

				if (isChecked) {
					facebookSwitch.setEnabled(true);
					twitterSwitch.setEnabled(true);
				} else {
					facebookSwitch.setEnabled(false);
					twitterSwitch.setEnabled(false);
				}
			}
		});

		facebookSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// A change made by code (the fetch result, a reverted toggle or an ended login)
				// sets this flag; it is consumed here so that exactly one callback is skipped and
				// no request goes out.
				if (ignoreFacebookChange) {
					ignoreFacebookChange = false;
					return;
				}

				// Offline: the dialog's only button flips the switch back to its previous state,
				// with the flag set so the revert is not handled as a new toggle.
				if (!NabuUtility.isNetworkConnected(ActivitySocialSettings.this)) {
					new AlertDialog.Builder(ActivitySocialSettings.this).setCancelable(false).setMessage(R.string.no_network_connection)
							.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									ignoreFacebookChange = true;
									facebookSwitch.setChecked(!isChecked);
								}
							}).show();

					return;
				}

				if (isChecked) {
					// Already authorised: just send the new state. Both apps go in the list with
					// status taken from the current switches; for example, facebook on and twitter
					// off sends facebook status 1 and twitter status 0.
					if (facebookApp.hasToken == 1) {
						List<SnsApplication> appList = new ArrayList<SnsApplication>(2);
						AppListRequests appListReq = new AppListRequests();
						facebookApp.status = facebookSwitch.isChecked() ? 1 : 0;
						twitterApp.status = twitterSwitch.isChecked() ? 1 : 0;

						appList.add(facebookApp);
						appList.add(twitterApp);
						appListReq.enqueueAddSetting(ActivitySocialSettings.this, SynapseAccountManager.getInstance().getUserId(getApplicationContext()), appList,
								new AddSettingListener() {

									@Override
									public void onResult(Boolean response) {
										Logger2.logError("request success");
									}

									@Override
									public void onError(String error) {
										Logger2.logError("request fail");
									}
								});
					} else {
						try {
							// Not authorised yet: remember which network the login is for, then
							// open the login page built from the user id and the URL-encoded
							// account token; the switch stays on until a login callback settles
							// it.
							pendingAppName = "FACEBOOK";
							showLoginDialog("https://sns.service.example/auth/facebook?uuid="
									+ SynapseAccountManager.getInstance().getUserId(getApplicationContext())
									+ "&token="
									+ URLEncoder.encode(SynapseAccountManager.getInstance().getToken(getApplicationContext()), "UTF-8"),
									"https://sns.service.example/auth/facebook/callback", "=====");

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Turning off needs no login; the server gets both apps' current states, and
					// the response is only logged.
					List<SnsApplication> appList = new ArrayList<SnsApplication>(2);
					AppListRequests appListReq = new AppListRequests();
					facebookApp.status = facebookSwitch.isChecked() ? 1 : 0;
					twitterApp.status = twitterSwitch.isChecked() ? 1 : 0;

					appList.add(facebookApp);
					appList.add(twitterApp);
					appListReq.enqueueAddSetting(ActivitySocialSettings.this, SynapseAccountManager.getInstance().getUserId(getApplicationContext()), appList, new AddSettingListener() {

						@Override
						public void onResult(Boolean response) {
							Logger2.logError("request success");
						}

						@Override
						public void onError(String error) {
							Logger2.logError("request fail");
						}
					});

				}
			}
		});

		// Same flow as the facebook switch, using the twitter app, the twitter flag and the
		// twitter login page.
		twitterSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if (ignoreTwitterChange) {
					ignoreTwitterChange = false;
					return;
				}

				if (!NabuUtility.isNetworkConnected(ActivitySocialSettings.this)) {
					new AlertDialog.Builder(ActivitySocialSettings.this).setCancelable(false).setMessage(R.string.no_network_connection)
							.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									ignoreTwitterChange = true;
									twitterSwitch.setChecked(!isChecked);
								}
							}).show();

					return;
				}

				if (isChecked) {
					if (twitterApp.hasToken == 1) {
						List<SnsApplication> appList = new ArrayList<SnsApplication>(2);
						AppListRequests appListReq = new AppListRequests();
						facebookApp.status = facebookSwitch.isChecked() ? 1 : 0;
						twitterApp.status = twitterSwitch.isChecked() ? 1 : 0;

						appList.add(facebookApp);
						appList.add(twitterApp);
						appListReq.enqueueAddSetting(ActivitySocialSettings.this, SynapseAccountManager.getInstance().getUserId(getApplicationContext()), appList,
								new AddSettingListener() {

									@Override
									public void onResult(Boolean response) {
										Logger2.logError("request success");
									}

									@Override
									public void onError(String error) {
										Logger2.logError("request fail");
									}
								});
					} else {
						try {
							pendingAppName = "TWITTER";
							showLoginDialog("https://sns.service.example/auth/twitter?uuid="
									+ SynapseAccountManager.getInstance().getUserId(getApplicationContext())
									+ "&token="
									+ URLEncoder.encode(SynapseAccountManager.getInstance().getToken(getApplicationContext()), "UTF-8"),
									"https://sns.service.example/auth/twitter/callback", "=====");

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					List<SnsApplication> appList = new ArrayList<SnsApplication>(2);
					AppListRequests appListReq = new AppListRequests();
					facebookApp.status = facebookSwitch.isChecked() ? 1 : 0;
					twitterApp.status = twitterSwitch.isChecked() ? 1 : 0;

					appList.add(facebookApp);
					appList.add(twitterApp);
					appListReq.enqueueAddSetting(ActivitySocialSettings.this, SynapseAccountManager.getInstance().getUserId(getApplicationContext()), appList, new AddSettingListener() {

						@Override
						public void onResult(Boolean response) {
							Logger2.logError("request success");
						}

						@Override
						public void onError(String error) {
							Logger2.logError("request fail");
						}
					});

				}
			}
		});

		// A connected app's label opens its details.
		View.OnClickListener openConnectedAccount = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any view other than the twitter label resolves to the facebook app; an app
				// without a token opens nothing.
				SnsApplication app = v.getId() == R.id.tvTwitter ? twitterApp : facebookApp;
				if (app.hasToken == 1) {
					startActivity(new Intent(ActivitySocialSettings.this, ActivityConnectedAccount.class).putExtra("SNS", app));
				}
			}
		};
		findViewById(R.id.tvFacebook).setOnClickListener(openConnectedAccount);
		findViewById(R.id.tvTwitter).setOnClickListener(openConnectedAccount);

		pulseSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved and applied the same way as the hi-five setting.
				if (bandSettings != null) {
					bandSettings.Pulse = isChecked ? 1 : 0;
					NabuUtility.saveBandSettingsForDevice(ActivitySocialSettings.this, AppSingleton.getInstance().getCurrentDeviceId(ActivitySocialSettings.this), bandSettings);
					applySettings(AppSingleton.getInstance().getCurrentDevice(ActivitySocialSettings.this), SettingType.BASIC);
				}

				// The pulse alarm is set on every toggle, even when no band settings were loaded.
				NabuUtility.setPulseAlarm(ActivitySocialSettings.this, true);
			}
		});
	}

	/**
	 * Fetch sns applications.
	 */
	final void fetchSnsApplications() {
		// Asks the server for the user's SNS apps and sets the network switches from them. On
		// error with a network present it only shows the message; without a network it uses the
		// apps stored through AvroStorage.
		AppInfoRequests appListRequest = new AppInfoRequests();
		appListRequest.enqueueGetSetting(this, SynapseAccountManager.getInstance().getUserId(getApplicationContext()), new GetSettingListener() {

			@Override
			public void onResult(SnsAppList appList) {
				progressBar.setVisibility(View.GONE);
				Logger2.logError("On response");
				progressBar.setVisibility(View.GONE);

				// Apps with other ids are ignored; if one network is absent from the list, its
				// previous object, and so its status, is kept.
				for (SnsApplication app : appList.appList) {
					if (app.appId.equals("facebook")) {
						facebookApp = app;
					} else if (app.appId.equals("twitter")) {
						twitterApp = app;
					}
				}

				// Flags are set before setChecked so the listeners skip these changes; a switch is
				// shown on only when the app is both enabled and holds a token.
				ignoreFacebookChange = true;
				ignoreTwitterChange = true;
				facebookSwitch.setChecked(facebookApp.status == 1 && facebookApp.hasToken == 1);
				twitterSwitch.setChecked(twitterApp.status == 1 && twitterApp.hasToken == 1);

				// Stop ignoring switch changes once the programmatic updates are through
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ignoreFacebookChange = false;
						ignoreTwitterChange = false;
					}
				}, 300);
			}

			@Override
			public void onError(String error) {
				progressBar.setVisibility(View.GONE);

				if (NabuUtility.isNetworkConnected(ActivitySocialSettings.this)) {
					Logger2.logError("Error Resp" + error);
					// The server's error text is shown as is, and the switches keep their current
					// state.
					Toast.makeText(ActivitySocialSettings.this, error, Toast.LENGTH_LONG).show();
				} else {
					// Offline: fall back to the locally stored applications
					Collection<SnsApplication> collection = AvroStorage.getInstance(ActivitySocialSettings.this).load(new SnsApplication());

					for (SnsApplication app : collection) {
						if (app.appId.equals("facebook")) {
							facebookApp = app;
						} else if (app.appId.equals("twitter")) {
							twitterApp = app;
						}
					}

					ignoreFacebookChange = true;
					ignoreTwitterChange = true;

					// Offline, only status decides the switch; hasToken is not checked here,
					// unlike the online path.
					facebookSwitch.setChecked(facebookApp.status == 1);
					twitterSwitch.setChecked(twitterApp.status == 1);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							ignoreFacebookChange = false;
							ignoreTwitterChange = false;
						}
					}, 300);
				}
			}
		});
	}

	/**
	 * Show login dialog.
	 *
	 * @param sUrl
	 *            the login url
	 * @param sPattern
	 *            the success url pattern
	 * @param sFail
	 *            the failure url pattern
	 */
	public final void showLoginDialog(String sUrl, String sPattern, String sFail) {
		// The dialog reads the login URL and the success and failure patterns from these argument
		// keys; the instance is kept in loginDialog so that onLoginSucceeded can dismiss it.
		loginDialog = new SnsLoginDialog();
		Bundle bundle = new Bundle();
		bundle.putString("URL", sUrl);
		bundle.putString("URL_PATTERN", sPattern);
		bundle.putString("URL_FAIL_PATTERN", sFail);
		loginDialog.setArguments(bundle);
		loginDialog.show(getFragmentManager(), "SNSLOGIN");
	}

	/**
	 * Called when the login reaches its success pattern. It marks the pending app as enabled and
	 * authorised, sends only that app, and on success refetches so the switches reflect the
	 * server; on error nothing changes on screen.
	 */
	@Override
	public final void onLoginSucceeded() {
		loginDialog.dismiss();
		// pendingAppName holds the constant set before the dialog opened; any value other than the
		// twitter tag picks the facebook app.
		SnsApplication app = pendingAppName == twitterId ? twitterApp : facebookApp;

		if (app != null) {
			List<SnsApplication> appList = new ArrayList<SnsApplication>(2);
			AppListRequests appListReq = new AppListRequests();
			app.status = 1;
			app.hasToken = 1;
			appList.add(app);

			appListReq.enqueueAddSetting(ActivitySocialSettings.this, SynapseAccountManager.getInstance().getUserId(getApplicationContext()), appList, new AddSettingListener() {

				@Override
				public void onResult(Boolean response) {
					fetchSnsApplications();
				}

				@Override
				public void onError(String error) {
				}
			});
		}
	}

	/**
	 * Cancelling the login turns the pending network's switch back off, setting its flag first so
	 * no request is sent for that change.
	 */
	@Override
	public final void onLoginCancelled() {
		if (pendingAppName.equals(twitterId)) {
			ignoreTwitterChange = true;
			twitterSwitch.setChecked(false);
		} else if (pendingAppName.equals(facebookId)) {
			ignoreFacebookChange = true;
			facebookSwitch.setChecked(false);
		}
	}

	/**
	 * A failed login is logged and then handled like a cancel.
	 */
	@Override
	public final void onLoginFailed(String arg0) {
		Logger2.logError(arg0);

		if (pendingAppName.equals(twitterId)) {
			ignoreTwitterChange = true;
			twitterSwitch.setChecked(false);
		} else if (pendingAppName.equals(facebookId)) {
			ignoreFacebookChange = true;
			facebookSwitch.setChecked(false);
		}
	}

	/**
	 * On auth completed.
	 *
	 * @param e
	 *            the e
	 */
	@Subscribe
	public void onAuthCompleted(final AuthenticationCompletedEvent e) {
		// Otto delivers the event on the thread that posted it, so the event is handed to
		// onAuthenticationCompleted on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onAuthenticationCompleted(e);
			}
		});
	}
}
