/*
 * Wraps an account SDK behind one lazily created instance. Every account call first runs initSdk,
 * which creates the SDK object once and reuses it after that. Initialisation may replace the
 * account host with AppConstants.serverBaseUrl, writes device details to preferences, and reads
 * them straight back to build the user agent. Most wrappers let SDK exceptions reach the caller,
 * while getUserId, getToken, getPasswordResetUrl, isLoggedIn and tryAutoLogin catch them and
 * return an empty string or false. login, sendVerification, requestVerification and uploadUserData
 * return true whenever the SDK call does not throw.
 */
package com.tallavik.android.nabuutility.crypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.AuthenticatorType;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.Feedback;
import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.RazerUser;
import com.tallavik.synapsesdk.SignupRequest;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.synapsesdk.UserData;

import java.util.Locale;

/**
 * Class containing account management functions
 * Wraps around Synapse SDK
 */
public final class SynapseAccountManager {

    private static SynapseAccountManager instance;

    /**
     * Static and possibly replaced inside initSdk. The SDK receives the string when it is created,
     * so reassigning this field later does not change the host the SDK already holds.
     */
    public static String baseUrl = "https://accounts.example";
    public static String fallbackUrl = "http://203.0.113.10";
    /**
     * Passed to the SDK once, when it is created.
     */
    public static final String[] apiScopes = new String[]{"cop", "fitness"};
    /**
     * Null until the first initSdk call, and set only once after that.
     */
    public SynapseSDK sdk;

    private SynapseAccountManager() {
    }

    public static synchronized SynapseAccountManager getInstance() {
        if (instance == null) {
            instance = new SynapseAccountManager();
        }
        return instance;
    }

    /**
     * appKey and the host only matter on the first call; later calls, even with a different key,
     * reuse the existing sdk.
     */
    public final void initSdk(Context context, String appKey) {

        if (sdk == null) {
            // The server setting, when set, takes the place of the account host and of the SDK's
            // other hosts.
            if (AppConstants.serverBaseUrl != null) {
                baseUrl = AppConstants.serverBaseUrl;
                HttpUtility.SetServerBase(baseUrl);
            }
            // Must run before buildUserAgent, which reads back the preference keys written here.
            saveDeviceInfo(context);
            String userAgent = buildUserAgent(context);
            Logger2.logLongError("UserAgent", userAgent);
            sdk = SynapseSDK.GetInstance(context, 220, appKey, baseUrl
                    , userAgent, "nabu_utility", apiScopes, AuthenticatorType.NONE);
            // Follows the value of Logger2.debugEnabled at creation time only.
            sdk.enableLog(Logger2.debugEnabled);
            Logger2.logError("Initializing Synapse");
        }
    }

