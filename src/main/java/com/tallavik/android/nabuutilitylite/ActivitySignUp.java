package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

/**
 * Creates an account from an email address, a phone number (with its country code) and a
 * password, then goes on to verify the phone number. Opened for a result with WE_CHAT_LOGIN, the
 * verification screen hands its result back to that caller.
 */
public class ActivitySignUp extends Activity {

	EditText emailInput;
	EditText phoneInput;
	EditText passwordInput;
	Button signUpButton;
	ProgressBar progressBar;

	String tptClientFlag;
	boolean weChatLogin = false;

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
	}
}
