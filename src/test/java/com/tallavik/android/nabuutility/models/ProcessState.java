/*
 * Nulls the named static fields of AppSingleton, NabuBLEFactory and BleEventBus by reflection.
 */
package com.tallavik.android.nabuutility.models;

import com.tallavik.android.ble.BleEventBus;
import com.tallavik.android.ble.model.NabuBLEFactory;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application with empty prefs and files, but the app's
 * process-wide singletons outlive it: the paired and current band cached in AppSingleton, the
 * device object kept per address in NabuBLEFactory, the subscribers of BleEventBus. Tests that
 * use them call reset() first, so each starts as a new process would, whatever ran before.
 */
public final class ProcessState {

    private ProcessState() {
    }

    /**
     * Only the static references are dropped; code still holding an old instance keeps using it
     * with its state.
     */
    public static void reset() {
        clear(AppSingleton.class, "app");
        clear(NabuBLEFactory.class, "instance");
        clear(BleEventBus.class, "instance");
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            // The target is null because the field is static; a missing or unreachable field fails
            // at once through IllegalStateException instead of leaving state behind.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
