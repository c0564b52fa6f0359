/*
 * Drives five end-to-end flows under Robolectric against the server endpoints that
 * StartTestSupport.setUp provides. The flows are a WeChat auth-code callback routed through the
 * link screen into login or sign-up, a Messenger request to NabuAuthenticatorService that is
 * answered after the authorize screen, push registration on login, and a received push broadcast
 * that becomes a notification and a band write. Started activities and services are read one at a
 * time from the application shadow, so each read takes the oldest unread intent, and the reads
 * must follow the order in which the app fires them.
 */
package com.tallavik.android.nabuutilitylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;

import com.tallavik.android.ble.model.DeviceQueueItem;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.services.NabuAuthenticatorService;
import com.tallavik.android.nabuutilitylite.wxapi.WXEntryActivity;
import com.tallavik.stubs.server.AppEndpoints;
import com.tallavik.stubs.server.SdkEndpoints;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.UserData;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** WeChat sign-in and account link, a third-party client's authorization and a received push. */
@RunWith(RobolectricTestRunner.class)
public class LinkAuthorizePushTest {
	/**
	 * Reassigned before every test; used to create accounts and to read the phone verification pin
	 * the server issued.
	 */
	SdkEndpoints server;
	Application app;

	@Before
	public void setUp() {
		server = StartTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Removes and returns the oldest activity intent started through the application, or null when
	 * none is queued.
	 */
	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The WeChat app calls back with the user's auth code; returns the screen the sign-in starts. */
	Intent weChatSignIn(String code) {
		// Builds the callback the WeChat SDK would deliver, with a success code and the given auth
		// code. Passing the same code again signs in as the same WeChat identity, which the second
		// test relies on.
		Intent callback = new Intent(app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
				.putExtra(WXAPIFactory.EXTRA_AUTH_CODE, code);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
		// The entry screen finishes once it has handed off, so waiting for that guarantees the
		// follow-on activity is queued before nextStarted reads it.
		StartTestSupport.waitFor(entry::isFinishing);
		return nextStarted();
	}

	@Test
	public void aWeChatSignInIsLinkedToAnExistingAccountAndGoesOnToSetup() throws Exception {
		String email = StartTestSupport.newAccount(server, StartTestSupport.newPhone(), true);
		// A random code gives a WeChat identity that no account holds yet, so the app routes to
		// the link screen.
		Intent next = weChatSignIn(UUID.randomUUID().toString());
		assertEquals(ActivityWeChatLinkStart.class.getName(), next.getComponent().getClassName());

		ActivityWeChatLinkStart link = Robolectric.buildActivity(ActivityWeChatLinkStart.class, next).setup().get();
		link.findViewById(R.id.btnLogin).performClick();
		// The link screen starts login for a result, so the intent sits on the activity's shadow
		// and not in the application queue.
		Intent loginIntent = shadowOf(link).getNextStartedActivityForResult().intent;
		assertTrue(loginIntent.getBooleanExtra("WE_CHAT_LOGIN", false));

		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText(StartTestSupport.PASSWORD);
		login.findViewById(R.id.btnLogin).performClick();
		StartTestSupport.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A count of 1 shows that the signed-in user data now carries exactly the email login just
		// used.
		assertEquals(1, SynapseAccountManager.getInstance().getUserData(app).GetEmailLoginCount());

		// Results are not passed between separately built activities, so the login's RESULT_OK is
		// delivered by hand, using the same intent so the request code matches.
		shadowOf(link).receiveResult(loginIntent, Activity.RESULT_OK, null);
		assertEquals(ActivitySetup.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(link.isFinishing());
	}

	@Test
	public void anAccountCreatedOnTheLinkScreenIsMergedIntoTheWeChatAccount() throws Exception {
		// Kept so the final sign-in reuses this WeChat identity.
		String code = UUID.randomUUID().toString();
		ActivityWeChatLinkStart link = Robolectric.buildActivity(ActivityWeChatLinkStart.class, weChatSignIn(code)).setup().get();
		link.findViewById(R.id.btnCreateRazerId).performClick();
		// Sign-up is also started for a result from the link screen.
		ActivitySignUp signUp = Robolectric.buildActivity(ActivitySignUp.class, shadowOf(link).getNextStartedActivityForResult().intent).setup().get();
		String email = StartTestSupport.newEmail();
		String phone = StartTestSupport.newPhone();
		AccountFlowTest.type(signUp, R.id.etEmail, email);
		AccountFlowTest.type(signUp, R.id.etPhoneNumber, phone);
		AccountFlowTest.type(signUp, R.id.etPassword, StartTestSupport.PASSWORD);
		signUp.findViewById(R.id.btnSignUp).performClick();
		StartTestSupport.waitFor(signUp::isFinishing);

		// After sign-up, phone verification is started through the application queue, not for a
		// result.
		ActivityPhoneVarification verify = Robolectric.buildActivity(ActivityPhoneVarification.class, nextStarted()).setup().get();
		// The server returns the pin it issued to this phone number, so the verification can pass.
		AccountFlowTest.type(verify, R.id.etVerifyPin, server.verificationKey(phone));
		verify.findViewById(R.id.btnVerifyAccount).performClick();
		StartTestSupport.waitFor(verify::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

		UserData data = SynapseAccountManager.getInstance().getUserData(app);
		// Index 0 on both lists shows that the new email and phone became the WeChat user's
		// logins.
		assertEquals(email, data.GetEmailLogin(0).Login);
		assertEquals(phone, data.GetPhoneLogin(0).Login);
		// The WeChat sign-in names that one account now: signing in again needs no link.
		assertEquals(ActivitySetup.class.getName(), weChatSignIn(code).getComponent().getClassName());
	}

	@Test
	public void aBoundClientGetsItsTokensAfterTheUserAuthorizes() throws Exception {
		String email = StartTestSupport.newAccount(server, StartTestSupport.newPhone(), true);
		// Signs in directly through the account manager so the service has a user to authorize
		// for.
		SynapseAccountManager.getInstance().login(app, email, StartTestSupport.PASSWORD, LoginType.Email);

		// The service is created but not started; its binder is wrapped in a Messenger, as a bound
		// client would do.
		ServiceController<NabuAuthenticatorService> controller = Robolectric.buildService(NabuAuthenticatorService.class).create();
		Messenger service = new Messenger((android.os.IBinder) controller.get().onBind(new Intent()));
		final List<Message> replies = new ArrayList<>();
		// Request code 199 is sent as is. Replies go to a handler on the main looper and are
		// copied with Message.obtain because the looper recycles a message once handleMessage
		// returns.
		Message request = Message.obtain(null, 199);
		request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				replies.add(Message.obtain(message));
			}
		});
		// The client id must come back on the authorize screen as TPT_CLIENT_FLAG, and the session
		// token must come back in the reply.
		Bundle data = new Bundle();
		data.putString("clientId", "client-app");
		data.putString("scope", "fitness");
		data.putString("sessionToken", "client-session");
		request.setData(data);
		service.send(request);

		// The service starts the authorize screen asynchronously. Peeking does not consume the
		// intent, so nextStarted still finds it.
		StartTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = nextStarted();
		assertEquals(ActivityAuthorize.class.getName(), next.getComponent().getClassName());
		assertEquals("client-app", next.getStringExtra("TPT_CLIENT_FLAG"));

		ActivityAuthorize authorize = Robolectric.buildActivity(ActivityAuthorize.class, next).setup().get();
		authorize.findViewById(R.id.btnAuthorize).performClick();
		// Authorizing starts the service again with AUTHORIZE set. That start is not run
		// automatically, so the intent is fed to the same controller to reach the instance that
		// holds the pending request and its replyTo.
		Intent answer = shadowOf(app).getNextStartedService();
		assertTrue(answer.getBooleanExtra("AUTHORIZE", false));
		controller.withIntent(answer).startCommand(0, 1);

		StartTestSupport.waitFor(() -> !replies.isEmpty());
		// The reply code is 299. The echoed session token lets the client match the reply, and
		// RESP1 must be non-empty.
		assertEquals(299, replies.get(0).what);
		assertEquals("client-session", replies.get(0).getData().getString("sessionToken"));
		assertFalse(replies.get(0).getData().getString("RESP1").isEmpty());
		assertTrue(authorize.isFinishing());
	}

	@Test
	public void aSignInRegistersForPushAndTheServerGetsTheToken() throws Exception {
		String email = StartTestSupport.newAccount(server, StartTestSupport.newPhone(), true);
		// Login is built with no extras, which is a plain sign-in and not part of a link flow.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText(StartTestSupport.PASSWORD);
		login.findViewById(R.id.btnLogin).performClick();
		// The registration id is written to the app preferences asynchronously, so the test waits
		// for a non-empty value.
		StartTestSupport.waitFor(() -> !login.getAppPreferences().getString("registration_id", "").isEmpty());

		String registrationId = login.getAppPreferences().getString("registration_id", "");
		Map<String, String> tokens = AppEndpoints.deviceTokens(SynapseAccountManager.getInstance().getUserId(app));
		// The server must hold exactly one device token for this user, keyed by the stored
		// registration id.
		assertEquals(Collections.singletonMap(registrationId, "Google Play"), tokens);
	}

	@Test
	public void aReceivedPushShowsItsNotification() {
		// The app shows pushes only with a band paired.
		Device band = new Device();
		band.mAddress = "00:11:22:33:44:55";
		band.mDeviceId = "band-1";
		// The device is added straight to the shared paired list with only an address and id set.
		AppSingleton.getInstance().getPairedDeviceList(app).add(band);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("client_id", "band_steps");
		push.putExtra("textline", "Goal reached");
		push.putExtra("textline2", "10,000 steps today");
		push.putExtra("icon", "icon.png");
		app.sendBroadcast(push);
		// Running the main looper lets the receiver handle the broadcast and queue the
		// GcmIntentService start.
		shadowOf(Looper.getMainLooper()).idle();

		Intent work = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, work).create().get();
		// onHandleIntent is called directly on the test thread, so the push is processed before
		// the assertions.
		service.onHandleIntent(work);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification may be posted later, after the icon download, so the test waits until
		// one exists.
		StartTestSupport.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Goal reached", notification.extras.getString(Notification.EXTRA_TITLE));

		// The band gets it too, with the downloaded icon written ahead of the title.
		Intent toBand = shadowOf(app).getNextStartedService();
		// The next started service carries a DeviceQueueItem for the paired band's address, and
		// its first queued operation targets UUID_SETTING.
		DeviceQueueItem item = (DeviceQueueItem) toBand.getSerializableExtra("EXTRA_DEVICE_QUEUE_ITEM");
		assertEquals(band.mAddress, item.mAddress);
		assertEquals(NabuBLE.UUID_SETTING, item.mBleQueue.peekFirst().mUuid);
	}
}
