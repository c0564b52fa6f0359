/*
 * Drives the whole app under Robolectric as a scripted session that prints each screen's texts and
 * saves a PNG of it. run points the app's server settings at the StubServer, installs the band and
 * launches the splash screen, then applies each step from -Dsteps and lets time pass after each. A
 * hand-kept stack of Screen entries stands in for the activity back stack. followActivities turns
 * each started intent into a new screen or a visit outside the app, and pops finished screens,
 * handing their results to the screen below. settle is the clock: each 100 ms tick idles the main
 * looper, runs queued services, makes the bands advertise once a second, follows screen changes
 * and reports.
 */
package com.tallavik.android.nabuutilitylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import android.Manifest;
import android.app.Service;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.NabuSleepTracker;
import com.tallavik.android.nabuutility.models.db.Fitness;
import com.tallavik.android.nabuutility.storage.AvroStorage;
import com.tallavik.android.nabuutility.storage.FitnessStore;
import com.tallavik.android.nabuutilitylite.wxapi.WXEntryActivity;
import com.tallavik.stubs.band.BandStandIn;
import com.tallavik.stubs.server.AppEndpoints;
import com.tallavik.stubs.server.SdkEndpoints;
import com.tallavik.stubs.server.StubServer;
import com.tallavik.synapsesdk.HttpUtility;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Starts the app the way its host runs it: the stand-in server and band, NabuApplication, then ActivitySplash.
 * After each screen change it prints the activity and its visible texts and saves a PNG under target/screens/; it
 * prints each toast shown.
 * Services the app starts are run as Robolectric runs them when asked. Not part of the default test run; the
 * README shows the command. Steps (-Dsteps, separated by ';'): tap:ID (or tap:ID#POSITION for a list row),
 * type:ID=TEXT, code:ID=LOGIN (types the verification code the server sent to LOGIN), back, wait:SECONDS,
 * bluetooth:off / bluetooth:refuse (Bluetooth switched off; the user accepts / refuses the app's request to switch
 * it on), start (the app opened again), wechat:CODE / wechat:denied (the WeChat app's sign-in answer),
 * page:URL (the shown dialog's web page went to URL), oauth:facebook=EMAIL / oauth:google=EMAIL (signs in on the
 * sign-in stand-in's page, whose redirect goes to the dialog as page: does), band:steps=N / band:sleep=HH:MM-HH:MM
 * (the band records activity and sends it), band:hifive (the band reports a hi-five), nearby:ID or nearby:ID@RSSI
 * (another band comes near, at -70 or the signal given), later:MINUTES (the phone lies idle, the app's alarms fire),
 * records (what the band sent, on the phone and on the server). -Dlog=true prints
 * the app's log too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppLauncher.BackStackActivity.class)
public class AppLauncher {

    /** Back as the platform does it: the fragment back stack is popped first; with nothing to pop the screen finishes. */
    @Implements(Activity.class)
    public static class BackStackActivity extends ShadowActivity {
        @Implementation
        @Override
        protected void onBackPressed() {
            FragmentManager fragments = realActivity.getFragmentManager();
            // popBackStackImmediate throws once the fragment state has been saved, so in that case
            // the screen finishes instead; followActivities later sees isFinishing and pops it.
            if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) realActivity.finish();
        }
    }

    /**
     * One entry of the stack: the controller that owns the activity's lifecycle, plus the request
     * its result must answer.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        /** The intent whose result this screen gives back to the one below, null when none was asked. */
        final Intent request;

        Screen(ActivityController<? extends Activity> controller, Intent request) {
            this.controller = controller;
            this.request = request;
        }
    }

    /**
     * The head is the visible screen; peek and push work at the head, so iteration runs from top
     * to bottom.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();
    /**
     * Running services keyed by class name, so each class has at most one live instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Each service's latest start id. */
    private final Map<String, Integer> startIds = new HashMap<>();
    /**
     * One counter shared by all services, so start ids run 1, 2, 3… across every class.
     */
    private int starts;
    /** The user refuses the app's request to switch Bluetooth on. */
    private boolean refuseBluetooth;
    private BandStandIn band;
    /** Other people's bands nearby, each with the signal strength it is seen at. */
    private final Map<BandStandIn, Integer> nearby = new LinkedHashMap<>();
    /**
     * Counts 100 ms ticks across all settle calls; every tenth one makes the bands advertise.
     */
    private long ticks;
    private final File outDir = new File("target/screens");
    /**
     * Numbers the PNGs in the order they are saved, giving 01-, 02-… file names.
     */
    private int shots;
    /**
     * The last printed snapshot from shown(); report prints only when the new snapshot differs
     * from it.
     */
    private String lastShown = "";
    /**
     * Compared by identity, so the same toast is printed once however many ticks it stays latest.
     */
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        // Boolean.getBoolean reads the system property "log", so only -Dlog=true routes
        // Robolectric's log to the console.
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The endpoints are registered before the URLs are handed out and before any screen
        // starts, so the app's first requests find them.
        AppEndpoints.register();
        // The app's one server setting, at the port the stand-in server really has.
        AppConstants.serverBaseUrl = StubServer.baseUrl();
        SynapseAccountManager.baseUrl = StubServer.baseUrl();
        HttpUtility.SetServerBase(StubServer.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone has Bluetooth LE.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The band's ID comes from -Dband; records() reads the same property with the same
        // default, so the phone's records are looked up under the band that sent them.
        band = new BandStandIn("C0:FF:EE:00:00:01", System.getProperty("band", "BAND000001")).install();
        outDir.mkdirs();
        // Clears pictures from an earlier run so the numbering in the directory matches this run's
        // output.
        for (File old : outDir.listFiles()) old.delete();
        // The splash screen is the bottom of the stack and has no request, so its result goes
        // nowhere.
        launch(new Intent(app, ActivitySplash.class), null);
        // Two seconds of app time, i.e. twenty ticks, let the splash screen run its start-up
        // before the first step.
        settle(2);
        String steps = System.getProperty("steps", "");
        // Empty pieces, such as the one after a trailing ';', are skipped below.
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            apply(step);
            // Typing is no screen change: the typed text shows with the next one.
            if (step.startsWith("type:") || step.startsWith("code:")) lastShown = shown();
            // Ten ticks per step means each step lets at least one band advertisement happen.
            settle(1);
        }
        settle(1);
    }

    /**
     * Picks the action from the step's exact text or its prefix; a step that matches none throws
     * and ends the run.
     */
    private void apply(String step) throws InterruptedException, IOException {
        Application app = RuntimeEnvironment.getApplication();
        if (step.equals("back")) {
            Dialog dialog = showingDialog();
            // A showing dialog takes the back press first; otherwise the top activity's
            // onBackPressed runs through BackStackActivity.
            if (dialog != null) dialog.onBackPressed(); else top().onBackPressed();
        } else if (step.equals("start")) {
            // The user opens the app again from the home screen.
            launch(new Intent(app, ActivitySplash.class), null);
            // Reports at once so the relaunched splash screen is printed before settle moves on.
            report();
        } else if (step.equals("bluetooth:off") || step.equals("bluetooth:refuse")) {
            // Remembered for outside(), which answers the app's later ACTION_REQUEST_ENABLE with
            // RESULT_CANCELED when set.
            refuseBluetooth = step.equals("bluetooth:refuse");
            bluetooth(false);
        } else if (step.startsWith("wechat:")) {
            // The WeChat app calls back with its answer: the auth code, or the user's refusal.
            Intent answer = new Intent(app, WXEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (step.equals("wechat:denied")) {
                answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
            } else {
                // substring(7) drops "wechat:", so "wechat:abc" hands the code "abc" to
                // WXEntryActivity.
                answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK).putExtra(WXAPIFactory.EXTRA_AUTH_CODE, step.substring(7));
            }
            // Started from the application context, hence the NEW_TASK flag; followActivities
            // picks it up as the next started activity and launches it on the stack.
            app.startActivity(answer);
        } else if (step.startsWith("page:")) {
            // The shown dialog's web page went to this URL (the remote site's redirect).
            WebView page = (WebView) find("webView1");
            // Calls the WebViewClient's onPageStarted directly with the URL, so the app's client
            // sees the navigation without any page being loaded.
            shadowOf(page).getWebViewClient().onPageStarted(page, step.substring(5), null);
        } else if (step.startsWith("oauth:")) {
            // The user signs in on the sign-in stand-in's page with this e-mail; the page redirects with the token.
            String rest = step.substring(6);
            HttpURLConnection signIn = (HttpURLConnection) new URL(StubServer.baseUrl() + "/signin/" + rest.substring(0, rest.indexOf('='))
                    + "?email=" + URLEncoder.encode(rest.substring(rest.indexOf('=') + 1), StandardCharsets.UTF_8)).openConnection();
            // Redirects are not followed, so the Location header of the sign-in answer can be
            // read; getHeaderField sends the request.
            signIn.setInstanceFollowRedirects(false);
            // The redirect target is handed to the dialog exactly as a page: step would do.
            apply("page:" + signIn.getHeaderField("Location"));
        } else if (step.startsWith("band:steps=")) {
            // substring(11) drops "band:steps="; the record the band returns is decoded from
            // offset 0 with the same layout the server files use.
            System.out.println("(the band recorded " + fitness(band.recordSteps(Integer.parseInt(step.substring(11))), 0) + ")");
        } else if (step.startsWith("band:sleep=")) {
            String[] span = step.substring(11).split("-");
            // "band:sleep=23:30-07:15" gives the minutes of day 1410 and 435 for the start and
            // end.
            System.out.println("(the band recorded " + sleep(band.recordSleep(minuteOfDay(span[0]), minuteOfDay(span[1])), 0) + ")");
        } else if (step.startsWith("nearby:")) {
            String[] other = step.substring(7).split("@");
            // Each new band gets the next address: the first nearby band ends in 01, the second in
            // 02. Without "@RSSI" it is seen at -70; repeating an ID adds another band.
            nearby.put(new BandStandIn(String.format("C0:FF:EE:00:01:%02X", nearby.size() + 1), other[0]).install(),
                    other.length > 1 ? Integer.parseInt(other[1]) : -70);
        } else if (step.equals("band:hifive")) {
            band.hiFive();
        } else if (step.startsWith("later:")) {
            later(Long.parseLong(step.substring(6)));
        } else if (step.equals("records")) {
            records();
        } else if (step.startsWith("wait:")) {
            settle(Double.parseDouble(step.substring(5)));
        } else if (step.startsWith("tap:")) {
            // "tap:list#3" taps row 3 of the view with id "list"; without '#' position stays -1
            // and the view itself is clicked.
            String target = step.substring(4);
            int position = -1;
            if (target.contains("#")) {
                position = Integer.parseInt(target.substring(target.indexOf('#') + 1));
                target = target.substring(0, target.indexOf('#'));
            }
            View view = find(target);
            if (position >= 0) {
                AdapterView<?> list = (AdapterView<?>) view;
                // The row view is built by the adapter with no convertView, so a row can be tapped
                // even when the list has not laid out any rows.
                list.performItemClick(list.getAdapter().getView(position, null, list), position,
                        list.getAdapter().getItemId(position));
            } else {
                view.performClick();
            }
        } else if (step.startsWith("code:")) {
            // "code:field=alice" puts the key the server holds for login "alice" into the view
            // with id "field"; the login is everything after the first '='.
            String rest = step.substring(5);
            String login = rest.substring(rest.indexOf('=') + 1);
            ((TextView) find(rest.substring(0, rest.indexOf('=')))).setText(
                    SdkEndpoints.register(StubServer.start()).verificationKey(login));
        } else if (step.startsWith("type:")) {
            // Only the first '=' separates id from text, so the typed text may itself contain '='.
            String rest = step.substring(5);
            ((TextView) find(rest.substring(0, rest.indexOf('=')))).setText(rest.substring(rest.indexOf('=') + 1));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * Looks the id name up in the app's package, then in the platform's; the showing dialog is
     * searched before the activity, so a dialog view wins when both have the id.
     */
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
        // Rounds to whole ticks, with at least one: wait:2.5 gives 25 ticks, wait:0.04 gives 1.
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            // The real sleep gives the server and band threads wall time to answer while the
            // looper's clock moves on by the same 100 ms.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            // Once per ten ticks the phone's own band advertises at -50 and each nearby band at
            // its stored signal.
            if (++ticks % 10 == 0) {
                band.advertise(-50);
                for (Map.Entry<BandStandIn, Integer> other : nearby.entrySet()) other.getKey().advertise(other.getValue());
            }
            // Screen changes are followed before report, so a tick's printout shows the screen the
            // tick ended on.
            followActivities();
            report();
        }
    }

    /** The phone lies idle for the minutes: its clock goes on and each alarm the app set fires when due. */
    private void later(long minutes) throws InterruptedException {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The window is measured on the same elapsedRealtime clock the alarms use.
        long end = SystemClock.elapsedRealtime() + minutes * 60000;
        ShadowAlarmManager.ScheduledAlarm next;
        // Fires due alarms in trigger order: with later:30 and an alarm ten minutes ahead, the
        // clock moves ten minutes, the alarm fires, six seconds pass, and the loop looks for the
        // next alarm before the end.
        while ((next = shadowOf(alarms).peekNextScheduledAlarm()) != null && next.getTriggerAtMs() <= end) {
            // The clamp to zero covers an alarm that is already overdue, including one the
            // six-second settle has overtaken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, next.getTriggerAtMs() - SystemClock.elapsedRealtime())));
            System.out.println("(alarm: " + shadowOf(next.operation).getSavedIntent().getComponent().getShortClassName() + ")");
            shadowOf(alarms).fireAlarm(next);
            settle(6); // what it started does its work
        }
        // Moves the clock the rest of the way to the end; settle may already have passed it, which
        // the clamp turns into no move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.elapsedRealtime())));
    }

    /** The band's records as the phone keeps them, and the files and handshakes the server holds for the user. */
    private void records() {
        Application app = RuntimeEnvironment.getApplication();
        // Formatted in GMT so the printed times do not depend on the time zone of the machine that
        // runs this.
        SimpleDateFormat gmt = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.ROOT);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (Fitness f : FitnessStore.getInstance(app).findByDeviceId(System.getProperty("band", "BAND000001"))) {
            // recordTimeStamp is in seconds, so it is multiplied by 1000 for the formatter.
            System.out.println("   phone: " + gmt.format(f.recordTimeStamp * 1000) + " steps=" + f.steps + " distance=" + f.distance + " calories=" + f.calories);
        }
        for (NabuSleepTracker s : AvroStorage.getInstance(app).load(new NabuSleepTracker())) {
            // Minutes from start to end counted at both ends: start and end 3540 seconds apart
            // print as 60 min.
            System.out.println("   phone: sleep " + gmt.format(s.start_time * 1000) + " " + ((s.end_time - s.start_time) / 60 + 1) + " min");
        }
        for (Map.Entry<String, byte[]> file : AppEndpoints.uploads(SynapseAccountManager.getInstance().getUserId(app))) {
            byte[] data = file.getValue();
            StringBuilder text = new StringBuilder();
            // Fitness files are read as whole 13-byte records; a 26-byte file gives records at 0
            // and 13, and a shorter tail is left out.
            for (int i = 0; file.getKey().startsWith("fitness") && i + 13 <= data.length; i += 13) text.append(" | ").append(fitness(data, i));
            // Each sleep entry is a 7-byte header followed by the minute count rounded up to whole
            // bytes; a 60-minute session takes 7 + 8 = 15 bytes, so the next starts at 15.
            for (int i = 0; file.getKey().startsWith("sleep") && i + 7 <= data.length; i += 7 + (u16(data, i) + 7) / 8) text.append(" | ").append(sleep(data, i));
            // A file matching neither prefix is printed as UTF-8 text.
            System.out.println("   server: " + file.getKey() + (text.length() > 0 ? text : ": " + new String(data, java.nio.charset.StandardCharsets.UTF_8)));
        }
        for (Map<String, String> handshake : AppEndpoints.handshakes(SynapseAccountManager.getInstance().getUserId(app))) {
            System.out.println("   server: handshake " + handshake.get("band_id1") + " " + handshake.get("band_id2"));
        }
    }

    /** A fitness record at i: dd MM yy HH mm, then steps, uncertain steps, distance and calories. */
    private static String fitness(byte[] b, int i) {
        // The date bytes are printed in reverse, so bytes 15, 3, 24, 8, 30 show as 24-03-15 08:30;
        // bytes 7 and 8 are not printed.
        return String.format("%02d-%02d-%02d %02d:%02d steps=%d distance=%d calories=%d", b[i + 2], b[i + 1], b[i], b[i + 3], b[i + 4],
                u16(b, i + 5), u16(b, i + 9), u16(b, i + 11));
    }

    /** A sleep session at i: its minutes, then yy MM dd HH mm of its start. */
    private static String sleep(byte[] b, int i) {
        // Bytes 0 and 1 hold the minutes as u16, so 0x01 0xE0 then 24, 3, 15, 23, 30 prints "sleep
        // 24-03-15 23:30 480 min".
        return String.format("sleep %02d-%02d-%02d %02d:%02d %d min", b[i + 2], b[i + 3], b[i + 4], b[i + 5], b[i + 6], u16(b, i));
    }

    private static int u16(byte[] b, int i) {
        // Big-endian unsigned: bytes 0x01 and 0x2C give 300.
        return (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF;
    }

    private static int minuteOfDay(String time) {
        // "07:15" gives 7 * 60 + 15 = 435; the hour is the text before the first ':'.
        return Integer.parseInt(time.substring(0, time.indexOf(':'))) * 60 + Integer.parseInt(time.substring(time.indexOf(':') + 1));
    }

    /**
     * Repeats until a pass changes nothing, since finishing one screen or starting one can make
     * the app start or finish another.
     */
    private void followActivities() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next = nextStarted();
            if (next != null) {
                Intent intent = next.intent;
                // Only activities of the app's own package are built as screens; implicit intents
                // and other packages go to outside().
                if (intent.getComponent() != null
                        && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    // A result forwarded (FLAG_ACTIVITY_FORWARD_RESULT) goes where the forwarding screen's would have.
                    launch(intent, (intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 ? stack.peek().request
                            : next.requestCode >= 0 ? intent : null);
                } else {
                    outside(intent, next.requestCode);
                }
                changed = true;
            }
            Screen top = stack.peek();
            // Only the top screen is popped here; its result is handed over before the screen
            // below comes back.
            if (top != null && top.controller.get().isFinishing()) {
                stack.pop();
                Activity finished = top.controller.get();
                // The shadow is taken before destroy, and the result code and intent are read from
                // it afterwards.
                ShadowActivity shadow = shadowOf(finished);
                top.controller.pause().stop().destroy();
                Screen below = stack.peek();
                if (below != null) {
                    if (top.request != null) {
                        shadowOf(below.controller.get()).receiveResult(top.request, shadow.getResultCode(), shadow.getResultIntent());
                    }
                    // restart then resume runs onRestart, onStart and onResume on the screen that
                    // becomes visible again.
                    below.controller.restart().resume();
                }
                changed = true;
            }
            // A screen below the top that finished is destroyed as the system does.
            for (java.util.Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
                Screen screen = it.next();
                // These screens are already stopped from when others were pushed over them, so
                // destroy is the only step left.
                if (screen != stack.peek() && screen.controller.get().isFinishing()) {
                    it.remove();
                    screen.controller.destroy();
                }
            }
            // Runs work that the lifecycle calls of this pass posted to the main looper before the
            // next pass looks again.
            shadowOf(Looper.getMainLooper()).idle();
            // With no screen left the app has closed, unless the last one started another.
            if (stack.isEmpty()) changed = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }
    }

    /**
     * Runs each service the app started: one instance per class, each start handed to it. A service that stopped
     * itself (stopSelf, or stopSelf(startId) with its latest start) is destroyed; the next start creates a new one.
     */
    @SuppressWarnings("unchecked")
    private void runServices() {
        // Stopped services are reaped before each new start, so a stopped class gets a fresh
        // instance; the loop ends when no start is queued.
        while (true) {
            services.entrySet().removeIf(entry -> {
                ShadowService shadow = shadowOf(entry.getValue().get());
                boolean stopped = shadow.isStoppedBySelf()
                        && (shadow.getStopSelfId() == 0 || shadow.getStopSelfId() == startIds.get(entry.getKey()));
                if (stopped) entry.getValue().destroy();
                return stopped;
            });
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) return;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    // Only the first start of a class builds and creates the service; later starts
                    // reuse it and reach only onStartCommand.
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
                startIds.put(name, ++starts);
                // Start flags are always 0 and the start id is the shared counter's new value.
                service.withIntent(intent).startCommand(0, starts);
            } catch (Exception e) {
                // A failing start is printed and the loop goes on; when create failed nothing is
                // stored, so the next start of that class tries again.
                System.out.println("(service " + name + " failed: " + e + ")");
            }
        }
    }

    /**
     * Takes the next start from the application's queue and looks for the same intent, by
     * filterEquals, in each screen's for-result queue from the top down.
     */
    private ShadowActivity.IntentForResult nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        for (Screen screen : stack) {
            ShadowActivity shadow = shadowOf(screen.controller.get());
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                // Consuming the match here keeps it from being matched again by a later start.
                return shadow.getNextStartedActivityForResult();
            }
        }
        // Not started for a result: request code -1 and no options.
        return new ShadowActivity.IntentForResult(intent, -1, null);
    }

    /**
     * A screen outside the app (system settings, the Bluetooth prompt): the user does what it asks and comes
     * back, so the app's screen is paused and resumed, and a request for a result gets OK.
     */
    private void outside(Intent intent, int requestCode) {
        System.out.println("(outside the app: " + intent.getAction() + ")");
        Application app = RuntimeEnvironment.getApplication();
        // Writes the app's NLService into enabled_notification_listeners, as if the user had
        // switched it on in the settings screen.
        if ("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS".equals(intent.getAction())) {
            android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    app.getPackageName() + "/com.tallavik.android.nabuutility.services.NLService");
        }
        // The user accepts the Bluetooth request and the system switches it on, unless they refuse.
        int result = Activity.RESULT_OK;
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
            if (refuseBluetooth) result = Activity.RESULT_CANCELED; else bluetooth(true);
        }
        Screen top = stack.peek();
        // With no screen left there is nothing to pause or return a result to.
        if (top == null) return;
        top.controller.pause().stop();
        // Only a for-result request gets an answer; the intent is passed back so it matches the
        // request the screen made.
        if (requestCode >= 0) shadowOf(top.controller.get()).receiveResult(intent, result, null);
        top.controller.restart().resume();
    }

    /** The system switches Bluetooth on or off (which ends the band's link) and tells the apps. */
    private void bluetooth(boolean on) {
        // The adapter's state is set before the broadcast, so receivers that read the adapter see
        // the new state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // Switching off also ends the band's link.
        if (!on) band.dropConnection();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    private void launch(Intent intent, Intent request) {
        Screen below = stack.peek();
        // The screen underneath is paused and stopped before the new one goes on top, as when one
        // activity covers another.
        if (below != null) below.controller.pause().stop();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the new activity through create, start and resume until visible, then
            // it becomes the top of the stack.
            stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), request));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fails on an empty stack; report and shown check isEmpty before calling it.
     */
    private Activity top() {
        return stack.peek().controller.get();
    }

    private Dialog showingDialog() {
        // Only the most recent dialog is seen, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Prints and saves the screen when it changed. */
    private void report() {
        // The toast is printed even when the screen did not change.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The snapshot is the top class name plus its visible texts, so a changed text alone
        // counts as a screen change.
        String shown = shown();
        if (shown.equals(lastShown)) return;
        lastShown = shown;
        if (stack.isEmpty()) {
            System.out.println("== the app closed");
            return;
        }
        Activity top = top();
        Dialog dialog = showingDialog();
        // The picture is of the dialog's window when one shows, else the activity's.
        View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        List<String> texts = texts();
        shots++;
        System.out.println("== " + top.getClass().getSimpleName() + (dialog != null ? " (dialog)" : ""));
        for (String text : texts) System.out.println("   " + text);
        // The name joins the shot number and the activity, e.g. 03-ActivitySplash.png.
        save(root, String.format("%02d-%s.png", shots, top.getClass().getSimpleName()));
    }

    /**
     * Activity texts first, then a "| dialog:" marker and the dialog's texts, so the printout
     * shows which layer each text came from.
     */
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
        // An empty stack gives the empty snapshot, which report takes as the app having closed.
        return stack.isEmpty() ? "" : top().getClass().getSimpleName() + " " + texts();
    }

    private static void collect(View view, List<String> texts) {
        // A view that is hidden, or sits in a hidden parent, is skipped together with its
        // children.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Views without an id (View.NO_ID is -1) are printed without a name.
                String name = view.getId() > 0 ? idName(view) : "";
                // Newlines become spaces so each text stays on one output line.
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
            // Ids not backed by a resource make getResourceEntryName throw, and the text is then
            // printed unnamed.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void save(View root, String name) {
        // A root that was never laid out reports size 0, so 480 by 800 is drawn instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(outDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write is printed and the screen's texts still count as reported.
            System.out.println("(no picture: " + e + ")");
            return;
        }
        System.out.println("   [" + file.getPath() + "]");
    }
}
