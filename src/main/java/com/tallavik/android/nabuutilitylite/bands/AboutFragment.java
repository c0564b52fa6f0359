/*
 * Builds the about screen: it records a screen view, fills in the installed version, and routes
 * taps on the three document links and the feedback button to other activities. Document links
 * open ActivityWebView with a title and a local asset or web address passed as the PAGE_TITLE and
 * URL extras. Feedback opens ActivityFeedback only when a network is connected.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.ScreenTracker;
import com.tallavik.android.nabuutilitylite.ActivityFeedback;
import com.tallavik.android.nabuutilitylite.ActivityWebView;
import com.tallavik.android.nabuutilitylite.R;

public final class AboutFragment extends Fragment implements View.OnClickListener {

	TextView versionText, eulaText, openSourceText,
			privacyText, applicationName;
	Button feedbackButton;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so returning to the fragment after its view was destroyed
        // records the screen again.
        ScreenTracker.sendScreenView(getActivity(), "About");
		View fragView = inflater.inflate(R.layout.f_about, container, false);
		applicationName = (TextView) fragView.findViewById(R.id.tvName);
		versionText = (TextView) fragView.findViewById(R.id.tvVersion);
		eulaText = (TextView) fragView.findViewById(R.id.tvEULA);
		openSourceText = (TextView) fragView
				.findViewById(R.id.tvOpensourceNotice);
		privacyText = (TextView) fragView.findViewById(R.id.tvPrivacyPolicy);
		feedbackButton = (Button) fragView.findViewById(R.id.btnFeedback);
		// One listener serves all four views, and onClick tells them apart by comparing the tapped
		// view with these fields.
		feedbackButton.setOnClickListener(this);
		eulaText.setOnClickListener(this);
		openSourceText.setOnClickListener(this);
		privacyText.setOnClickListener(this);
		return fragView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		try {

			// Reads the version name of this package. Any failure, such as a missing package
			// entry, is logged, and the version text keeps its layout value.
			String versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			// version_no is used as a format string with versionName as its only argument.
			String versionToDisplay = String.format(
					getString(R.string.version_no), versionName);
			versionText.setText(versionToDisplay);

		} catch (Exception e) {
            Logger2.logError(e.getMessage());
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onClick(View view) {
		// Clicks that arrive after the fragment is detached are ignored, since each branch needs
		// the activity for intents, resources or the network check.
		if (getActivity() != null) {
			// Stays null when the feedback button is tapped offline, so nothing is started at the
			// end.
			Intent aboutLink = null;
			if (view == eulaText) {
				aboutLink = new Intent(getActivity(), ActivityWebView.class);
				aboutLink.putExtra("PAGE_TITLE", getResources().getString(R.string.eula));
				aboutLink.putExtra("URL",
						"file:///android_asset/razer_nabu_eula.html");

			} else if (view == openSourceText) {
				aboutLink = new Intent(getActivity(), ActivityWebView.class);
				aboutLink.putExtra("PAGE_TITLE", getResources().getString(R.string.open_source_notices));
				aboutLink
						.putExtra("URL",
								"file:///android_asset/razer_nabu_open_source_software_notices.html");
			} else if (view == privacyText) {
				aboutLink = new Intent(getActivity(), ActivityWebView.class);
				aboutLink.putExtra("PAGE_TITLE", getResources().getString(R.string.privacy_policy));
				aboutLink.putExtra("URL",
						"http://www.company.example/privacy-policy");

			} else if (view == feedbackButton) {
                if (NabuUtility.isNetworkConnected(getActivity())) {
                    aboutLink = new Intent(getActivity(), ActivityFeedback.class);
                } else {
                    NabuUtility.showNoNetworkDialog(getActivity());
                }
			}
			if (aboutLink != null) {
				startActivity(aboutLink);
			}
		}
	}
}
