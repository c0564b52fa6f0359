/*
 * Runs a web login inside a full-screen dialog and reports the outcome to the host activity, which
 * onAttach stores and onDetach clears. onActivityCreated first checks the network, then reads the
 * URL and both patterns from the arguments, loads the page and installs a WebViewClient. Each
 * started page URL is tested against both patterns. A success only notifies the host; a failure
 * dismisses the dialog and then notifies it. A cancel also reaches the host through onCancel.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.ScreenTracker;
import com.tallavik.android.nabuutilitylite.R;

/**
 * A full-screen dialog that loads the URL argument. It closes when a started page URL contains
 * URL_PATTERN or URL_FAIL_PATTERN, and tells the host how the login ended.
 */
public final class SnsLoginDialog extends DialogFragment {

	WebView webView;
	String url;
	String successPattern;
	String failurePattern;
	SnsLoginCallback host;

	public SnsLoginDialog() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Set in onCreate, before the dialog is built, so the theme without a title bar applies to
		// it.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.RazerTheme_No_TitleBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back or an outside tap reports a cancelled login to the host.
		if (host != null)
			host.onLoginCancelled();
	}

	@Override
	public final void onAttach(Activity activity) {
		// Throws ClassCastException if the activity does not implement SnsLoginCallback.
		host = (SnsLoginCallback) activity;
		super.onAttach(activity);
	}

	@Override
	public final void onDetach() {
		// Cleared so that page events arriving late call no host.
		host = null;
		super.onDetach();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_webview_fragment, container,
				false);
		webView = (WebView) view.findViewById(R.id.webView1);
		// The login pages are loaded with JavaScript enabled.
		webView.getSettings().setJavaScriptEnabled(true);
        ScreenTracker.sendScreenView(getActivity(), "Forgot password Screen");
		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The instance is kept across configuration changes.
		setRetainInstance(true);
        // When offline, a no-network dialog is shown and this fragment is removed without loading
        // anything.
        if (!NabuUtility.isNetworkConnected(getActivity())) {
            NabuUtility.showNoNetworkDialog(getActivity());
            getActivity().getFragmentManager().beginTransaction().remove(this)
                    .commit();
        }
        else {
			// Without arguments nothing is loaded and the view stays blank.
			if (getArguments() != null) {
				// The caller must supply the keys URL, URL_PATTERN and URL_FAIL_PATTERN in the
				// arguments.
				url = getArguments().getString("URL");
				successPattern = getArguments().getString("URL_PATTERN");
				failurePattern = getArguments().getString("URL_FAIL_PATTERN");

				webView.loadUrl(url);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public final void onPageStarted(final WebView view,
							String serverUrl, Bitmap favicon) {
						// Page events that arrive after detach are ignored.
						if (getActivity() != null) {
							// A plain substring test, so the pattern may appear anywhere in the
							// URL, query string included.
							if (serverUrl.contains(successPattern)) {
								 // The host is told on the UI thread through the activity; it
								 // dismisses the dialog itself.
								 getActivity().runOnUiThread(new Runnable() {
                                     @Override
                                     public final void run() {
										if (host != null)
											host.onLoginSucceeded();
									 }
								 });
							}
							// Checked separately from the success pattern; either match ends the
							// login.
							if (serverUrl.contains(failurePattern)) {
								 final String failedUrl = serverUrl;
								 getActivity().runOnUiThread(new Runnable() {
                                     @Override
                                     public final void run() {
										// The failure path closes the dialog itself before telling
										// the host, unlike the success path.
										dismiss();
										if (host != null)
											host.onLoginFailed(failedUrl);
									 }
								 });
							}

							// The base method runs only while the fragment is attached.
							super.onPageStarted(view, serverUrl, favicon);
						}
					}
				});

			}
		}
	}

}
