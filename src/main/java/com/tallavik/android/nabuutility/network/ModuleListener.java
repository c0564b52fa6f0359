/*
 * Callbacks for module lookup: found, saved, or failed with an error message.
 */
package com.tallavik.android.nabuutility.network;

import com.tallavik.android.nabuutility.xml.models.Module;

public interface ModuleListener {
	void onModuleFound(Module module);
	void onModuleSaved(Module module);
	void onError2(String error);
}
