package com.tallavik.android.nabuutilitylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import android.Manifest;
import android.app.Service;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.stubs.band.BandStandIn;
import com.tallavik.stubs.server.AppEndpoints;
import com.tallavik.stubs.server.SdkEndpoints;
import com.tallavik.stubs.server.StubServer;
import com.tallavik.synapsesdk.HttpUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app the way its host runs it: the stand-in server and band, NabuApplication, then ActivitySplash.
 * After each screen change it prints the activity and its visible texts and saves a PNG under target/screens/.
 * Services the app starts are run as Robolectric runs them when asked. Not part of the default test run; the
 * README shows the command. Steps (-Dsteps, separated by ';'): tap:ID (or tap:ID#POSITION for a list row),
 * type:ID=TEXT, code:ID=LOGIN (types the verification code the server sent to LOGIN), back, wait:SECONDS.
 * -Dlog=true prints the app's log too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private BandStandIn band;
    private long ticks;
    private final File outDir = new File("target/screens");
    private int shots;
    private String lastShown = "";

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        AppEndpoints.register();
        // The app's one server setting, at the port the stand-in server really has.
        AppConstants.serverBaseUrl = StubServer.baseUrl();
        SynapseAccountManager.baseUrl = StubServer.baseUrl();
        HttpUtility.SetServerBase(StubServer.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone has Bluetooth LE.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        band = new BandStandIn("C0:FF:EE:00:00:01", System.getProperty("band", "BAND000001")).install();
        outDir.mkdirs();
        for (File old : outDir.listFiles()) old.delete();
        launch(new Intent(app, ActivitySplash.class), -1);
        settle(2);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            apply(step);
            // Typing is no screen change: the typed text shows with the next one.
            if (step.startsWith("type:") || step.startsWith("code:")) lastShown = shown();
            settle(1);
        }
        settle(1);
        if (stack.isEmpty()) System.out.println("== the app closed");
    }

    private void apply(String step) throws InterruptedException {
        Activity top = top();
        if (step.equals("back")) {
            Dialog dialog = showingDialog();
            if (dialog != null) dialog.onBackPressed(); else top.onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Double.parseDouble(step.substring(5)));
        } else if (step.startsWith("tap:")) {
            String target = step.substring(4);
            int position = -1;
            if (target.contains("#")) {
                position = Integer.parseInt(target.substring(target.indexOf('#') + 1));
                target = target.substring(0, target.indexOf('#'));
            }
            View view = find(target);
            if (position >= 0) {
                AdapterView<?> list = (AdapterView<?>) view;
                list.performItemClick(list.getAdapter().getView(position, null, list), position,
                        list.getAdapter().getItemId(position));
            } else {
                view.performClick();
            }
        } else if (step.startsWith("code:")) {
            String rest = step.substring(5);
            String login = rest.substring(rest.indexOf('=') + 1);
            ((TextView) find(rest.substring(0, rest.indexOf('=')))).setText(
                    SdkEndpoints.register(StubServer.start()).verificationKey(login));
        } else if (step.startsWith("type:")) {
            String rest = step.substring(5);
            ((TextView) find(rest.substring(0, rest.indexOf('=')))).setText(rest.substring(rest.indexOf('=') + 1));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private View find(String idName) {
        Activity top = top();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        if (id == 0) id = top.getResources().getIdentifier(idName, "id", "android");
        Dialog dialog = showingDialog();
        View view = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (view == null) view = top.getWindow().getDecorView().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + top.getClass().getSimpleName());
        return view;
    }

    /** Runs the main looper and background work for the given seconds of app time, following screen changes. */
    private void settle(double seconds) throws InterruptedException {
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            if (++ticks % 10 == 0) band.advertise(-50);
            followActivities();
            report();
        }
    }

    private void followActivities() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next = nextStarted();
            if (next != null) {
                Intent intent = next.intent;
                if (intent.getComponent() != null
                        && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    launch(intent, next.requestCode);
                } else {
                    outside(intent, next.requestCode);
                }
                changed = true;
            }
            Screen top = stack.peek();
            if (top != null && top.controller.get().isFinishing()) {
                stack.pop();
                Activity finished = top.controller.get();
                ShadowActivity shadow = shadowOf(finished);
                top.controller.pause().stop().destroy();
                Screen below = stack.peek();
                if (below != null) {
                    if (top.requestCode >= 0) {
                        shadowOf(below.controller.get()).receiveResult(
                                new Intent(below.controller.get(), finished.getClass()), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    below.controller.restart().resume();
                }
                changed = true;
            }
            // A screen below the top that finished is destroyed as the system does.
            for (java.util.Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
                Screen screen = it.next();
                if (screen != stack.peek() && screen.controller.get().isFinishing()) {
                    it.remove();
                    screen.controller.destroy();
                }
            }
            if (stack.isEmpty()) return;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs each service the app started: one instance per class, each start handed to it. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, (int) ticks);
            } catch (Exception e) {
                System.out.println("(service " + name + " failed: " + e + ")");
            }
        }
    }

    private ShadowActivity.IntentForResult nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        for (Screen screen : stack) {
            ShadowActivity shadow = shadowOf(screen.controller.get());
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                return shadow.getNextStartedActivityForResult();
            }
        }
        return new ShadowActivity.IntentForResult(intent, -1, null);
    }

    /**
     * A screen outside the app (system settings, the Bluetooth prompt): the user does what it asks and comes
     * back, so the app's screen is paused and resumed, and a request for a result gets OK.
     */
    private void outside(Intent intent, int requestCode) {
        System.out.println("(outside the app: " + intent.getAction() + ")");
        Application app = RuntimeEnvironment.getApplication();
        if ("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS".equals(intent.getAction())) {
            android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    app.getPackageName() + "/com.tallavik.android.nabuutility.services.NLService");
        }
        Screen top = stack.peek();
        if (top == null) return;
        top.controller.pause().stop();
        if (requestCode >= 0) shadowOf(top.controller.get()).receiveResult(intent, Activity.RESULT_OK, null);
        top.controller.restart().resume();
    }

    private void launch(Intent intent, int requestCode) {
        Screen below = stack.peek();
        if (below != null) below.controller.pause().stop();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    private Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Prints and saves the screen when it changed. */
    private void report() {
        if (stack.isEmpty()) return;
        String shown = shown();
        if (shown.equals(lastShown)) return;
        lastShown = shown;
        Activity top = top();
        Dialog dialog = showingDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        List<String> texts = texts();
        shots++;
        System.out.println("== " + top.getClass().getSimpleName() + (dialog != null ? " (dialog)" : ""));
        for (String text : texts) System.out.println("   " + text);
        save(root, String.format("%02d-%s.png", shots, top.getClass().getSimpleName()));
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            texts.add("| dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private String shown() {
        return stack.isEmpty() ? "" : top().getClass().getSimpleName() + " " + texts();
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                String name = view.getId() > 0 ? idName(view) : "";
                texts.add((name.isEmpty() ? "" : name + ": ") + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void save(View root, String name) {
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(outDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("(no picture: " + e + ")");
            return;
        }
        System.out.println("   [" + file.getPath() + "]");
    }
}
