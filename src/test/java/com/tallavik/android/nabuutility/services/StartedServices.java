/*
 * Test helper that signs a fresh user in against StubServer and then delivers the services the app
 * starts, which Robolectric only records in a queue. pump drains that queue: an IntentService gets
 * a new instance that handles its intent at once, while any other Service is created once per
 * class, kept in running and sent onStartCommand. idle and waitFor step the main looper 50 ms at a
 * time and pump after each step, so a service started by posted work runs before the next step.
 */
package com.tallavik.android.nabuutility.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.stubs.server.AppEndpoints;
import com.tallavik.stubs.server.StubServer;
import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SignupRequest;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.synapsesdk.ServerUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** Runs the services the app starts while a test drives it, the way Android would. */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class StartedServices {
    /** The started (not intent) services, by class name, for the test to destroy at its end. */
    public final Map<String, ServiceController> running = new HashMap<>();
    // Shared by all services and raised after each delivery, so the first onStartCommand gets 1,
    // the next 2, and so on.
    int startId = 1;

    /**
     * Starts as NabuApplication.onCreate does, with the server setting at the stand-in server's port, then
     * registers and signs in a new user; returns the user's id.
     */
    public static String signInNewUser(Application app, String password) throws Exception {
        AppEndpoints.register();
        // loadConfig runs before serverBaseUrl is set, so the value from the file is replaced by
        // the local server's address.
        AppConstants.loadConfig(app, "config.properties");
        AppConstants.serverBaseUrl = StubServer.baseUrl();
        SynapseAccountManager.saveDeviceInfo(app); // as ActivitySplash
        NetworkManager.init(app);
        SynapseAccountManager.getInstance().initSdk(app, "Miso");
        SynapseSDK.AppContext = app; // the SDK is made once per run; each test has a new application
        ServerUtility.setUserAgentInfo();
        HttpUtility.SetServerBase(StubServer.baseUrl());
        SynapseSDK sdk = SynapseAccountManager.getInstance().sdk;
        // New on every call: u plus eight characters of a UUID, and a phone of +1555 then 1000000
        // plus 0 to 8999998, which is always seven digits.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        sdk.Register(new SignupRequest(email, "+1555" + (1000000 + (int) (Math.random() * 8999999)), password));
        sdk.Login(email, password, LoginType.Email, true);
        String userId = SynapseAccountManager.getInstance().getUserId(app);
        NabuPrefs.putString(app, "UUID", userId);
        return userId;
    }

    /** Runs each service the app started: an IntentService handles the intent, a Service gets onStartCommand. */
    public void pump() {
        Intent intent;
        // Each returned intent leaves the queue, and services started while one is handled join
        // it, so the loop runs until the queue is empty; every intent must name a component.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls, intent).create().handleIntent();
                    continue;
                }
                // Repeat starts of the same class reach the same kept instance rather than a new
                // one.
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
        // Steps of 50 ms up to millis: 120 gives three steps, 150 ms of looper time; zero or less
        // does nothing.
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
        // Checked before any idling, so a condition that already holds returns at once; a null
        // result counts as false, and the 20 s deadline is wall-clock time, not looper time.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(timeoutMessage.get());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pump();
            // The real sleep gives background threads time to make progress between looper steps.
            Thread.sleep(10);
        }
    }
}
