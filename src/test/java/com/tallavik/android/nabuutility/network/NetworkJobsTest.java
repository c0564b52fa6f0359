/*
 * Runs the app's own network request classes end to end against the local StubServer: firmware
 * lookup and download, data-file uploads, band registration and listing, fitness status,
 * social-app and band settings, and third-party client tokens. Before each test, signIn points the
 * app and the SDK at the server's base URL and registers and logs in a new user, so server-side
 * data never carries over between tests. Volley delivers its answers on the main looper, so each
 * test blocks in await, which idles that looper until a callback has stored something. The Answer
 * subclasses each collect one callback and fail the test on a reported error.
 */
package com.tallavik.android.nabuutility.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Response;
import com.tallavik.android.nabuutility.callbacks.AddSettingListener;
import com.tallavik.android.nabuutility.callbacks.BandRemoveCallback;
import com.tallavik.android.nabuutility.callbacks.BooleanCallback;
import com.tallavik.android.nabuutility.callbacks.DeviceTokenCallback;
import com.tallavik.android.nabuutility.callbacks.ConnectedAppsListener;
import com.tallavik.android.nabuutility.callbacks.FitnessStatusCallback;
import com.tallavik.android.nabuutility.callbacks.GetSettingListener;
import com.tallavik.android.nabuutility.callbacks.NabuBandsCallback;
import com.tallavik.android.nabuutility.callbacks.ResultListener;
import com.tallavik.android.nabuutility.callbacks.StartFitnessCallback;
import com.tallavik.android.nabuutility.callbacks.TokenCallback;
import com.tallavik.android.nabuutility.callbacks.TokenListener;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.ConnectedApp;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.ProcessState;
import com.tallavik.android.nabuutility.models.NabuBand;
import com.tallavik.android.nabuutility.models.SnsAppList;
import com.tallavik.android.nabuutility.models.SnsApplication;
import com.tallavik.android.nabuutility.models.Token;
import com.tallavik.android.nabuutility.requests.AccountRequests;
import com.tallavik.android.nabuutility.requests.AppInfoRequests;
import com.tallavik.android.nabuutility.requests.AppListRequests;
import com.tallavik.android.nabuutility.requests.EmailRequests;
import com.tallavik.android.nabuutility.requests.PhoneRequests;
import com.tallavik.android.nabuutility.requests.TagRequests;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.BandSettingsSerializer;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.UploadSettingResponse;
import com.tallavik.android.nabuutility.requests.DeviceRequests;
import com.tallavik.android.nabuutility.requests.FeedbackRequests;
import com.tallavik.android.nabuutility.requests.LogoutRequests;
import com.tallavik.android.nabuutility.requests.NotificationRequests;
import com.tallavik.android.nabuutility.requests.SessionRequests;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.xml.models.Module;
import com.tallavik.stubs.server.AppEndpoints;
import com.tallavik.stubs.server.StubServer;
import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.ServerUtility;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.synapsesdk.SignupRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The app's server jobs through its own request classes, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    private Context context;
    /**
     * The server's id for the user signInNewUser-style registration in signIn created; the
     * settings and token requests take it as their user argument.
     */
    private String userId;

    @Before
    public void signIn() throws Exception {
        ProcessState.reset();
        AppEndpoints.register();
        context = RuntimeEnvironment.getApplication();
        // NabuApplication.onCreate has loaded the settings and started the queue and the SDK; the
        // stand-in listens on another port when 18080 is busy.
        AppConstants.serverBaseUrl = StubServer.baseUrl();
        // The account manager is a singleton, so register, login and getUserId all act on the same
        // instance that the request classes use.
        SynapseAccountManager accounts = SynapseAccountManager.getInstance();
        // Each test has a new application and empty preferences; the SDK keeps its context in a
        // static field, and the device facts behind the user agents are written once at start.
        SynapseSDK.AppContext = context;
        SynapseAccountManager.saveDeviceInfo(context);
        ServerUtility.setUserAgentInfo();
        HttpUtility.SetServerBase(StubServer.baseUrl());
        // System.nanoTime makes the address unique, so registering never collides with an account
        // an earlier test created on the same server.
        String email = "band" + System.nanoTime() + "@example.com";
        // The phone suffix is 1000000 plus a cast of Math.random() * 8999999, which lies in 0 to
        // 8999998, so it always has seven digits, from 1000000 to 9999998.
        accounts.register(context, new SignupRequest(email, "+1555" + (1000000 + (int) (Math.random() * 8999999)), "band-password-1"));
        accounts.login(context, email, "band-password-1", LoginType.Email);
        userId = accounts.getUserId(context);
        // If login failed there is no user id, and every test stops here rather than failing later
        // on a request with no user.
        assertNotNull(userId);
    }

    /**
     * Runs the main looper (where Volley delivers; its clock moves with real time so delayed posts
     * run too) until done, or fails after 15 s.
     */
    static void await(BooleanSupplier done) {
        // The 15 s deadline is wall-clock time, because network threads answer in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is what ends the loop when no answer comes.
                fail("no answer from the server");
            }
            // Moves the main looper's clock 10 ms ahead and runs whatever is due, including Volley
            // deliveries already posted; the sleep after it lets the network threads make
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown as an AssertionError so callers of await need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
    }

    // ------------------------------------------------------------------ firmware

    @Test
    public void firmwareCheckFindsNewerModuleAndSavesItsFileOnlyWithTheRightChecksum() throws Exception {
        // Written by the listener callbacks and read by await's predicate, so a single holder
        // carries the result across.
        final AtomicReference<Module> found = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();
        ModuleListener modules = new ModuleListener() {
            @Override public void onModuleFound(Module module) { found.set(module); }
            // A saved-without-newer report is turned into an error, so the assertNull below fails
            // with that text whenever the checker finds nothing to download.
            @Override public void onModuleSaved(Module module) { error.set("no newer module"); }
            @Override public void onError2(String e) { error.set(e); }
        };
        Device device = new Device();
        device.mSKU = "SKU-1";
        device.mModelNumber = "TB01";
        device.mFirmwareVersion = "0.9.0";
        // The checker is given the same firmware version the device reports; the test expects the
        // server to list a newer module than that.
        FirmwareChecker checker = new FirmwareChecker(context, modules, device.mFirmwareVersion);
        checker.checkFirmware(device);
        await(() -> found.get() != null || error.get() != null);
        assertNull(error.get());

        final AtomicReference<File> saved = new AtomicReference<>();
        FileListener files = new FileListener() {
            @Override public void onFileSaved(File file) { saved.set(file); }
            @Override public void onError(String e) { error.set(e); }
        };
        // Downloads the module that checkFirmware found; the downloaded file's length must equal
        // the module's FileSize parsed as a long.
        checker.saveFirmware(found.get(), files);
        await(() -> saved.get() != null || error.get() != null);
        assertNull(error.get());
        assertEquals(Long.parseLong(found.get().FileSize), saved.get().length());

        // A file that doesn't match the announced checksum is refused, and the file that was at
        // the path before is restored.
        File firmware = saved.get();
        byte[] previous = {1, 2, 3};
        // Overwrites the downloaded firmware with three known bytes, so the restore check below
        // can tell the old file from a new download.
        write(firmware, previous, false);
        Module wrong = found.get();
        wrong.Checksum = "00000000000000000000000000000000";
        // Cleared so the wait sees only the outcome of the second save; error is still null, as
        // asserted just above.
        saved.set(null);
        checker.saveFirmware(wrong, files);
        await(() -> saved.get() != null || error.get() != null);
        assertNull(saved.get());
        assertNotNull(error.get());
        // The refused download leaves the three bytes written before in place, byte for byte.
        assertArrayEquals(previous, Files.readAllBytes(firmware.toPath()));
    }

    // ------------------------------------------------------------------ data upload

    private File dataFile(String name) {
        // Upload files live in the cache directory under nabu_data, named file_<type>_<band
        // id>.bin.
        File dir = new File(context.getCacheDir(), "nabu_data");
        // A new application has no such directory; the boolean result is ignored because mkdirs
        // also returns false when the directory already exists.
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void write(File file, byte[] data, boolean append) throws IOException {
        // With append false the file is truncated first; the retry test passes true to add bytes
        // after a post.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        }
    }

    /** The user's bands as the server lists them. */
    private NabuBand[] bands() {
        // Blocks in Answer.get until the band list arrives and fails the test on an error reply.
        Bands listed = new Bands();
        new SessionRequests().enqueueBandDetails(context, listed);
        return listed.get();
    }

    @Test
    public void fitnessUploadTakesTicketPostsFileNotifiesAndDeletesIt() throws Exception {
        File file = dataFile("file_fitness_0A1B2C.bin");
        // One 13-byte fitness record as the file's whole content.
        write(file, new byte[]{14, 6, 1, 10, 30, 0, 100, 0, 0, 0, 50, 0, 20}, false);
        final AtomicReference<String> result = new AtomicReference<>();
        new DataUploader().upload(context, "0A1B2C", "TB01", "FITNESS", new UploadCallback() {
            @Override public void onSuccess() { result.set("ok"); }
            @Override public void onFailure(String reason) { result.set(reason); }
        });
        await(() -> result.get() != null);
        assertEquals("ok", result.get());
        // The file is deleted only after the notify step succeeded.
        assertFalse(file.exists());
        // The notified upload is the band's latest data on the server.
        assertEquals("0A1B2C", bands()[0].bandId);
        // The band is listed only because the upload was notified; its lastUpdated is set by that
        // notify.
        assertTrue(bands()[0].lastUpdated > 0);
    }

    @Test
    public void uploadWhoseHashNoLongerMatchesIsNotNotifiedAndKeptForRetry() throws Exception {
        File file = dataFile("file_sleep_0A1B2C.bin");
        write(file, new byte[]{1, 2, 3, 4, 5, 6}, false);
        final DataUploader uploader = new DataUploader();
        final AtomicReference<String> failure = new AtomicReference<>();
        uploader.upload(context, "0A1B2C", "TB01", "SLEEP", new UploadCallback() {
            @Override public void onSuccess() { fail("notified"); }
            @Override public void onFailure(String reason) { failure.set(reason); }
        });
        // Waits until the uploader has stored copResponse, so the file is known to have been
        // posted before it is changed.
        await(() -> uploader.copResponse != null);
        // The file is posted; the band adds records before the reply is handled, so the ETag no
        // longer matches the file.
        Thread.sleep(1500);
        // Appends two bytes, making the file 6 + 2 = 8 bytes, which no longer matches what was
        // posted.
        write(file, new byte[]{7, 8}, true);
        // A plain timed loop instead of await: there is no success condition to wait for, and the
        // onSuccess callback fails the test if it ever runs.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(8, file.length());
        // A new user has no bands, so an empty list shows the upload was never notified.
        assertEquals(0, bands().length);
        // The caller is told that the upload failed.
        assertNotNull("upload not reported as failed", failure.get());
    }

    @Test
    public void anUploadStepThatFailsIsReportedAsFailed() throws Exception {
        // Synchronized because failures may be added from a delivery thread while await's
        // predicate reads the size.
        final List<String> failures = Collections.synchronizedList(new ArrayList<String>());
        UploadCallback callback = new UploadCallback() {
            @Override public void onSuccess() { fail("reported as sent"); }
            @Override public void onFailure(String reason) { failures.add(reason); }
        };
        // the server can't be reached
        write(dataFile("file_fitness_0A1B2C.bin"), new byte[13], false);
        // Binds a free port and closes it again when the try block ends, so the upload is sent to
        // a port with no listener and its connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConstants.serverBaseUrl = "http://localhost:" + closed.getLocalPort();
        }
        new DataUploader().upload(context, "0A1B2C", "TB01", "FITNESS", callback);
        // Exactly one failure for the whole upload, not one per step.
        await(() -> failures.size() == 1);

        // the notify is refused, or its reply is not JSON
        DataUploader uploader = new DataUploader();
        // The uploader never ran, so its callback is set directly for the notify listener to
        // report to.
        uploader.callback = callback;
        new UploadNotifyListener(uploader).onResponse("{\"status\":0}");
        new UploadNotifyListener(uploader).onResponse("Bad Gateway");
        // One failure from the unreachable server plus one each for the refused status and the
        // non-JSON reply gives 3.
        assertEquals(3, failures.size());
    }

    // ------------------------------------------------------------------ bands and calls with a status reply

    /** Collects one ResultListener answer. */
    static class Answer<T> implements ResultListener<T> {
        /**
         * Volatile because the callbacks set these fields and await's predicate reads them.
         */
        volatile T result;
        volatile String error;
        volatile boolean done;

        @Override public void onResult(T r) { result = r; done = true; }
        @Override public void onError(String e) { error = e; done = true; }

        /**
         * Waits until either callback has run, then fails with the error text as the message if
         * onError came; done stays true, so calling get again returns at once with the same
         * result.
         */
        T get() {
            await(() -> done);
            assertNull(error, error);
            return result;
        }
    }

    /**
     * One class serves every request that answers with a boolean, whichever callback interface
     * that request declares.
     */
    static class Bool extends Answer<Boolean> implements BooleanCallback, DeviceTokenCallback, BandRemoveCallback,
            StartFitnessCallback, FitnessStatusCallback {
    }

    static class Bands extends Answer<NabuBand[]> implements NabuBandsCallback {
    }

    @Test
    public void bandRegisteredIsListedInDetailsUntilItsDataIsRemoved() {
        Bool registered = new Bool();
        new DeviceRequests().enqueueBandStatus(context, "0A1B2C", registered);
        // The status request is what registers the band for the user, so it is listed next.
        assertTrue(registered.get());
        Bands listed = new Bands();
        new SessionRequests().enqueueBandDetails(context, listed);
        // get is called twice on the same Answer; the second call returns immediately.
        assertEquals(1, listed.get().length);
        assertEquals("0A1B2C", listed.get()[0].bandId);

        Bool removed = new Bool();
        new LogoutRequests().enqueueBandRemove(context, "0A1B2C", removed);
        assertTrue(removed.get());
        Bands after = new Bands();
        new SessionRequests().enqueueBandDetails(context, after);
        // Removing the band's data also removes it from the details list.
        assertEquals(0, after.get().length);
    }

    @Test
    public void emulatorStartsFitnessAndReportsItsStatus() {
        Bool before = new Bool();
        new FeedbackRequests().enqueueFitnessStatus(context, before);
        // A new user's fitness status reads false until the start request succeeds.
        assertFalse(before.get());
        Bool started = new Bool();
        new NotificationRequests().enqueueStartFitness(context, started);
        assertTrue(started.get());
        Bool after = new Bool();
        new FeedbackRequests().enqueueFitnessStatus(context, after);
        assertTrue(after.get());
    }

    @Test
    public void deviceTokenIsSentForTheSignedInUser() {
        Bool sent = new Bool();
        new com.tallavik.android.nabuutility.requests.DeviceTokenRequest().send(context, "push-registration-id", "Google Play", sent);
        assertTrue(sent.get());
    }

    // ------------------------------------------------------------------ settings

    static class Status extends Answer<Boolean> implements AddSettingListener {
    }

    static class Apps extends Answer<SnsAppList> implements GetSettingListener {
    }

    @Test
    public void socialAppSettingsAreStoredAndReadBack() {
        Status stored = new Status();
        // Two apps, one with status 1 and one with status 0, stored for the signed-in user.
        new AppListRequests().enqueueAddSetting(context, userId,
                Arrays.asList(new SnsApplication("band_sleep", 1, "Sleep Diary"), new SnsApplication("band_steps", 0, "Step Board")), stored);
        assertTrue(stored.get());
        Apps read = new Apps();
        new AppInfoRequests().enqueueGetSetting(context, userId, read);
        assertEquals(2, read.get().appList.size());
        // The list comes back in the order it was stored, with the first app's status intact.
        assertEquals("band_sleep", read.get().appList.get(0).appId);
        assertEquals(1, read.get().appList.get(0).status);
    }

    @Test
    public void bandSettingsArePutAndReadBackAsXml() {
        BandSettings settings = new BandSettings();
        settings.DeviceID = "0A1B2C";
        settings.BandName = "Morning band";
        settings.Brightness = 3;
        // The same URL serves both the XML upload and the download of this band's settings.
        String url = AppConstants.apiBaseUrl + "band_setting/0A1B2C.xml";
        final AtomicReference<Object> answer = new AtomicReference<>();
        // Errors go into the same holder as answers, so await ends on either; the casts below then
        // throw if an error arrived instead.
        Response.ErrorListener failed = error -> answer.set(error);
        NetworkManager.addToRequestQueue(new XmlRequest<>(context, url, BandSettingsSerializer.serialize(settings),
                UploadSettingResponse.class, answer::set, failed));
        await(() -> answer.get() != null);
        assertEquals(1, ((UploadSettingResponse) answer.get()).Status);

        // Cleared so the second wait sees only the download's answer.
        answer.set(null);
        NetworkManager.addToRequestQueue(new XmlRequest2<>(context, url, BandSettings.class, answer::set, failed));
        await(() -> answer.get() != null);
        BandSettings back = (BandSettings) answer.get();
        assertEquals("Morning band", back.BandName);
        assertEquals(3, back.Brightness);
    }

    // ------------------------------------------------------------------ third-party clients

    static class Tokens extends Answer<Token> implements TokenCallback, TokenListener {
    }

    @Test
    public void authorizedClientIsListedAsConnectedUntilRevoked() {
        // NabuAuthenticatorService's steps: the app's token, then a token for the client.
        Tokens app = new Tokens();
        new TagRequests().enqueueScopedToken(context, userId, SynapseAccountManager.getInstance().getToken(context),
                new String[]{"fitness", "cop"}, app);
        // The refresh token of the app's scoped token is what the client token, the connected-apps
        // list and the revoke all use.
        String refreshToken = app.get().refreshToken;
        Tokens client = new Tokens();
        new AccountRequests().enqueueClientToken(context, refreshToken, "band_sleep", "fitness", client);
        assertNotNull(client.get().accessToken);

        // As LoginTask stores it.
        NabuPrefs.putString(context, "UUID", userId);
        final AtomicReference<ConnectedApp[]> apps = new AtomicReference<>();
        ConnectedAppsListener list = new ConnectedAppsListener() {
            @Override public void onFailure() { fail("connected apps not read"); }
            @Override public void onAppsLoaded(ConnectedApp[] loaded) { apps.set(loaded); }
        };
        // Refreshes the token and then reads the connected apps; only the client authorized above
        // is listed.
        new PhoneRequests().enqueueRefreshAndConnectedApps(context, list, refreshToken);
        await(() -> apps.get() != null);
        assertEquals(1, apps.get().length);
        assertEquals("band_sleep", apps.get()[0].id);

        Bool revoked = new Bool();
        new EmailRequests().enqueueRefreshAndRevokeApp(context, "band_sleep", refreshToken, revoked);
        assertTrue(revoked.get());
        // Cleared so the wait after the revoke sees only the new list.
        apps.set(null);
        new PhoneRequests().enqueueRefreshAndConnectedApps(context, list, refreshToken);
        await(() -> apps.get() != null);
        assertEquals(0, apps.get().length);
    }
}
