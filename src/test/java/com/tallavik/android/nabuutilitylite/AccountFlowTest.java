/*
 * Drives the account screens end to end against the server returned by StartTestSupport.setUp,
 * clicking real activities under Robolectric. Each test chains screens by reading the intent the
 * previous screen started from the application shadow and building the next activity from it.
 * Sign-up, phone verification, sign-in, social sign-in through a WebView client, the profile
 * download service and error toasts are all checked. Background work is awaited with
 * StartTestSupport.waitFor polling a condition, and the looper is idled where a screen posts
 * delayed UI changes.
 */
package com.tallavik.android.nabuutilitylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.services.UserProfileService;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.synapsesdk.UserData;
import com.tallavik.stubs.server.SdkEndpoints;
import com.tallavik.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Sign in, sign up (also with Facebook or Google) and add and verify a phone number, through the screens and their tasks. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
	/**
	 * Server handle from StartTestSupport.setUp; tests use it to read the verification code sent
	 * to a number and to search accounts.
	 */
	SdkEndpoints server;
	Application app;

	@Before
	public void setUp() {
		// Runs before each test, so every test gets a fresh server handle from the shared support
		// setup.
		server = StartTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The application shadow keeps started activities in a queue, and this call removes the oldest
	 * one. Calling it twice moves on to the next start, and it returns null when nothing was
	 * started, which the wrong-password test relies on.
	 */
	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Casts without checking, so the id must belong to an EditText in the activity's layout.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * A null intent is passed through to Robolectric.buildActivity, so the screen starts with its
	 * default intent.
	 */
	ActivityLogin signIn(Intent intent, String user, String password) {
		return signIn(ActivityLogin.class, intent, user, password);
	}

	<T extends ActivityLogin> T signIn(Class<T> screen, Intent intent, String user, String password) {
		// setup() runs create, start and resume, so the form fields exist before they are typed
		// into.
		T login = Robolectric.buildActivity(screen, intent).setup().get();
		type(login, R.id.etUsername, user);
		type(login, R.id.etPassword, password);
		// The click only starts the sign-in; callers wait for isFinishing or for the progress bar,
		// because the outcome arrives later.
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	@Test
	public void signUpVerifyThePhoneAndSignInReachesSetup() {
		String email = StartTestSupport.newEmail();
		String phone = StartTestSupport.newPhone();
		ActivitySignUp signUp = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
		type(signUp, R.id.etEmail, email);
		type(signUp, R.id.etPhoneNumber, phone);
		type(signUp, R.id.etPassword, StartTestSupport.PASSWORD);
		signUp.findViewById(R.id.btnSignUp).performClick();
		// The sign-up screen finishes only after the server accepts the account, so waiting here
		// orders the checks below after the request.
		StartTestSupport.waitFor(signUp::isFinishing);

		Intent next = nextStarted();
		assertEquals(ActivityPhoneVarification.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("PHONE"));
		// Sign-up must have stored a registration key in NabuPrefs; an empty string means nothing
		// was stored.
		assertFalse(NabuPrefs.getString2(app, "EMILY_REG_KEY").isEmpty());

		ActivityPhoneVarification verify = Robolectric.buildActivity(ActivityPhoneVarification.class, next).setup().get();
		// The code is read back from the server for this number, in the same way a user would copy
		// it from the message.
		type(verify, R.id.etVerifyPin, server.verificationKey(phone));
		verify.findViewById(R.id.btnVerifyAccount).performClick();
		StartTestSupport.waitFor(verify::isFinishing);
		assertEquals(app.getString(R.string.mobile_number_verified), ShadowToast.getTextOfLatestToast());

		next = nextStarted();
		assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
		// Uses the subclass so the result code can be captured at the moment finish() runs, before
		// the activity is torn down.
		LoginKeepingTheResultAtFinish login = signIn(LoginKeepingTheResultAtFinish.class, next, email, StartTestSupport.PASSWORD);
		StartTestSupport.waitFor(login::isFinishing);
		assertEquals(ActivitySetup.class.getName(), nextStarted().getComponent().getClassName());
		// the platform hands back the result that is set when finish() runs
		assertEquals(Activity.RESULT_OK, login.resultAtFinish);
	}

	/**
	 * Records the result code from inside finish(), because that is the value the platform hands
	 * back to the caller.
	 */
	public static class LoginKeepingTheResultAtFinish extends ActivityLogin {
		/**
		 * Integer.MIN_VALUE marks "finish never ran"; RESULT_OK is -1, so a missing finish fails
		 * the assertion instead of matching by chance.
		 */
		int resultAtFinish = Integer.MIN_VALUE;

		@Override
		public void finish() {
			// Read before super.finish(), so this is the result set by the time finish was called.
			resultAtFinish = shadowOf(this).getResultCode();
			super.finish();
		}
	}

	/** Plays the page the site redirected to into the shown sign-in dialog's WebView. */
	static void pageStarted(ActivitySignUp signUp, String url) {
		// oauthDialog must already be shown, so callers click the provider button and idle the
		// main looper first.
		WebView page = (WebView) signUp.oauthDialog.getView();
		// Calls the screen's own WebViewClient directly with the redirect URL, as if the page had
		// started loading there.
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
	}

	@Test
	public void aFacebookSignInFillsTheEmailAndTheSignUpKeepsTheNetworkAnUnknownTokenFails() throws Exception {
		String email = StartTestSupport.newEmail();
		ActivitySignUp signUp = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
		signUp.findViewById(R.id.btnFacebook).performClick();
		// Lets the click's posted work run, so the sign-in dialog and its WebView exist before
		// pageStarted looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		HttpURLConnection signIn = (HttpURLConnection) new URL(StubServer.baseUrl() + "/signin/facebook?email=" + email).openConnection();
		// Redirects are not followed, so the Location header of the server's reply can be played
		// into the WebView as the redirect target.
		signIn.setInstanceFollowRedirects(false);
		pageStarted(signUp, signIn.getHeaderField("Location"));
		EditText emailField = signUp.findViewById(R.id.etEmail);
		// The email is filled in asynchronously after the token is resolved, so the test polls the
		// field until it matches.
		StartTestSupport.waitFor(() -> email.equals(emailField.getText().toString()));
		assertEquals(email, emailField.getText().toString());
		type(signUp, R.id.etPhoneNumber, StartTestSupport.newPhone());
		type(signUp, R.id.etPassword, StartTestSupport.PASSWORD);
		signUp.findViewById(R.id.btnSignUp).performClick();
		StartTestSupport.waitFor(signUp::isFinishing);
		// The search for "fb" with the email shows that the created account kept the Facebook
		// sign-in.
		assertTrue(server.searchFinds("fb", email, email));

		signUp = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
		signUp.findViewById(R.id.btnGoogle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The token value is not one the server issued, so resolving it must fail and produce the
		// sign-in-failed toast.
		pageStarted(signUp, "https://auth.company.example#access_token=unknown&token_type=Bearer&expires_in=3600");
		// Polls until any toast appears, because the token check runs off the main thread.
		StartTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInHasTheProfileServiceDownloadTheServersProfile() throws Exception {
		// The last argument is true here and false in the phone-entry test, where sign-in leads to
		// adding a number; this account reaches the profile download.
		String email = StartTestSupport.newAccount(server, StartTestSupport.newPhone(), true);
		signIn(null, email, StartTestSupport.PASSWORD);
		List<Intent> started = new ArrayList<>();
		StartTestSupport.waitFor(() -> {
			// getNextStartedService removes each intent it returns, so every poll drains the queue
			// into the list; this keeps intents that show up on earlier polls.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i);
			return started.stream().anyMatch(i -> i.getComponent().getClassName().equals(UserProfileService.class.getName()));
		});
		// The download intent is kept but not run yet, so the server copy can be changed first.
		Intent download = started.stream().filter(i -> i.getComponent().getClassName().equals(UserProfileService.class.getName())).findFirst().get();
		// meanwhile the profile changes on the server (from another phone)
		UserData profile = SynapseAccountManager.getInstance().getUserData(app);
		profile.SetNickname("Wren");
		SynapseAccountManager.getInstance().uploadUserData(app, profile);
		// Runs the queued download only after the server change, so the nickname can arrive only
		// if the service fetches from the server rather than reusing the sign-in data.
		Robolectric.buildIntentService(UserProfileService.class, download).create().handleIntent();
		// The service may finish its save asynchronously, so the test polls the stored profile.
		StartTestSupport.waitFor(() -> "Wren".equals(NabuUtility.loadUserData(app).GetNickname()));
		assertEquals("Wren", NabuUtility.loadUserData(app).GetNickname());
	}

	@Test
	public void signUpRefusesAPhoneNumberWithoutItsCountryCode() {
		ActivitySignUp signUp = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
		type(signUp, R.id.etEmail, StartTestSupport.newEmail());
		// Ten digits with no leading country code; the screen must refuse the number with a toast
		// and stay open.
		type(signUp, R.id.etPhoneNumber, "5551234567");
		type(signUp, R.id.etPassword, StartTestSupport.PASSWORD);
		signUp.findViewById(R.id.btnSignUp).performClick();
		// The refusal arrives as a toast, so the test waits for any toast before comparing its
		// text.
		StartTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.error_phone_no_include_country_code), ShadowToast.getTextOfLatestToast());
		assertFalse(signUp.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() throws Exception {
		String email = StartTestSupport.newAccount(server, StartTestSupport.newPhone(), true);
		// An empty password is refused before any request, so the toast and the hidden progress
		// bar can be checked at once, without waiting.
		ActivityLogin login = signIn(null, email, "");
		assertEquals(app.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, login.progressBar.getVisibility());

		type(login, R.id.etPassword, "not-the-password");
		login.findViewById(R.id.btnLogin).performClick();
		// The progress bar is hidden again when the server answers, which marks the end of the
		// failed attempt.
		StartTestSupport.waitFor(() -> login.progressBar.getVisibility() == View.GONE);
		// The toast shows the server's own message text, not a string resource.
		assertEquals("Invalid login or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A failed sign-in must start no other screen.
		assertNull(nextStarted());
	}

	@Test
	public void aSignedInUserAddsAPhoneNumberTypedWithSpacesAndVerifiesItWithTheCodeSentOrResent() throws Exception {
		String email = StartTestSupport.newAccount(server, StartTestSupport.newPhone(), false);
		ActivityLogin login = signIn(null, email, StartTestSupport.PASSWORD);
		StartTestSupport.waitFor(login::isFinishing);
		Intent next = nextStarted();
		assertEquals(ActivityPhoneNumberEntry.class.getName(), next.getComponent().getClassName());

		ActivityPhoneNumberEntry entry = Robolectric.buildActivity(ActivityPhoneNumberEntry.class, next).setup().get();
		// Drops the first two characters of a fresh number, then puts a space after the first
		// three and the next three characters; for the digits 5551234567 the typed text is "555
		// 123 4567".
		String number = StartTestSupport.newPhone().substring(2).replaceFirst("(...)(...)", "$1 $2 ");
		type(entry, R.id.etPhoneNumber, number);
		entry.findViewById(R.id.btnContinue).performClick();
		StartTestSupport.waitFor(entry::isFinishing);
		next = nextStarted();
		assertEquals(ActivityPhoneVarification.class.getName(), next.getComponent().getClassName());
		String phone = next.getStringExtra("PHONE");
		// The PHONE extra must end with the typed text, spaces included, after whatever prefix the
		// entry screen adds.
		assertTrue(phone.endsWith(number));
		// Adding the number sent its code: the screen does not send one itself.
		String sent = server.verificationKey(phone);
		assertNotNull(sent);

		ActivityPhoneVarification verify = Robolectric.buildActivity(ActivityPhoneVarification.class, next).setup().get();
		View resend = verify.findViewById(R.id.tvNotReceive);
		assertEquals(View.GONE, resend.getVisibility());
		// Advances the main looper clock by 15 s; the resend link appears after a delay no longer
		// than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		// Resending must replace the server's code for this number, so the test waits until it
		// differs from the first one.
		StartTestSupport.waitFor(() -> !sent.equals(server.verificationKey(phone)));

		String code = server.verificationKey(phone);
		// The first code is no longer valid after the resend, so verifying with it must show the
		// inline error, not finish the screen.
		type(verify, R.id.etVerifyPin, sent);
		verify.findViewById(R.id.btnVerifyAccount).performClick();
		View error = verify.findViewById(R.id.tvErrorMessage);
		StartTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.the_verification_code_is_invalid_please_check_the_code_amp_try_again),
				verify.errorMessageView.getText().toString());

		// The current code verifies the number, so the screen finishes and opens setup.
		type(verify, R.id.etVerifyPin, code);
		verify.findViewById(R.id.btnVerifyAccount).performClick();
		StartTestSupport.waitFor(verify::isFinishing);
		assertEquals(ActivitySetup.class.getName(), nextStarted().getComponent().getClassName());
	}
}
