/*
 * Fills the app list from LocaleRequests.enqueueApplications. The adapter is built over the apps
 * field once, in onActivityCreated, and appsListener replaces that list's contents and notifies
 * the adapter. So the same ArrayList backs the list for the fragment's whole life. refresh may be
 * called again while attached, and each call shows the progress bar until the callback answers.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.android.nabuutility.callbacks.ApplicationsCallback;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.models.NabuApplication;
import com.tallavik.android.nabuutility.requests.LocaleRequests;
import com.tallavik.android.nabuutilitylite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the apps that work with the band, from the server's catalogue; a row opens the app's
 * download page. ActivityMain keeps it under its canonical name so DownloadReceiver can refresh it.
 */
public final class DownloadFragment extends Fragment {
	ListView appList;
	ProgressBar progressBar;
	/**
	 * Shared with the adapter and refilled in place. It is never swapped, since the adapter would
	 * keep showing the old list.
	 */
	final ArrayList<NabuApplication> apps = new ArrayList<>();
	ArrayAdapter<NabuApplication> adapter;

	final ApplicationsCallback appsListener = new ApplicationsCallback() {
		@Override
		public void onResult(List<NabuApplication> result) {
			progressBar.setVisibility(View.GONE);
			apps.clear();
			apps.addAll(result);
			// Sorted by NabuApplication's natural order, so rows follow its compareTo, not the
			// order the server sent.
			Collections.sort(apps);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String msg) {
			progressBar.setVisibility(View.GONE);
			Logger2.logError(msg);
			// The answer may arrive after the fragment has left its activity. The toast needs a
			// context, so it is skipped then.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_download, container, false);
		appList = (ListView) v.findViewById(R.id.lvApps);
		progressBar = (ProgressBar) v.findViewById(R.id.pgBar);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// simple_list_item_2 has text1 and text2. The super call fills text1 from toString, and
		// the override then writes the name over it and the description into text2.
		adapter = new ArrayAdapter<NabuApplication>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				NabuApplication app = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(app.name);
				((TextView) row.findViewById(android.R.id.text2)).setText(app.description);
				return row;
			}
		};
		appList.setAdapter(adapter);
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = apps.get(position).downloadUrl;
				// A row without a download address does nothing when tapped.
				if (!TextUtils.isEmpty(url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		refresh();
	}

	/**
	 * Fetches the catalogue again; the list is replaced when it arrives.
	 */
	public final void refresh() {
		// Calls before attach or after detach are ignored.
		if (getActivity() != null) {
			progressBar.setVisibility(View.VISIBLE);
			new LocaleRequests().enqueueApplications(getActivity(), appsListener);
		}
	}
}
