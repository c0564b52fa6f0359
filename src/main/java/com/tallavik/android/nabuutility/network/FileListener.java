/*
 * Callback pair for file saving: it receives the saved File or an error message.
 */
package com.tallavik.android.nabuutility.network;

import java.io.File;

public interface FileListener {
	void onFileSaved(File savedFile);
	void onError(String error);
}
