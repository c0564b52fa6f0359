/*
 * Receives each position clicked in the picker, before any confirmation.
 */
package com.tallavik.android.nabuutilitylite.dialog;

public interface OnItemSelectListener {
	public void onItemSelected(int selectedIndex);
}
