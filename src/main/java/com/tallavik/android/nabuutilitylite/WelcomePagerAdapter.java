/*
 * Follows the ViewPager adapter protocol. instantiateItem and destroyItem only record an attach,
 * add or detach in one shared transaction, and finishUpdate commits it and runs it at once. Each
 * page is named by a tag built from the container id and its position. That is how a detached page
 * gets the same fragment back.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tallavik.android.nabuutilitylite.bands.LayoutFragment;

/**
 * Onboarding pages for the welcome pager: one LayoutFragment per page layout, added to the pager
 * through the activity's (framework) fragment manager.
 */
final class WelcomePagerAdapter extends PagerAdapter {
	static final int[] pages = { R.layout.a_welcome_page1, R.layout.a_welcome_page2, R.layout.a_welcome_page3 };

	final Activity activity;
	final FragmentManager fragmentManager;
	/**
	 * Open while an update is collecting steps, and null once finishUpdate has committed it.
	 */
	FragmentTransaction transaction;

	WelcomePagerAdapter(Activity activity, FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// A page kept by the fragment manager (after a detach) is attached again, not made twice.
		String tag = "welcome:" + container.getId() + ":" + position;
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			transaction.attach(fragment);
		} else {
			fragment = LayoutFragment.newInstance(pages[position]);
			transaction.add(container.getId(), fragment, tag);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// Detach keeps the fragment in the manager under its tag, so instantiateItem can find it
		// again.
		transaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// Allowing state loss lets the pager update after the activity has saved its state.
			// executePendingTransactions makes the fragment views exist before isViewFromObject
			// compares them.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
