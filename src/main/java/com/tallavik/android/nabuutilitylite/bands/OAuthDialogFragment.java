/*
 * Shows a sign-in page in a full-screen WebView dialog and watches each page load for a success or
 * failure address. The URL to open and both patterns come from the arguments, and the hosting
 * activity must implement OAuthListener. On success, the token is taken from the address fragment
 * and sent to one of two profile requests. Which request is used depends on which of two
 * hard-coded sign-in URLs was opened, and the request's answer reaches the host as onAuthResult or
 * onAuthFailed. Cancelling the dialog reports whether a result succeeded.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallavik.android.nabuutility.callbacks.ProfileCallback;
import com.tallavik.android.nabuutility.requests.SocialLoginRequests;
import com.tallavik.android.nabuutility.requests.SocialUnbindRequests;
import com.tallavik.android.nabuutilitylite.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class OAuthDialogFragment extends DialogFragment {

    /**
     * Set to true only by the profile callback of the first hard-coded URL, and reported to the
     * host when the dialog is cancelled.
     */
    boolean succeeded = false;
    WebView webView;
    String url;
    String successPattern;
    String failurePattern;
    OAuthListener listener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.RazerTheme_No_TitleBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Reports the outcome, so the host learns whether sign-in finished even when the user
        // backs out.
        listener.onDialogClosed(succeeded);
        super.onCancel(dialog);
    }

    @Override
    public final void onAttach(Activity activity) {
        // Throws ClassCastException if the host activity does not implement OAuthListener.
        listener = (OAuthListener) activity;
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_webview_fragment, container,
                false);
        webView = (WebView) view.findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance, with its fields and WebView client, is kept across configuration
        // changes instead of being rebuilt.
        setRetainInstance(true);
		// Without arguments, no page is loaded and the dialog stays empty.
		if (getArguments() != null) {
            url = getArguments().getString("URL");
            successPattern = getArguments().getString("URL_PATTERN");
            failurePattern = getArguments().getString("FAIL_URL_PATTERN");

			webView.loadUrl(url);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public final void onPageStarted(final WebView view,
						String serverUrl, Bitmap favicon) {
					String extractedString = null;
					String extractedString1 = null;
                    // Checked for each page load the view starts, so the success address is caught
                    // as soon as navigation reaches it.
                    if (serverUrl.contains(successPattern)) {
                        Uri uri = Uri.parse(serverUrl);
                        if (url.equalsIgnoreCase("https://accounts.google.com/AccountChooser?service=lso&continue=https%3A%2F%2Faccounts.google.com%2Fo%2Foauth2%2Fauth%3Fresponse_type%3Dtoken%26scope%3Demail%26redirect_uri%3Dhttps%3A%2F%2Fauth.company.example%26client_id%3DYOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com%26hl%3Den%26from_login%3D1%26as%3D4da15e7900300529&btmpl=authsub&hl=en")) {
                            // Takes the fragment, the still-encoded part after '#', and its first
                            // parameter value; see extractParameter.
                            extractedString = uri.getEncodedFragment();
                            extractedString1 = extractParameter(extractedString);
                        } else if (url
                                .equalsIgnoreCase("https://www.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https://www.facebook.com/connect/login_success.html&response_type=token&scope=email")) {
                            extractedString = uri.getEncodedFragment();
                            extractedString1 = extractParameter(extractedString);
                        }

                        // The pair's name is the whole fragment and its value is the extracted
                        // parameter; only the value is sent on.
                        final NameValuePair pair = new BasicNameValuePair(
                                extractedString, extractedString1);
                        if (url.equalsIgnoreCase("https://accounts.google.com/AccountChooser?service=lso&continue=https%3A%2F%2Faccounts.google.com%2Fo%2Foauth2%2Fauth%3Fresponse_type%3Dtoken%26scope%3Demail%26redirect_uri%3Dhttps%3A%2F%2Fauth.company.example%26client_id%3DYOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com%26hl%3Den%26from_login%3D1%26as%3D4da15e7900300529&btmpl=authsub&hl=en")) {
                            final Activity activity = getActivity();
                            // The profile request finishes later, so its callbacks check listener
                            // because the fragment may be detached by the time they run.
                            new SocialUnbindRequests().enqueueGoogleProfile(
                                    getActivity(), pair.getValue(), new ProfileCallback() {

                                        @Override
                                        public final void onResult(String token) {
                                            succeeded = true;
                                            if (listener != null) {
                                                listener.onAuthResult(
                                                        pair.getValue(), token);
                                            }
                                        }

                                        @Override
                                        public final void onError(String message) {
                                            if (listener != null) {
                                                listener.onAuthFailed();
                                            }
                                        }
                                    });
                        } else if (url
                                .equalsIgnoreCase("https://www.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https://www.facebook.com/connect/login_success.html&response_type=token&scope=email")) {
                            final Activity activity = getActivity();
                            // Same flow as the branch above, with a different request method.
                            new SocialLoginRequests().enqueueProfileEmail(getActivity(),
                                    pair.getValue(), new ProfileCallback() {
                                        @Override
                                        public final void onResult(String token) {
                                            if (listener != null) {
                                                listener.onAuthResult(
                                                        pair.getValue(), token);
                                            }
                                        }

                                        @Override
                                        public final void onError(String message) {
                                            if (listener != null) {
                                                listener.onAuthFailed();
                                            }
                                        }
                                    });
                        }
					}
					// Checked independently of the success test, so an address containing both
					// patterns triggers success handling and a failure report.
					if (serverUrl.contains(failurePattern)) {
						listener.onAuthFailed();
					}
					super.onPageStarted(view, serverUrl, favicon);
				}
			});

		}
	}

    // Returns the value of the first parameter in the URL fragment
    static String extractParameter(String encodedFragment) {
        // Needs at least one '=' in the input. For "a=b&c=d", splitting on '=' gives ["a", "b&c",
        // "d"], and the part of the second piece before the first '&' is "b". A value that itself
        // contains '=' would be cut short.
        String[] token = encodedFragment.split("=");
        return token[1].split("&")[0];
    }
}
