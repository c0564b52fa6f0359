/*
 * Receives the position confirmed when the picker's OK button is tapped.
 */
package com.tallavik.android.nabuutilitylite.dialog;

public interface OnConfirmListener {
	public void onConfirm(int selectedIndex);
}