    /**
     * A null context returns false without touching the SDK, and any exception from initialisation
     * or auto-login also gives false.
     */
    public final boolean tryAutoLogin(Context context) {
        if (context != null) {
            try {
                initSdk(context, "Miso");
                return sdk.TryAutoLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final void addLoginId(Context context, String userName, LoginType type)
            throws CopException, InvalidTokenException, NotLoggedInException {
        initSdk(context, "Miso");
        sdk.AddLoginId(userName, type);
    }

    public final String getUserId(Context context) {
        initSdk(context, "Miso");
        String result = "";
        try {
            // When GetCurrentUser returns null, which hasCurrentUser treats as a possible result,
            // the NullPointerException is caught and the empty string is returned.
            result = sdk.GetCurrentUser().GetId();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final String getToken(Context context) {
        initSdk(context, "Miso");
        String result = "";
        try {
            // Same handling as getUserId: a missing user or an SDK failure gives the empty string.
            result = sdk.GetCurrentUser().GetToken();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final String getPasswordResetUrl(Context context) {
        initSdk(context, "Miso");
        String result = "";
        try {
            result = sdk.GetPasswordResetUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Exceptions reach the caller. The avatar size is only logged, computed as row bytes times
     * height; for example, a 100×100 ARGB_8888 bitmap has 400 row bytes, giving 40000.
     */
    public final UserData getUserData(Context context)
            throws CopException, InvalidTokenException, NotLoggedInException {
        initSdk(context, "Miso");

        final UserData userData = sdk.GetUserData();

        if (userData != null) {
            Bitmap avatar = userData.GetAvatar();
            if (avatar != null) {
                int bitmapSize = avatar.getRowBytes() * avatar.getHeight();
                Log.e("Size## - download", "" + bitmapSize);
            }
        }
        return userData;
    }

    /**
     * Returns true only when Login does not throw; a failure reaches the caller as an exception
     * rather than as false.
     */
    public final boolean login(Context context, String userName, String encryptedPassword, LoginType loginType)
            throws AuthenticationException {
        initSdk(context, "Miso");
        sdk.Login(userName, encryptedPassword, loginType, true);
        return true;
    }

    public final RazerUser verifyRazerLogin(Context context, String email, String encryptedPassword) throws AuthenticationException {
        initSdk(context, "Miso");

        return sdk.VerifyRazerLogin(email, encryptedPassword);

    }

    public final boolean mergeAccount(Context context, RazerUser user)
            throws CopException, InvalidTokenException, NotLoggedInException {
        initSdk(context, "Miso");
        return sdk.MergeAccount(user);
    }

    public final boolean isLoggedIn(Context context) {
        initSdk(context, "Miso");
        boolean result = false;
        try {
            result = sdk.IsLoggedin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final boolean sendVerification(Context context, String userName, LoginType loginType, String language)
            throws CopException {
        initSdk(context, "Miso");
        sdk.SendVerification(userName, loginType, language);
        return true;
    }

    public final boolean requestVerification(Context context, String email, LoginType loginType, String reason)
            throws CopException, InvalidTokenException, NotLoggedInException {
        initSdk(context, "Miso");
        sdk.RequestVerification(email, loginType, reason);
        return true;
    }

    public final boolean hasCurrentUser(Context context) {
        initSdk(context, "Miso");
        // No exception handling here, unlike the getters above, so an SDK failure reaches the
        // caller.
        final RazerUser razerUser = sdk.GetCurrentUser();
        return !(razerUser == null);
    }

    /**
     * The avatar is sent only when AppSingleton reports a change; otherwise the caller's userData
     * has its avatar set to null. The change flag is cleared before PutUserData runs, so it stays
     * cleared even if the upload throws.
     */
    public final boolean uploadUserData(Context context, UserData userData)
            throws CopException, InvalidTokenException, NotLoggedInException {

        initSdk(context, "Miso");

        if (!AppSingleton.getInstance().hasAvatarChanged()) {
            userData.SetAvatar(null);
        } else {
            AppSingleton.getInstance().setAvatarChanged(false);
        }
        sdk.PutUserData(userData);

        // After an unchanged avatar has been nulled above, this check is false and nothing is
        // logged.
        Bitmap avatar = userData.GetAvatar();
        if (avatar != null) {
            int bitmapSize = avatar.getRowBytes() * avatar.getHeight();
            Log.e("Size## - upload", bitmapSize + "");
        }
        return true;
    }

    public final String register(Context context, SignupRequest request) throws AuthenticationException {
        String result = "";
        initSdk(context, "Miso");
        result = sdk.Register(request);
        return result;
    }

    public final Long submitFeedback(
            Context context, Feedback.Category category, String title, String message, String email) {
        initSdk(context, "Miso");
        Long feedbackId = null;
        feedbackId = sdk.SubmitFeedback(category, title, message, false, email, null);
        return feedbackId;
    }

    /**
     * Writes five preference values. The app version is stored as "<appName>/<versionName>", with
     * an empty version name when the package lookup fails.
     */
    public static void saveDeviceInfo(Context context) {

        String VERSION_NAME = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION_NAME = pInfo != null ? pInfo.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPrefStore.saveValue(context, "NABU_UTILITY_VERSION", AppConstants.appName + '/' + VERSION_NAME);
        SharedPrefStore.saveValue(context, "OS_VERSION", Build.VERSION.RELEASE);
        SharedPrefStore.saveValue(context, "DEVICE_MANUFACTURER", Build.MANUFACTURER);
        SharedPrefStore.saveValue(context, "DEVICE_MODEL", Build.MODEL);
        SharedPrefStore.saveValue(context, "DEVICE_BUILD", Build.VERSION.INCREMENTAL);
    }

    /**
     * The format is "<version> (Linux; Android <release>; <MANUFACTURER> <model>
     * Build/<incremental>)". Locale.ENGLISH keeps the uppercasing free of locale-specific rules
     * such as the Turkish dotted i. If a read or the uppercasing throws, for example on a null
     * manufacturer, the text appended up to that point is returned.
     */
    public static String buildUserAgent(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            String nabuUtilVersion = SharedPrefStore.getValue(context, "NABU_UTILITY_VERSION");
            String androidVersion = SharedPrefStore.getValue(context, "OS_VERSION");
            String deviceManufacturer = SharedPrefStore.getValue(context, "DEVICE_MANUFACTURER");
            String deviceModel = SharedPrefStore.getValue(context, "DEVICE_MODEL");
            String deviceBuild = SharedPrefStore.getValue(context, "DEVICE_BUILD");
            builder.append(nabuUtilVersion).append(" (Linux; Android ").append(androidVersion)
                    .append("; ").append(deviceManufacturer.toUpperCase(Locale.ENGLISH))
                    .append(' ').append(deviceModel).append(" Build/").append(deviceBuild).append(')');
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

}
