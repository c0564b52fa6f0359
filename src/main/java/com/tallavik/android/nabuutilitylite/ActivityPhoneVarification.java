/*
 * Shows the phone number being confirmed and collects the verification PIN for it. Launch extras
 * decide the flow: PHONE is displayed, while FROM_PHONE_ENTRY, FROM_PROFILE and a stored
 * WeChat-login flag choose whether a code is requested on open and where cancel leads. The verify
 * button runs VerifyCodeTask, and the not-received link, revealed after 15 seconds, runs
 * PhoneVerificationTask again; both hide the error line first. showErrorMessage may be called from
 * any thread and moves itself onto the main thread.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallavik.android.nabuutility.crypto.ScreenTracker;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

public class ActivityPhoneVarification extends Activity {
    EditText pinInput;
    TextView phoneView;
    TextView messageView;
    TextView cancelView;
    TextView notReceivedView;
    TextView errorMessageView;

    Button verifyButton;
    ProgressBar progressBar;
    boolean fromProfile = false;
    boolean fromPhoneEntry = false;
    String phoneNumber, clientFlag;
    /**
     * Created with the activity on the main thread, so its delayed posts run there.
     */
    final Handler handler = new Handler();

    boolean weChatLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.a_phone_varification);
        super.onCreate(savedInstanceState);
        ScreenTracker.sendScreenView(this, "Phone Verification Screen");
        Bundle bundle = getIntent().getExtras();
        weChatLogin = NabuPrefs.getBoolean2(this, "WE_CHAT_LOGIN");

        if (bundle != null) {
            clientFlag = bundle.getString("TPT_CLIENT_FLAG");
            phoneNumber = bundle.getString("PHONE");
            fromProfile = bundle.getBoolean("FROM_PROFILE");
            try {
                // getBoolean returns false when the extra is absent, so screens other than phone
                // entry need not set it.
                fromPhoneEntry = bundle.getBoolean("FROM_PHONE_ENTRY");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A code is requested on open only when the stored EMILY_REG_KEY string is empty and the
        // screen was neither opened from phone entry nor in WeChat login mode; otherwise a code is
        // only sent through the not-received link.
        if (NabuPrefs.getString2(getApplicationContext(), "EMILY_REG_KEY").equalsIgnoreCase("") && !fromPhoneEntry && !weChatLogin) {
            PhoneVerificationTask task = new PhoneVerificationTask(this);
            task.execute();
        }

        pinInput = (EditText) findViewById(R.id.etVerifyPin);
        cancelView = (TextView) findViewById(R.id.tvCancel);
        phoneView = (TextView) findViewById(R.id.tvPhone);
        notReceivedView = (TextView) findViewById(R.id.tvNotReceive);

        // After 15000 ms the resend link is revealed, but only if it is still hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (notReceivedView != null && notReceivedView.getVisibility() == View.GONE)
                    notReceivedView.setVisibility(View.VISIBLE);
            }
        }, 15000L);

        errorMessageView = (TextView) findViewById(R.id.tvErrorMessage);
        messageView = (TextView) findViewById(R.id.tvMessage);
        verifyButton = (Button) findViewById(R.id.btnVerifyAccount);
        progressBar = (ProgressBar) findViewById(R.id.pgbar);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String verificationCode = pinInput.getText().toString();

                // An empty PIN shows the invalid-PIN error and sends nothing.
                if (TextUtils.isEmpty(verificationCode)) {
                    showErrorMessage(R.string.error_invalid_pin);
                    return;
                }

                // Clear old error messages
                errorMessageView.setVisibility(View.GONE);
                // Hiding the error line matters because showErrorMessage only writes while the
                // view is gone, so the next error can appear.
                errorMessageView.setText(R.string.the_verification_code_has_expired);
                new VerifyCodeTask(ActivityPhoneVarification.this).execute();
            }
        });

        notReceivedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clear old error messages
                errorMessageView.setVisibility(View.GONE);
                errorMessageView.setText(R.string.the_verification_code_has_expired);

                // Requests a fresh code on each tap, after the same error reset as verify.
                PhoneVerificationTask task = new PhoneVerificationTask(ActivityPhoneVarification.this);
                task.execute();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From phone entry, cancel reopens that screen; otherwise, outside the profile
                // flow, non-WeChat users go to sign-up with the client flag forwarded when
                // non-empty, and WeChat users get RESULT_CANCELED. From the profile flow the
                // screen only finishes.
                if (fromPhoneEntry) {
                    Intent intent = new Intent(ActivityPhoneVarification.this, ActivityPhoneNumberEntry.class);
                    startActivity(intent);
                } else if (!fromProfile) {
                    if (!weChatLogin) {
                        Intent intent = new Intent(ActivityPhoneVarification.this, ActivitySignUp.class);
                        if (clientFlag != null && !clientFlag.equalsIgnoreCase("")) {
                            intent.putExtra("TPT_CLIENT_FLAG", clientFlag);
                        }
                        startActivity(intent);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                }

                finish();
            }

        });


        phoneView.setText(phoneNumber);
    }

    public final void showErrorMessage(final int message) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // Only writes while the view is hidden, so the first error stays until a button hides
            // it again, and later calls are dropped.
            if (errorMessageView != null && errorMessageView.getVisibility() == View.GONE) {
                errorMessageView.setText(message);
                errorMessageView.setVisibility(View.VISIBLE);
            }
        } else {
            // Off the main thread the method reposts itself to the main looper, where the repeated
            // call takes the first branch.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorMessage(message);
                }
            });
        }
    }
}
