/*
 * These tests run under Robolectric against a local stub server that is started and registered in
 * setUp, with the SDK's HTTP calls pointed at it. Most tests first create and log in a fresh
 * account through login(). Expiry is exercised by rewriting the login timestamps stored in shared
 * preferences, then checking how IsLoggedin, GetUserData and the tokens respond. Other tests feed
 * SignupRequest bad input, or make the server refuse a request, and check the exception's field or
 * message. tearDown resets the server base, because one test points it at a failing path.
 */
package com.tallavik.synapsesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tallavik.stubs.server.SdkEndpoints;
import com.tallavik.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The rules the SDK jobs rest on: the one-day session and 45-day refresh-token windows, renewal of
 * a rejected session, SignupRequest's checks, and server errors reaching the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthenticationTest {
    /**
     * One day in milliseconds, 86,400,000, as a long so that 45 * DAY (3,888,000,000) does not
     * overflow an int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    SynapseSDK sdk;
    /**
     * Used directly to read session validity and to overwrite the stored SSO credentials,
     * bypassing the SDK's own calls.
     */
    Authentication auth = Authentication.getIntance();

    @Before
    public void setUp() throws Exception {
        SdkEndpoints.register(StubServer.start());
        sdk = SynapseSDK.GetInstance(RuntimeEnvironment.getApplication(), 220, "Miso", "https://accounts.example",
                "NabuUtility/1.0", "nabu_utility", new String[] {"cop", "fitness"}, AuthenticatorType.NONE);
        SynapseSDK.AppContext = RuntimeEnvironment.getApplication();
        // Filled in before any request so that the User-Agent form header checked in the first
        // test is set.
        ServerUtility.setUserAgentInfo();
        HttpUtility.SetServerBase(StubServer.baseUrl());
    }

    @After
    public void tearDown() {
        // Undoes the "/missing" server base set in serverErrorsReachTheCallerWithTheServerMessage,
        // so later tests reach the stub again.
        HttpUtility.SetServerBase(StubServer.baseUrl());
    }

    /**
     * A new email and phone on each call create a new account, so two calls in one test give two
     * different users; the email is returned for later login attempts.
     */
    String login() throws Exception {
        String email = SynapseSDKTest.newEmail();
        sdk.Register(new SignupRequest(email, SynapseSDKTest.newPhone(), SynapseSDKTest.PASSWORD));
        sdk.Login(email, SynapseSDKTest.PASSWORD, LoginType.Email, true);
        return email;
    }

    @Test
    public void sessionLastsOneDayThenIsRenewedWithTheAccessToken() throws Exception {
        login();
        String token = sdk.GetCurrentUser().GetToken();
        // A login one minute short of a day ago is still inside the session window.
        SynapseSharedPrefHelper.saveData("KEY_LAST_LOGIN", System.currentTimeMillis() - DAY + 60000);
        assertTrue(sdk.IsLoggedin());

        // the server has ended the old session too
        assertTrue(new com.tallavik.synapsesdk.cop.LogoutRequest(sdk.GetCurrentUser()).Execute());
        // Two seconds past one day, so the session counts as expired locally.
        SynapseSharedPrefHelper.saveData("KEY_LAST_LOGIN", System.currentTimeMillis() - DAY - 2000);
        assertFalse(auth.isValidSessionToken());
        assertFalse(sdk.IsLoggedin());
        // Fetching user data renews the expired session, so the user is logged in again with a
        // token different from the first one.
        assertNotNull(sdk.GetUserData());
        assertTrue(sdk.IsLoggedin());
        assertNotEquals(token, sdk.GetCurrentUser().GetToken());
        // the token requests send their form headers under the HTTP names
        org.apache.http.Header[] headers = ServerUtility.getFormHeaders();
        // The order is fixed: Content-Type comes first, then User-Agent.
        assertEquals("Content-Type", headers[0].getName());
        assertEquals("User-Agent", headers[1].getName());
    }

    @Test
    public void aSessionTheServerRefusesEndsTheAutoLoginAfterOneRetry() throws Exception {
        login();
        // the stored session names an account the access token does not belong to
        auth.saveSSOCredentials(Utilities.getInstance().getLogin("nobody", sdk.GetCurrentUser().GetToken()));
        // on its own small stack, so that endless retries end soon (the runner ignores @Test timeouts)
        FutureTask<Boolean> autoLogin = new FutureTask<>(sdk::TryAutoLogin);
        new Thread(null, autoLogin, "auto-login", 256 * 1024).start();
        // Expects auto-login to give up and return false; if it is still running after 30 seconds,
        // get throws TimeoutException and the test fails.
        assertFalse(autoLogin.get(30, TimeUnit.SECONDS));
    }

    @Test
    public void aFailedLoginLeavesNoOneLoggedIn() throws Exception {
        String email = login();
        // The account exists, so only the password is wrong.
        assertThrows(AuthenticationException.class, () -> sdk.Login(email, "wrong-password", LoginType.Email, true));
        // The earlier successful login does not survive the failed one.
        assertFalse(sdk.IsLoggedin());
    }

    @Test
    public void refreshTokenLasts45DaysThenEverythingIsCleared() throws Exception {
        login();
        // 44 days is still inside the 45-day refresh-token window.
        SynapseSharedPrefHelper.saveData("KEY_LAST_OAUTH_LOGIN", System.currentTimeMillis() - 44 * DAY);
        assertTrue(sdk.IsLoggedin());

        SynapseSharedPrefHelper.saveData("KEY_LAST_OAUTH_LOGIN", System.currentTimeMillis() - 45 * DAY - 2000);
        assertFalse(sdk.IsLoggedin());
        // Past 45 days, user data and the current user are both cleared, and the refresh token
        // becomes an empty string rather than null.
        assertNull(sdk.GetUserData());
        assertNull(sdk.GetCurrentUser());
        assertEquals("", sdk.getRefreshToken());
    }

    @Test
    public void settingsCachedOnTheDeviceBelongToTheirUser() throws Exception {
        login();
        sdk.SetSetting("band", "alarm", "06:00");
        sdk.Logout();
        login();
        // The second login() creates a different account, so it must not see the first user's
        // cached setting.
        assertNull(sdk.GetSettingAsString("band", "alarm"));
    }

    @Test
    public void signupRequestChecks() {
        // The smallest valid case: a phone number with a leading plus and an 8-character password.
        SignupRequest ok = new SignupRequest("a@example.com", "+15551234567", "12345678");
        assertEquals("+15551234567", ok.GetPhone());
        assertTrue(ok.GetTrasnferPhone());

        assertEquals(SignupRequest.FIELD_EMAIL, assertThrows(RazerArgumentException.class,
                () -> new SignupRequest("not-an-email", "+15551234567", "12345678")).GetField());
        assertEquals(SignupRequest.FIELD_EMAIL, assertThrows(RazerArgumentException.class,
                () -> new SignupRequest("", "+15551234567", "12345678")).GetField());
        assertEquals(SignupRequest.FIELD_PHONE, assertThrows(RazerArgumentException.class,
                () -> new SignupRequest("a@example.com", "15551234567", "12345678")).GetField());
        assertEquals(SignupRequest.FIELD_PHONE, assertThrows(RazerArgumentException.class,
                () -> new SignupRequest("a@example.com", "+1234567890123456", "12345678")).GetField());
        assertEquals(SignupRequest.FIELD_PASSWORD, assertThrows(RazerArgumentException.class,
                () -> new SignupRequest("a@example.com", "+15551234567", "1234567")).GetField());
        // new char[200] holds 200 '\0' characters, and each one becomes 'p', giving the longest
        // accepted password.
        String longest = new String(new char[200]).replace('\0', 'p');
        new SignupRequest("a@example.com", "+15551234567", longest);
        assertEquals(SignupRequest.FIELD_PASSWORD, assertThrows(RazerArgumentException.class,
                () -> new SignupRequest("a@example.com", "+15551234567", longest + "p")).GetField());
    }

    @Test
    public void serverErrorsReachTheCallerWithTheServerMessage() throws Exception {
        String email = login();
        AuthenticationException wrongPassword = assertThrows(AuthenticationException.class,
                () -> sdk.Login(email, "wrong-password", LoginType.Email, true));
        assertEquals("Invalid login or password", wrongPassword.GetMessage());

        login();
        // A second account is logged in, and it tries to claim the first account's email.
        CopException taken = assertThrows(CopException.class, () -> sdk.AddLoginId(email, LoginType.Email));
        assertEquals("Login already in use", taken.GetMessage());

        // An HTTP failure arrives as a COP failure too
        HttpUtility.SetServerBase(StubServer.baseUrl() + "/missing");
        AuthenticationException failed = assertThrows(AuthenticationException.class,
                () -> sdk.Login(email, SynapseSDKTest.PASSWORD, LoginType.Email, true));
        // Because the server base now ends in "/missing", the login request fails over HTTP, and
        // the SDK reports that as "Request Failed".
        assertEquals("Request Failed", failed.GetMessage());
    }
}
