/*
 * Refreshes the download list on ActivityMain when a broadcast reports a finished download. Each
 * call to onReceive first unregisters activity.downloadReceiver from the LocalBroadcastManager. It
 * then checks that the action equals AppConstants.synapseServiceName and that the
 * DOWNLOAD_COMPLETED extra is true. If both hold, it asks the DownloadFragment to refresh on the
 * UI thread.
 */
package com.tallavik.android.nabuutilitylite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutilitylite.bands.DownloadFragment;

//Download Receiver
final class DownloadReceiver extends BroadcastReceiver {
	final ActivityMain activity;

	DownloadReceiver(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Unregistering comes before the action check, so the first broadcast this receiver gets
		// removes the registration, whether or not it matches.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.downloadReceiver);
		if (intent.getAction().equals(AppConstants.synapseServiceName)) {
			if (intent.getBooleanExtra("DOWNLOAD_COMPLETED", false)) {
				// Download completed, refresh the download fragment
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // The fragment is found by its canonical class name used as a tag; when no
                        // fragment is added under that tag, nothing is refreshed.
                        DownloadFragment fragment = (DownloadFragment) activity.getFragmentManager().findFragmentByTag(DownloadFragment.class.getCanonicalName());
                        if(fragment!=null){
                            fragment.refresh();
                        }
                    }
                });
			}
		}
	}


}
