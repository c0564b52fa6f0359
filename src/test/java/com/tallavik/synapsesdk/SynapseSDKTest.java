/*
 * Exercises each SDK call the app makes, end to end against the stub server that SdkEndpoints
 * registers. This covers registration, login and verification, profile data, settings, social
 * search, password and account changes, feedback and licences. setUp recreates the SDK singleton
 * and resets its static context, user agent and server base for each new Robolectric application.
 * Most tests first call signUpAndLogin, then read the effect back through GetUserData or the
 * server's records.
 */
package com.tallavik.synapsesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tallavik.stubs.server.SdkEndpoints;
import com.tallavik.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each SDK job as the app calls it, against the stand-in server. The SDK is created with the hosts
 * written in the code and pointed at the stand-in by HttpUtility.SetServerBase alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SynapseSDKTest {
    static final String PASSWORD = "secret-pass1";

    /**
     * Kept so tests can read what the server recorded: verification keys and feedback reports.
     */
    SdkEndpoints server;
    SynapseSDK sdk;

    @Before
    public void setUp() {
        // The server is started before the SDK is created, so setUp can point the SDK at its URL.
        server = SdkEndpoints.register(StubServer.start());
        sdk = SynapseSDK.GetInstance(RuntimeEnvironment.getApplication(), 220, "Miso", "https://accounts.example",
                "NabuUtility/1.0", "nabu_utility", new String[] {"cop", "fitness"}, AuthenticatorType.NONE);
        // Each test has a new application; the SDK keeps its context in a static field.
        SynapseSDK.AppContext = RuntimeEnvironment.getApplication();
        ServerUtility.setUserAgentInfo();
        HttpUtility.SetServerBase(StubServer.baseUrl());
    }

    static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    static String newPhone() {
        return "+1555" + (1000000 + (int) (Math.random() * 8999999));
    }

    /** Registers a v5 account and signs it in; returns its email. */
    String signUpAndLogin(String phone) throws Exception {
        String email = newEmail();
        // Registration must return a key for a new account; sign-in then uses the email as login
        // type.
        String key = sdk.Register(new SignupRequest(email, phone, PASSWORD));
        assertNotNull(key);
        sdk.Login(email, PASSWORD, LoginType.Email, true);
        return email;
    }

    @Test
    public void loginSessionTokenAndLogout() throws Exception {
        signUpAndLogin(newPhone());
        assertTrue(sdk.IsLoggedin());
        String id = sdk.GetCurrentUser().GetId();
        assertFalse(id.isEmpty());
        assertFalse(sdk.GetCurrentUser().GetToken().isEmpty());
        assertFalse(sdk.getRefreshToken().isEmpty());
        // A newly registered account has exactly one email login.
        assertEquals(1, sdk.GetUserData().GetEmailLoginCount());

        sdk.Logout();
        assertFalse(sdk.IsLoggedin());
        assertNull(sdk.GetCurrentUser());
        // After Logout nothing is saved, so TryAutoLogin cannot sign anyone in.
        assertFalse(sdk.TryAutoLogin());
    }

    @Test
    public void thirdPartyCodeLogin() throws Exception {
        // A random code for each run; logging in twice with the same code must give the same user
        // id.
        String code = "c" + UUID.randomUUID().toString().substring(0, 8);
        // as WeChatLoginTask calls it: version, code, provider, return token, app
        sdk.Login("1", code, "wechat", "1", "band");
        assertTrue(sdk.IsLoggedin());
        String id = sdk.GetCurrentUser().GetId();
        sdk.Logout();
        sdk.Login("1", code, "wechat", "1", "band");
        assertEquals(id, sdk.GetCurrentUser().GetId());
    }

    @Test
    public void registerWithLoginIdReachesServerWithItsPassword() throws Exception {
        String loginId = newEmail();
        // The login-id form of Register takes first name, last name and country; sign-in then uses
        // the three-argument Login.
        sdk.Register(loginId, PASSWORD, "Ann", "Lee", "US");
        sdk.Login(loginId, PASSWORD, true);
        assertTrue(sdk.IsLoggedin());
        sdk.Logout();
    }

    @Test
    public void phoneVerification() throws Exception {
        String phone = newPhone();
        signUpAndLogin(phone);
        // The phone starts unverified after sign-up.
        assertFalse(sdk.GetUserData().GetPhoneLogin(0).Verified);

        // No key is passed here, unlike StartTestSupport.newAccount; the account is already signed
        // in.
        sdk.RequestVerification(phone, LoginType.Phone, null);
        String code = server.verificationKey(phone);
        assertNotNull(code);
        // A wrong code is refused with the server's message before the right one is sent.
        CopException wrong = assertThrows(CopException.class, () -> sdk.SendVerification(phone, LoginType.Phone, "x" + code));
        assertEquals("Invalid verification key", wrong.GetMessage());
        sdk.SendVerification(phone, LoginType.Phone, code);

        UserData data = sdk.GetUserData();
        assertEquals(phone, data.GetPhoneLogin(0).Login);
        assertTrue(data.GetPhoneLogin(0).Verified);
    }

    @Test
    public void addLoginId() throws Exception {
        signUpAndLogin(newPhone());
        String email2 = newEmail();
        // The added email becomes email login index 1 and stays unverified.
        sdk.AddLoginId(email2, LoginType.Email);
        UserData data = sdk.GetUserData();
        assertEquals(2, data.GetEmailLoginCount());
        assertEquals(email2, data.GetEmailLogin(1).Login);
        assertFalse(data.GetEmailLogin(1).Verified);
    }

    @Test
    public void userDataAndProfileItems() throws Exception {
        signUpAndLogin(newPhone());
        // Only the fields set here are checked after the round trip; weight is compared within
        // 0.01.
        UserData data = new UserData();
        data.SetFirstName("Ann");
        data.SetNickname("annie");
        data.SetGender(Gender.female);
        data.SetWeight(61.5f);
        sdk.PutUserData(data);
        UserData read = sdk.GetUserData();
        assertEquals("Ann", read.GetFirstName());
        assertEquals("annie", read.GetNickname());
        assertEquals(Gender.female, read.GetGender());
        assertEquals(61.5f, read.GetWeight(), 0.01f);

        // Each item has a name, a value and an access string; "public" reads back as
        // AccessType.PUBLIC.
        sdk.PutUserProfile(new UserProfile(Arrays.asList(new UserProfileItem("city", "Oslo", "public"),
                new UserProfileItem("team", "Blue", "friends"))));
        UserProfile profile = sdk.GetUserProfile();
        assertEquals("Oslo", profile.GetItem("city").Value);
        assertEquals(UserProfileItem.AccessType.PUBLIC, profile.GetItem("city").Access);
        // Deleting one item by name leaves the other in place.
        sdk.DeleteUserProfile("city");
        profile = sdk.GetUserProfile();
        assertNull(profile.GetItem("city"));
        assertEquals("Blue", profile.GetItem("team").Value);
    }

    @Test
    public void aWriteTheServerRefusesWithoutAutoLoginThrows() throws Exception {
        signUpAndLogin(newPhone());
        // the stored session names an account its token and access token do not belong to
        Authentication.getIntance().saveSSOCredentials(Utilities.getInstance().getLogin("nobody", sdk.GetCurrentUser().GetToken()));
        // The local check still passes; only the server refuses the token.
        assertTrue(sdk.IsLoggedin());
        // Without auto-login the refused write surfaces as InvalidTokenException.
        assertThrows(InvalidTokenException.class, () -> sdk.PutUserData(new UserData()));
    }

    @Test
    public void settingsStore() throws Exception {
        signUpAndLogin(newPhone());
        sdk.SetSetting("band", "alarm", "07:30");
        // An int setting sits beside a string one; each comes back in the type of the getter used.
        sdk.SetSetting("band", "goal", 8000);
        assertEquals("07:30", sdk.GetSettingAsString("band", "alarm"));
        assertEquals(8000, sdk.GetSettingAsInt("band", "goal"));
        assertEquals("07:30", sdk.GetSetting("band", "alarm").GetString());

        // An empty key lists every setting under "band"; here the alarm comes first, read as raw
        // bytes.
        List<Setting> list = sdk.GetSettingList("band", "");
        assertEquals(2, list.size());
        assertEquals("07:30", new String(list.get(0).GetData()));

        sdk.DeleteSetting("band", "alarm");
        assertNull(sdk.GetSettingAsString("band", "alarm"));
        // Listing by a deleted key gives an empty list, not null.
        assertEquals(0, sdk.GetSettingList("band", "alarm").size());
    }

    @Test
    public void socialSearch() throws Exception {
        signUpAndLogin(newPhone());
        String id = sdk.GetCurrentUser().GetId();
        String fbId = "fb" + UUID.randomUUID();
        sdk.SearchPut(SocialProvider.FACEBOOK, fbId);
        // An id the server does not know is left out of the map rather than mapped to null, and
        // another provider finds nothing.
        Map<String, String> found = sdk.SearchGet(SocialProvider.FACEBOOK, Arrays.asList(fbId, "nobody"));
        assertEquals(1, found.size());
        assertEquals(id, found.get(fbId));
        assertTrue(sdk.SearchGet(SocialProvider.SKYPE, Arrays.asList(fbId)).isEmpty());
    }

    @Test
    public void changePassword() throws Exception {
        String email = signUpAndLogin(newPhone());
        // Takes the old password, then the new one twice.
        sdk.ChangePassword(PASSWORD, "new-secret-2", "new-secret-2");
        sdk.Logout();
        // The old password must now fail, while the new one signs in.
        assertThrows(AuthenticationException.class, () -> sdk.Login(email, PASSWORD, LoginType.Email, true));
        sdk.Login(email, "new-secret-2", LoginType.Email, true);
        assertTrue(sdk.IsLoggedin());
    }

    @Test
    public void passwordResetUrlAndIdCheck() throws Exception {
        // The reset URL is built on the current server base and ends with the number passed to
        // GetInstance.
        assertTrue(sdk.GetPasswordResetUrl().startsWith(StubServer.baseUrl() + "/requestreset?l="));
        assertTrue(sdk.GetPasswordResetUrl().endsWith("&s=220"));

        String loginId = "rid" + UUID.randomUUID().toString().substring(0, 8);
        // The id is free before registration and taken after; the four-argument SignupRequest
        // takes the login id first.
        assertTrue(sdk.RazerIdAvailable(loginId));
        SignupRequest request = new SignupRequest(loginId, newEmail(), newPhone(), PASSWORD);
        sdk.Register(request);
        assertFalse(sdk.RazerIdAvailable(loginId));
    }

    @Test
    public void accountMerge() throws Exception {
        String other = newEmail();
        // The other account is registered but never signed in; signUpAndLogin then signs in a
        // second one.
        sdk.Register(other, PASSWORD, "Old", "Account", "US");
        String email = signUpAndLogin(newPhone());

        // Checks the other account's password and returns it for merging. The signed-in account
        // then holds both emails, in no fixed order.
        RazerUser otherUser = sdk.VerifyRazerLogin(other, PASSWORD);
        assertTrue(sdk.MergeAccount(otherUser));
        UserData merged = sdk.GetUserData();
        assertEquals(2, merged.GetEmailLoginCount());
        assertTrue(Arrays.asList(merged.GetEmailLogin(0).Login, merged.GetEmailLogin(1).Login).contains(email));
    }

    @Test
    public void feedback() throws Exception {
        signUpAndLogin(newPhone());
        // Returns a positive id; the server's last recorded report is the one just sent.
        long id = sdk.SubmitFeedback(Feedback.Category.BUG_REPORT, "Band lost", "It stopped syncing", false, "me@example.com");
        assertTrue(id > 0);
        Map<String, String> report = server.feedbackReports().get(server.feedbackReports().size() - 1);
        // The category is recorded as the string "3", the contact address as extra_data, and
        // razer_id as the signed-in user's id.
        assertEquals("3", report.get("category"));
        assertEquals("Band lost", report.get("title"));
        assertEquals("me@example.com", report.get("extra_data"));
        assertEquals(sdk.GetCurrentUser().GetId(), report.get("razer_id"));
    }

    @Test
    public void licencesAreRefused() throws Exception {
        signUpAndLogin(newPhone());
        // Every licence call fails with CopException, even for a signed-in user.
        assertThrows(CopException.class, () -> sdk.GetLicense("app"));
        assertThrows(CopException.class, () -> sdk.PutLicense("product", "code"));
        assertThrows(CopException.class, () -> sdk.PostLicense("product", "code", true));
    }
}
