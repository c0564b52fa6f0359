/*
 * Collects user feedback by asking for a category and a comment, and on submit sends them through
 * SubmitFeedbackTask. The submit button stays disabled until a category is picked. On submit, an
 * empty trimmed comment or a missing network connection shows a message and nothing is sent. The
 * progress bar is shown while the task runs, and it doubles as a busy flag that blocks the back
 * button.
 */
package com.tallavik.android.nabuutilitylite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.synapsesdk.Feedback;
import com.squareup.otto.Subscribe;

public class ActivityFeedback extends BaseActivity {

    private RadioGroup cateogoryGroup;
    EditText commentInput;
    ProgressBar progressBar;
    Button submitButton;
    TextView messageView;
    /**
     * Set only by the radio listener; null until a category is checked, which is why submitting is
     * disabled until then.
     */
    Feedback.Category category;
    String categoryMessage = "";
    String comment = "";
    SubmitFeedbackTask submitTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_feedback);
        cateogoryGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        commentInput = (EditText) findViewById(R.id.etComment);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        progressBar = (ProgressBar) findViewById(R.id.pgBar);
        messageView = (TextView) findViewById(R.id.tvMessage);

        // Disabled here and enabled on the first category choice, so the task never starts without
        // a category.
        submitButton.setEnabled(false);
        cateogoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio0:
                        category = Feedback.Category.BUG_REPORT;
                        categoryMessage = getString(R.string.i_have_a_problem);
                        break;

                    case R.id.radio1:
                        category = Feedback.Category.FEATURE_REQUEST;
                        categoryMessage = getString(R.string.i_have_a_suggestion);
                        break;

                    case R.id.radio2:
                        category = Feedback.Category.GENERAL;
                        categoryMessage = getString(R.string.other);
                        break;
                    // An unknown radio id falls back to the bug-report category and its message.
                    default:
                        category = Feedback.Category.BUG_REPORT;
                        categoryMessage = getString(R.string.i_have_a_problem);
                        break;
                }
                submitButton.setEnabled(true);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                // Leading and trailing whitespace is trimmed first, so a comment made only of
                // spaces counts as empty.
                comment = commentInput.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {
                    // Any previous error message is cleared before the network check, so only the
                    // current outcome stays on screen.
                    messageView.setText("");
                    if (NabuUtility.isNetworkConnected(ActivityFeedback.this)) {
                        progressBar.setVisibility(View.VISIBLE);
                        submitTask = new SubmitFeedbackTask(ActivityFeedback.this, (byte) 0);
                        // Each tap that passes the checks creates and runs a new task and stores
                        // it in submitTask.
                        submitTask.execute();
                    } else {
                        messageView.setText(R.string.no_network_connection);
                    }
                } else {
                    messageView.setText(R.string.description_should_not_be_empty_);
                }
            }
        });
    }
    @Subscribe
    public void onAuthCompleted(final AuthenticationCompletedEvent authenticationCompletedEvent) {
        this.runOnUiThread(new Runnable() {

            public final void run() {
                // Authentication events are handed to the base activity on the UI thread; this
                // screen does nothing else with them.
                onAuthenticationCompleted(authenticationCompletedEvent);
            }
        });
    }
    @Override
    public void onBackPressed() {
        // While the progress bar is visible, back presses are swallowed, so the screen cannot be
        // left during a submission.
        if (progressBar.getVisibility() != View.VISIBLE)
            super.onBackPressed();
    }

}
