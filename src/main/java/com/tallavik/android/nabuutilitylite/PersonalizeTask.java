/*
 * Makes sure the shared user data is loaded, then uploads the current device's settings and shows
 * BodyDataFragment. The progress bar is shown in onPreExecute and hidden in onPostExecute. In
 * between, the user data is fetched in the background only when AppSingleton holds none.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.view.View;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutilitylite.bands.BodyDataFragment;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.NotLoggedInException;

final class PersonalizeTask extends AsyncTask<String, Void, Void> {
	final ActivityPersonalize activity;

	PersonalizeTask(ActivityPersonalize activity) {
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(String... params) {
		return loadUserData();
	}

	@Override
	protected final void onPostExecute(Void result) {
		// upload the settings of the current device
		NabuUtility.uploadSettings(activity, AppSingleton.getInstance().getCurrentDeviceId(activity));
		FragmentManager manager = activity.getFragmentManager();
		BodyDataFragment fragment = new BodyDataFragment();
		FragmentTransaction transaction = manager.beginTransaction();
		// The fragment replaces the content of R.id.baseLayout under tag "SECOND" and goes on the
		// back stack, so Back returns to the previous fragment.
		transaction.replace(R.id.baseLayout, fragment, "SECOND");
		transaction.addToBackStack(null);
		transaction.commit();
		activity.progressBar.setVisibility(View.GONE);
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		activity.progressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	private Void loadUserData() {
		// Data already cached in AppSingleton skips the fetch.
		if (AppSingleton.getInstance().sdkUserData == null) {
			try {
				AppSingleton.getInstance().sdkUserData = SynapseAccountManager.getInstance().getUserData(activity.getApplicationContext());
				NabuUtility.saveUserDataLocally(activity, AppSingleton.getInstance().sdkUserData);
			} catch (NotLoggedInException e) {
				e.printStackTrace();
				// Token errors send the user to login and finish the activity, but onPostExecute
				// still runs because finishing does not cancel the task.
				NabuUtility.startLoginActivity(activity.getApplicationContext());
				activity.finish();
			} catch (CopException e) {
				Logger2.logLongError(ActivityPersonalize.TAG2, e.GetMessage());
				e.printStackTrace();
			} catch (InvalidTokenException e) {
				e.printStackTrace();
				NabuUtility.startLoginActivity(activity.getApplicationContext());
				activity.finish();
			}
		}
		return null;
	}
}
