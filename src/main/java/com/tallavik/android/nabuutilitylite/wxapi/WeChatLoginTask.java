/*
 * Exchanges a WeChat authorization code for an account session in the background, then sends the
 * user to the next screen. loginWithCode starts the account SDK, logs in with the code, and
 * fetches user data only when a user id is stored afterwards. Every caught failure yields null.
 * onPostExecute needs both the user data and a logged-in user id. It saves them, resets device
 * data when the user has changed, and picks the next step from the TPT_CLIENT_FLAG extra of the
 * owning activity's intent.
 */
package com.tallavik.android.nabuutilitylite.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.services.NabuAuthenticatorService;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutilitylite.ActivityAuthorize;
import com.tallavik.android.nabuutilitylite.ActivityMain;
import com.tallavik.android.nabuutilitylite.ActivitySetup;
import com.tallavik.android.nabuutilitylite.ActivityWeChatLinkStart;
import com.tallavik.android.nabuutilitylite.R;
import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.UserData;

final class WeChatLoginTask extends AsyncTask<String, Void, UserData> {
    /**
     * This activity serves as the context for prefs and the SDK, and it is finished or told to
     * show failure once the task ends.
     */
    final WXEntryActivity activity;

    WeChatLoginTask(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final UserData doInBackground(String... params) {
        // params[0] must be the code. Running the task with no arguments throws here when the
        // network is connected.
        return loginWithCode(params);
    }

    @Override
    protected final void onPostExecute(UserData sdkUserData) {
        super.onPostExecute(sdkUserData);
        String userId = "";
        // The user id is read again from the account manager, not from sdkUserData. Both must be
        // present to count as success.
        if (SynapseAccountManager.getInstance().isLoggedIn(activity)) {
            userId = SynapseAccountManager.getInstance().getUserId(activity);
        }
        if (sdkUserData != null && !TextUtils.isEmpty(userId)) {
            AppSingleton.getInstance().sdkUserData = sdkUserData;
            NabuUtility.saveUserDataLocally(activity, AppSingleton.getInstance().sdkUserData);
            Toast.makeText(activity, R.string.login_successful, Toast.LENGTH_LONG).show();
            // The flag is set to true here and cleared only on the verified, flag-less path below.
            NabuPrefs.putBoolean(activity, "WE_CHAT_LOGIN", true);
            NabuPrefs.putString(activity, "UUID", userId);
            String lastUuid = NabuPrefs.getString2(activity, "LAST_UUID");
            // The comparison ignores case. When a different user logs in, stored data and the
            // paired device list are wiped so that the previous user's devices are not kept.
            if (!userId.equalsIgnoreCase(lastUuid)) {
                NabuPrefs.putString(activity, "LAST_UUID", userId);
                AppSingleton.getInstance().deleteAll(activity.getApplicationContext());
                AppSingleton.getInstance().getPairedDeviceList(activity).clear();
            }
            Intent intent = new Intent();
            String flag = activity.getIntent().getStringExtra("TPT_CLIENT_FLAG");
            // No flag means a normal in-app login. A flag means another client started the login.
            if (TextUtils.isEmpty(flag)) {
                if (NabuUtility.isUserVerified(sdkUserData)) {
                    NabuPrefs.putBoolean(activity, "WE_CHAT_LOGIN", false);
                    // With zero paired devices the user goes to setup, otherwise to the main
                    // screen.
                    if (AppSingleton.getInstance().getPairedDeviceList(activity).size() <= 0) {
                        intent.setClass(activity, ActivitySetup.class);
                        activity.startActivity(intent);
                    } else {
                        intent.setClass(activity, ActivityMain.class);
                        activity.startActivity(intent);
                    }
                    activity.finish();
                    // The return skips the finish call further down, because finish has already
                    // been called.
                    return;
                } else {
                    Intent link = new Intent(activity, ActivityWeChatLinkStart.class);
                    // Unverified users are sent to link their account. WE_CHAT_LOGIN stays true,
                    // and this activity is finished below.
                    activity.startActivity(link);
                }
            } else {
                Logger2.logError("starting auth service");
                // If a refresh token already exists for this flag, the authenticator service runs
                // without a UI. Otherwise the authorize screen is opened with the flag.
                if (NabuUtility.hasRefreshToken(activity, flag)) {
                    intent.setClass(activity, NabuAuthenticatorService.class);
                    intent.putExtra("TPT_CLIENT_FLAG", flag);
                    activity.startService(intent);
                } else {
                    intent.setClass(activity, ActivityAuthorize.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("TPT_CLIENT_FLAG", flag);
                    activity.startActivity(intent);
                }
            }
            activity.finish();
        } else {
            // This is reached when the user data is null or no user id is stored.
            activity.showLoginFailure();
        }
    }

    private UserData loginWithCode(String... params) {
        UserData userData = null;

        // When offline, no login is attempted and null is returned.
        if (NabuUtility.isNetworkConnected(activity)) {
            try {
                SynapseAccountManager.getInstance().initSdk(activity, "Miso");
                // Success is judged afterwards by whether a user id is now stored, not by anything
                // Login returns.
                SynapseAccountManager.getInstance().sdk.Login("1", params[0] /* code */, "wechat",
                        "1", AppConstants.nabuModel);
                if (!TextUtils.isEmpty(SynapseAccountManager.getInstance()
                        .getUserId(activity))) {
                    try {
                        // Each of these exceptions is printed and swallowed, so userData stays
                        // null and the failure path runs.
                        userData = SynapseAccountManager.getInstance().getUserData(activity);
                    } catch (NotLoggedInException e) {
                        e.printStackTrace();
                    } catch (CopException e) {
                        e.printStackTrace();
                    } catch (InvalidTokenException e) {
                        e.printStackTrace();
                    }
                }
            } catch (AuthenticationException e) {
                e.printStackTrace();
            }
        } else {
            NabuUtility.showNoNetworkDialog(activity);
        }

        return userData;
    }
}
