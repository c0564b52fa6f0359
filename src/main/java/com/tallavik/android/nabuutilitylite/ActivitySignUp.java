/*
 * Collects the sign-up form and an optional social sign-in, and leaves the server work to
 * SignUpTask. That task reads the input fields, progressBar, socialNetwork, tptClientFlag and
 * weChatLogin straight from this activity. For sign-in, a button sets googleSignIn, then
 * showOAuthDialog opens OAuthDialogFragment with the matching URL patterns, and the fragment
 * answers through onAuthResult or onAuthFailed. googleSignIn must not change between opening the
 * dialog and its answer, because it picks both the failure pattern and the kind of social network
 * built.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tallavik.android.nabuutility.callbacks.FacebookSocialNetwork;
import com.tallavik.android.nabuutility.callbacks.GooglePlusSocialNetwork;
import com.tallavik.android.nabuutilitylite.bands.OAuthDialogFragment;
import com.tallavik.android.nabuutilitylite.bands.OAuthListener;
import com.tallavik.synapsesdk.ISocialNetwork;

/**
 * Creates an account from an email address, a phone number (with its country code) and a
 * password, then goes on to verify the phone number. Opened for a result with WE_CHAT_LOGIN, the
 * verification screen hands its result back to that caller. A Facebook or Google sign-in fills in
 * the account's email address and links that social network to the account.
 */
public class ActivitySignUp extends Activity implements OAuthListener {

	/** The two sign-in addresses OAuthDialogFragment knows, and where each sends the token. */
	static final String FACEBOOK_URL = "https://www.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https://www.facebook.com/connect/login_success.html&response_type=token&scope=email";
	/**
	 * Prefix the dialog matches to see that the Facebook flow has ended. showOAuthDialog appends
	 * the token or error marker to it.
	 */
	static final String FACEBOOK_REDIRECT = "https://www.facebook.com/connect/login_success.html";
	static final String GOOGLE_URL = "https://accounts.google.com/AccountChooser?service=lso&continue=https%3A%2F%2Faccounts.google.com%2Fo%2Foauth2%2Fauth%3Fresponse_type%3Dtoken%26scope%3Demail%26redirect_uri%3Dhttps%3A%2F%2Fauth.company.example%26client_id%3DYOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com%26hl%3Den%26from_login%3D1%26as%3D4da15e7900300529&btmpl=authsub&hl=en";
	/**
	 * Where the Google flow ends. It has to match the redirect_uri encoded inside GOOGLE_URL, or
	 * the dialog never sees a matching address.
	 */
	static final String GOOGLE_REDIRECT = "https://auth.company.example";

	EditText emailInput;
	EditText phoneInput;
	EditText passwordInput;
	Button signUpButton;
	ProgressBar progressBar;

	/**
	 * Null when the extra is absent. SignUpTask passes it on to the verification screen only when
	 * it is not empty.
	 */
	String tptClientFlag;
	/**
	 * False unless the caller sets WE_CHAT_LOGIN. SignUpTask reads it to forward the caller's
	 * result through the verification screen.
	 */
	boolean weChatLogin = false;

	OAuthDialogFragment oauthDialog;
	/**
	 * Set on every sign-in tap and read again when the dialog answers, so it always describes the
	 * last dialog opened.
	 */
	boolean googleSignIn;
	/** The social network signed in to, sent with the sign-up. */
	ISocialNetwork socialNetwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.a_signup);
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tptClientFlag = bundle.getString("TPT_CLIENT_FLAG");
			weChatLogin = bundle.getBoolean("WE_CHAT_LOGIN");
		}

		emailInput = (EditText) findViewById(R.id.etEmail);
		phoneInput = (EditText) findViewById(R.id.etPhoneNumber);
		passwordInput = (EditText) findViewById(R.id.etPassword);
		progressBar = (ProgressBar) findViewById(R.id.pgBar);
		signUpButton = (Button) findViewById(R.id.btnSignUp);
		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SignUpTask(ActivitySignUp.this).execute();
			}
		});
		View.OnClickListener signInListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any view other than btnGoogle that uses this listener counts as Facebook.
				googleSignIn = v.getId() == R.id.btnGoogle;
				showOAuthDialog(googleSignIn ? GOOGLE_URL : FACEBOOK_URL, googleSignIn ? GOOGLE_REDIRECT : FACEBOOK_REDIRECT);
			}
		};
		findViewById(R.id.btnFacebook).setOnClickListener(signInListener);
		findViewById(R.id.btnGoogle).setOnClickListener(signInListener);
	}

	/**
	 * Shows the sign-in page; the token comes back in the redirect's fragment, a refusal as an
	 * error parameter (Facebook in the query, Google in the fragment).
	 */
	final void showOAuthDialog(String url, String redirect) {
		oauthDialog = new OAuthDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		bundle.putString("URL_PATTERN", redirect + "#access_token=");
		// Both patterns start from the same redirect, so the dialog tells success from refusal by
		// the suffix alone.
		bundle.putString("FAIL_URL_PATTERN", redirect + (googleSignIn ? "#error" : "?error"));
		oauthDialog.setArguments(bundle);
		oauthDialog.show(getFragmentManager(), "OAUTH");
	}

	@Override
	public void onAuthResult(String token, String email) {
		// Only the email field and socialNetwork change here. The user still types the phone and
		// password and taps sign up. A second sign-in replaces the earlier socialNetwork.
		oauthDialog.dismiss();
		emailInput.setText(email);
		socialNetwork = googleSignIn ? new GooglePlusSocialNetwork(token) : new FacebookSocialNetwork(token);
	}

	@Override
	public void onAuthFailed() {
		oauthDialog.dismiss();
		Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDialogClosed(boolean succeeded) {
	}
}
