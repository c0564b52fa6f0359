/*
 * Wraps one Otto bus that the whole app shares. getInstance creates it on first use, and register
 * and unregister pass straight through. post delivers each event on the main thread: directly when
 * the caller is already there, otherwise by queuing the delivery on the main looper.
 */
package com.tallavik.android.ble;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus: GATT events for BLEEventBusService, band events for the screens.
 * Subscribers are called on the main thread, whatever thread posts.
 */
public final class BleEventBus {

    private static BleEventBus instance;

    /**
     * ThreadEnforcer.ANY stops the bus itself from checking threads, so main-thread delivery
     * depends only on the handler hop in post.
     */
    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    private BleEventBus() {
    }

    public static synchronized BleEventBus getInstance() {
        if (instance == null) {
            instance = new BleEventBus();
        }
        return instance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            // A poster on a worker thread returns before any subscriber runs. Deliveries from that
            // thread reach subscribers in the order they were posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
