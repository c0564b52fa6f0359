/*
 * Handles the install tap by swapping the fragment's instructions for the status spinner, then
 * asking the host to install.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

public final class InstallClickListener implements View.OnClickListener {
    final FirmwareUpdateFragment fragment;

    public InstallClickListener(FirmwareUpdateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.instructionLayout.setVisibility(View.GONE);
		fragment.installButton.setVisibility(View.GONE);
		fragment.statusText.setVisibility(View.VISIBLE);
		fragment.downloadingLayout.setVisibility(View.VISIBLE);
		fragment.progressBar.setVisibility(View.VISIBLE);
		// Called last, after the views already show the working state.
		fragment.listener.onInstallRequested();
	}
}
