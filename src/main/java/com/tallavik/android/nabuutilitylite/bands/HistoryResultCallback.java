/*
 * Applies the reply to a start-history request: hides the progress bar and, on success, disables
 * the history button and replaces the history text so history cannot be requested again.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.callbacks.StartHistoryCallback;

final class HistoryResultCallback implements StartHistoryCallback {
	final HistoryClickListener owner;
	HistoryResultCallback(HistoryClickListener owner)
	{
		this.owner=owner;
	}
	@Override
	public void onResult(Boolean result) {

        // Auto-unboxing means a null result throws NullPointerException here.
        boolean historyStartedSuccessfully = result;
        owner.owner.progressBar.setVisibility(View.GONE);
        // false leaves the button enabled and the text unchanged, so the user can tap again.
        if (historyStartedSuccessfully) {
            owner.owner.historyButton.setEnabled(false);
            owner.owner.historyText
                    .setText("History data has already been generated");
        }

	}

	@Override
	public void onError(String error) {
		owner.owner.progressBar.setVisibility(View.GONE);
	}
}
