/*
 * Shared setup for the start and account tests. It starts the stub server, points both the app and
 * the SDK at its URL, and resets static SDK and process state left by earlier tests. It then
 * grants the device BLE and notification access. The helpers create unique logins and accounts
 * through the same account manager the app uses, and waitFor pumps the main looper while
 * background work completes.
 */
package com.tallavik.android.nabuutilitylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.ProcessState;
import com.tallavik.stubs.server.AppEndpoints;
import com.tallavik.stubs.server.SdkEndpoints;
import com.tallavik.stubs.server.StubServer;
import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SignupRequest;
import com.tallavik.synapsesdk.SynapseSDK;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the start and account tests share: the stand-in server, a device as the app expects it, accounts. */
final class StartTestSupport {
	/**
	 * Fits SignupRequest's password rule of 8 to 200 characters.
	 */
	static final String PASSWORD = "secret-pass1";

	private StartTestSupport() {
	}

	/** Starts the stand-in server and readies the device: BLE, notification access, a fresh session. */
	static SdkEndpoints setUp() {
		AppEndpoints.register();
		SdkEndpoints server = SdkEndpoints.register(StubServer.start());
		Application app = RuntimeEnvironment.getApplication();
		// The server may have had to take another port than the one config.properties names.
		AppConstants.serverBaseUrl = StubServer.baseUrl();
		// The app's URL and the SDK's HTTP base are set separately, so both must point at the
		// server.
		HttpUtility.SetServerBase(StubServer.baseUrl());
		// The SDK and the account manager outlive one test's application.
		SynapseSDK.AppContext = app;
		SynapseAccountManager.getInstance().initSdk(app, "Miso");
		// Drops credentials saved by an earlier test, so every test starts signed out.
		SynapseAccountManager.getInstance().sdk.ClearSavedCredentials();
		ProcessState.reset();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Naming the app's own listener component here grants notification access, which the
		// splash checks on start.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				app.getPackageName() + "/com.tallavik.android.nabuutility.services.NLService");
		return server;
	}

	static String newEmail() {
		// Eight hex characters of a random UUID keep emails unique across tests sharing one
		// server.
		return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
	}

	static String newPhone() {
		// Math.random() stays below 1, so the suffix runs from 1000000 to 9999998 and always has
		// seven digits, e.g. +15551234567.
		return "+1555" + (1000000 + (int) (Math.random() * 8999999));
	}

	/** An account made on the server the way the sign-up screen makes it; its phone verified when asked. */
	static String newAccount(SdkEndpoints server, String phone, boolean verified) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String email = newEmail();
		// The key that register returns is what requestVerification takes.
		String key = SynapseAccountManager.getInstance().register(app, new SignupRequest(email, phone, PASSWORD));
		if (verified) {
			SynapseAccountManager.getInstance().requestVerification(app, phone, LoginType.Phone, key);
			// The code is read back from the server's record for that phone, as a user would
			// receive it.
			SynapseAccountManager.getInstance().sendVerification(app, phone, LoginType.Phone, server.verificationKey(phone));
		}
		return email;
	}

	/**
	 * Runs the main looper, its clock going on with the wait, until the condition holds (background
	 * tasks post their results to it).
	 */
	static void waitFor(BooleanSupplier condition) {
		// At most 400 rounds of 25 ms, about 10 s of both looper time and real time; the real
		// sleep lets background threads progress. After that it returns silently and the caller's
		// assertion fails.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs whatever the final round's background work posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
