package com.tallavik.android.nabuutility.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** Runs the services the app starts while a test drives it, the way Android would. */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class StartedServices {
    /** The started (not intent) services, by class name, for the test to destroy at its end. */
    public final Map<String, ServiceController> running = new HashMap<>();
    int startId = 1;

    /** Runs each service the app started: an IntentService handles the intent, a Service gets onStartCommand. */
    public void pump() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls, intent).create().handleIntent();
                    continue;
                }
                ServiceController service = running.get(cls.getName());
                if (service == null) {
                    service = Robolectric.buildService(cls, intent).create();
                    running.put(cls.getName(), service);
                }
                ((Service) service.get()).onStartCommand(intent, 0, startId++);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pump();
        }
    }

    public void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, () -> "timed out");
    }

    /** Runs the main looper and the started services until the condition holds, for 20 s at most. */
    public void waitFor(Callable<Boolean> condition, Supplier<String> timeoutMessage) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(timeoutMessage.get());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pump();
            Thread.sleep(10);
        }
    }
}
