/*
 * Listener that delivers an SnsAppList on success, or an error message, via ResultListener.
 */
package com.tallavik.android.nabuutility.callbacks;

import com.tallavik.android.nabuutility.models.SnsAppList;

public interface GetSettingListener extends ResultListener<SnsAppList> {}
