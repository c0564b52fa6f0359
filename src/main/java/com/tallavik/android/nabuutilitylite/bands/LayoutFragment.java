/*
 * Shows a single layout resource chosen by the caller. newInstance stores the id in the arguments
 * bundle, onCreate reads it back, and onCreateView inflates it.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutFragment extends Fragment {

	public LayoutFragment() {

	}

	int layoutId;

	/**
	 * Use this rather than the bare constructor: the platform re-creates fragments through the
	 * no-argument constructor and restores their arguments, so the id survives re-creation.
	 */
	public static LayoutFragment newInstance(int layoutId) {
		LayoutFragment fragment = new LayoutFragment();
		Bundle args = new Bundle();
		args.putInt("layoutID", layoutId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments() is null for a fragment built with the constructor alone, and this line
		// then throws.
		layoutId = getArguments().getInt("layoutID");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(layoutId, container, false);

		return rootView;
	}
}
