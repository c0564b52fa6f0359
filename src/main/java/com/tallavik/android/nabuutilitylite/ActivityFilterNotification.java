/*
 * Lists every launchable activity the package manager finds, sorted by label without regard to
 * case. Position i in the list always matches apps.get(i), which ties each check box to a package
 * name. The whitelist is read once in onCreate, edited in place in onPause, and then saved, so
 * leaving and returning keeps the choice.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallavik.android.nabuutility.crypto.NotificationWhiteListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * The installed apps, each checked when its notifications may reach the band. The choice is saved
 * to the whitelist when the screen is left.
 */
public class ActivityFilterNotification extends Activity {

	ListView appList;
	/**
	 * Same order as the adapter's labels; both the restore of checks and the save index into it.
	 */
	final List<ResolveInfo> apps = new ArrayList<>();
	Set<String> whiteList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.filter_notification);
		setContentView(R.layout.a_filter_notification);
		appList = (ListView) findViewById(R.id.lvApp);

		final PackageManager pm = getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// An app with several launcher activities appears once per activity, all with one package,
		// so in onPause the last of its rows decides whether that package stays.
		apps.addAll(pm.queryIntentActivities(launcher, 0));
		Collections.sort(apps, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo a, ResolveInfo b) {
				// Labels are loaded again on every comparison, and case is ignored, so "alpha"
				// sorts before "Beta".
				return a.loadLabel(pm).toString().compareToIgnoreCase(b.loadLabel(pm).toString());
			}
		});
		List<String> labels = new ArrayList<>();
		for (ResolveInfo app : apps) {
			labels.add(app.loadLabel(pm).toString());
		}
		appList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));

		whiteList = NotificationWhiteListManager.loadWhiteList(this).toSet();
		for (int i = 0; i < apps.size(); i++) {
			appList.setItemChecked(i, whiteList.contains(apps.get(i).activityInfo.packageName));
		}
	}

	@Override
	protected void onPause() {
		// Packages not listed here keep their place in the whitelist.
		SparseBooleanArray checked = appList.getCheckedItemPositions();
		for (int i = 0; i < apps.size(); i++) {
			String packageName = apps.get(i).activityInfo.packageName;
			if (checked.get(i)) {
				whiteList.add(packageName);
			} else {
				whiteList.remove(packageName);
			}
		}
		NotificationWhiteListManager.getInstance().saveWhiteList(this, whiteList);
		super.onPause();
	}
}
