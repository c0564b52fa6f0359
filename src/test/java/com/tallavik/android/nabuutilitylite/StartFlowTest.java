/*
 * Drives the app's launch through Robolectric, the way a user would meet it. Each test builds the
 * splash activity, reads the activity it started from the application's shadow, and builds that
 * one in turn. This covers the onboarding pager, the notification-access dialog, the Bluetooth
 * request and the session check. setUp readies a fresh server and device before each test. The
 * signed-in tests first create accounts on the stub server, then pump the main looper while
 * background work posts back.
 */
package com.tallavik.android.nabuutilitylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.stubs.server.SdkEndpoints;
import com.tallavik.synapsesdk.LoginType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Start, onboarding and the session check, through the splash as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
	/**
	 * Fresh for each test from StartTestSupport.setUp; used to make accounts whose phone
	 * verification needs the server's key.
	 */
	SdkEndpoints server;
	Application app;

	@Before
	public void setUp() {
		// Must run before any activity is built, because it sets the server URLs, clears saved
		// credentials and grants the notification access that the splash reads on start.
		server = StartTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Pops the oldest activity start recorded on the application shadow, so each call consumes one
	 * and the next call sees the following start.
	 */
	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Changes only the adapter state held by Robolectric's shadow, which the splash's Bluetooth
	 * check then reads.
	 */
	void setBluetooth(boolean on) {
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(on);
	}

	/**
	 * Depth-first search for a TextView whose text equals the given text exactly; isShown also
	 * requires every ancestor to be visible, so text inside a hidden parent does not count.
	 */
	static boolean showsText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		// Returns at the first matching child; an empty group or a plain non-text view yields
		// false.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void newInstallShowsWelcomePagesAndStartOpensLogin() {
		// Unlike the other tests, NabuUtility.isFirstRun is not called first, and there is no
		// session, so the splash goes to the welcome screen.
		Robolectric.buildActivity(ActivitySplash.class).setup();
		Intent next = nextStarted();
		assertEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());

		// Passing the recorded intent builds the welcome activity with whatever extras the splash
		// put on it.
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, next).setup().get();
		assertEquals(3, welcome.viewPager.getAdapter().getCount());
		assertTrue(showsText(welcome.viewPager, app.getString(R.string.welcome_page_activity)));
		// Jumps to the last of the three pages without animation; idling lets the pager lay out
		// that page before its text is searched.
		welcome.viewPager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(showsText(welcome.viewPager, app.getString(R.string.welcome_page_sleep)));

		welcome.findViewById(R.id.btnStart).performClick();
		assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void withoutNotificationAccessTheSplashAsksForIt() {
		// An empty listener list replaces the grant made in setUp, so the app's listener is no
		// longer named.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
		Robolectric.buildActivity(ActivitySplash.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.system_notification_alert), shadowOf(dialog).getMessage().toString());
		// Idling afterwards runs anything the click posted to the main looper before the started
		// intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted().getAction());
	}

	@Test
	public void signedInStartChecksTheSessionThenAsksForBluetoothAndOpensMain() throws Exception {
		// A verified account is created and signed in before the splash exists, so the splash
		// finds a saved session to check.
		String email = StartTestSupport.newAccount(server, StartTestSupport.newPhone(), true);
		SynapseAccountManager.getInstance().login(app, email, StartTestSupport.PASSWORD, LoginType.Email);
		// Its result is ignored; in the tests that call it first, the splash goes past the welcome
		// pages.
		NabuUtility.isFirstRun(app);
		// Bluetooth off makes the splash ask for it once the session check has passed.
		setBluetooth(false);

		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// The session check finishes in the background and posts back, so the looper is pumped
		// until the splash has asked for a result.
		StartTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
		Intent enable = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

		setBluetooth(true);
		// The adapter is switched on before RESULT_OK arrives, as it would be after the user
		// accepts.
		shadowOf(splash).receiveResult(enable, Activity.RESULT_OK, null);
		// Advances the looper clock by 600 ms so work the splash delays after the result runs
		// before the next start is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(ActivityMain.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startWithoutASessionOpensLogin() {
		// Nothing signed in and setUp cleared saved credentials, so the session check finds no
		// session.
		NabuUtility.isFirstRun(app);
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		StartTestSupport.waitFor(splash::isFinishing);
		assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
	}
}
