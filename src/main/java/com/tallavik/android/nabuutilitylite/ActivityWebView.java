/*
 * Shows a web page whose URL and optional title arrive as intent extras, keeping navigation inside
 * the WebView with JavaScript enabled. loadPage warns when offline for non-file URLs, with Retry
 * calling loadPage again. Before loading, it records screen views for three known pages, and an
 * empty URL finishes the activity. Authentication-completed events from the event bus are passed
 * to the base class handler on the UI thread.
 */
package com.tallavik.android.nabuutilitylite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.ScreenTracker;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityWebView extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_web_view);

		webView = (WebView) findViewById(R.id.webView);

		// Cache and history are cleared so each opening loads fresh content and back navigation
		// starts empty.
		webView.clearCache(true);
		webView.clearHistory();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view keeps link taps inside this screen instead of
				// handing them to a browser.
				view.loadUrl(url);
				return false;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		String title = getIntent().getStringExtra("PAGE_TITLE");
		if (!TextUtils.isEmpty(title))
			setTitle(title);

		loadPage(getIntent().getStringExtra("URL"));
	}

	final void loadPage(final String url) {
		// The offline dialog does not stop this method, so tracking and the page load below still
		// run while it is shown.
		if (!NabuUtility.isNetworkConnected(this) && !url.startsWith("file:///")) {
			AlertDialog.Builder alerDialog = new AlertDialog.Builder(this);
			alerDialog.setCancelable(false).setMessage(R.string.no_network_connection).setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					loadPage(url);
				}
			}).show();
		}

		if (url.equals("file:///android_asset/razer_nabu_eula.html"))
			ScreenTracker.sendScreenView(this, "EULA Screen");
		else if (url.equals("http://www.company.example/privacy-policy"))
			ScreenTracker.sendScreenView(this, "Privacy Policy Screen");
		else if (url.equals("file:///android_asset/razer_nabu_open_source_software_notices.html"))
			ScreenTracker.sendScreenView(this, "Open Source Notices Screen");

		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			finish();
		}
	}

	@com.squareup.otto.Subscribe
	public void onAuthCompleted(final AuthenticationCompletedEvent event) {
		// Otto calls subscribers on the posting thread, so the handler is moved to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onAuthenticationCompleted(event);
			}
		});
	}

}
