/*
 * Reads category, categoryMessage and comment from ActivityFeedback in the background and looks up
 * the stored user data for an e-mail address. It returns the id from submitFeedback. onPostExecute
 * then closes the screen or shows a failure text.
 */
package com.tallavik.android.nabuutilitylite;

import android.os.AsyncTask;
import android.view.View;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.synapsesdk.UserData;

/**
 * Sends the feedback of ActivityFeedback (its category, the category label as title and the
 * comment) with the user's first e-mail login. The screen closes once the server has taken it.
 */
final class SubmitFeedbackTask extends AsyncTask<Void, Void, Long> {
	final ActivityFeedback activity;

	/**
	 * The byte only tells this constructor apart; it carries nothing.
	 */
	SubmitFeedbackTask(ActivityFeedback activity, byte unused) {
		this.activity = activity;
	}

	@Override
	protected final Long doInBackground(Void... params) {
		// Stays empty when no user data is stored or it has no e-mail login. The feedback is still
		// sent.
		String email = "";
		try {
			UserData userData = NabuUtility.loadUserData(activity);
			if (userData != null && userData.GetEmailLoginCount() > 0) {
				email = userData.GetEmailLogin(0).Login;
			}
			return SynapseAccountManager.getInstance().submitFeedback(activity.getApplicationContext(),
					activity.category, activity.categoryMessage, activity.comment, email);
		} catch (Exception e) {
			Logger2.logError(e.getMessage());
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Long feedbackId) {
		activity.progressBar.setVisibility(View.GONE);
		if (feedbackId != null && feedbackId > 0) {
			activity.finish();
		} else {
			activity.messageView.setText(R.string.request_failed);
		}
	}
}
