/*
 * Manages the SDK's login state by sending login, logout, registration and account requests, and
 * stores the resulting SSO response and OAuth token encrypted in shared preferences. A login first
 * logs out any existing session, runs the server request and saves the SSO response. When an OAuth
 * client id is configured, it then exchanges that response for an OAuth token. Auto-login either
 * replays a remembered encrypted username and password or walks the stored tokens: session token,
 * then access-token refresh, then a fresh token exchange. Validity is judged by timestamps saved
 * beside the credentials: 45 days for the OAuth refresh token and one day for the session.
 */
package com.tallavik.synapsesdk;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tallavik.synapsesdk.cop.AccountMergeRequest;
import com.tallavik.synapsesdk.cop.ChangePasswordRequest;
import com.tallavik.synapsesdk.cop.CopResponse;
import com.tallavik.synapsesdk.cop.LoginRequest;
import com.tallavik.synapsesdk.cop.LoginResponse;
import com.tallavik.synapsesdk.cop.LogoutRequest;
import com.tallavik.synapsesdk.cop.RegisterRequest;
import com.tallavik.synapsesdk.cop.RequestVerificationRequest;
import com.tallavik.synapsesdk.cop.RevokeTokenRequest;
import com.tallavik.synapsesdk.cop.SendVerificationRequest;
import com.tallavik.synapsesdk.cop.SessionTokenRequest;
import com.tallavik.synapsesdk.cop.ThirdPartyLoginRequest;
import com.tallavik.synapsesdk.cop.Token;
import com.tallavik.synapsesdk.cop.TokenRefreshRequest;
import com.tallavik.synapsesdk.cop.TokenRequest;
import com.tallavik.synapsesdk.cop.UpdateLoginRequest;
import com.tallavik.synapsesdk.cop.UpdateLoginRequest.UpdateType;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import org.json.JSONException;

class Authentication
{

    /**
     * Single shared instance, created on the first getIntance call and kept for the life of the
     * process.
     */
    private static Authentication instance = null;

    private Authentication()
    {
    }

    public static final Authentication getIntance()
    {
        if (instance == null)
        {
            instance = new Authentication();
        }
        return instance;
    }

    public void Register(String userName, String email, String password, String firstName, String lastName)
            throws AuthenticationException
    {
        RegisterRequest rr = new RegisterRequest(email, userName, firstName, password, password);
        if (!rr.Execute())
        {
            // The failure carries the server's parsed response so callers can read its status.
            throw new AuthenticationException(rr.GetResponse());
        }
    }

    /**
     * Returns the registration key from the V5 form of the response, and throws with the server
     * response when the request fails.
     */
    public String Register(SignupRequest signupRequest) throws AuthenticationException
    {
        RegisterRequest rr = new RegisterRequest(signupRequest);
        if (!rr.Execute())
        {
            throw new AuthenticationException(rr.GetResponse());
        }
        return rr.GetV5Response().GetRegistrationKey();
    }

    /**
     * Login using Razer ID
     */
    public boolean Login(String username, String password, boolean rememberMe) throws AuthenticationException
    {
        // An existing login is logged out first, which revokes its OAuth token and clears stored
        // SSO and OAuth data before the new credentials are saved.
        if(isLoggedin())
        {
            Logout();
        }

        LoginRequest lr = new LoginRequest(username, password);

        if (!lr.Execute())
        {
            throw new AuthenticationException(lr.GetResponse());
        }
        IRazerUser rzUser = new RazerUser(lr.GetResponse(), username);
        // The user id is stored under UUID only when the response yields a non-empty id; otherwise
        // no UUID is written.
        if (!TextUtils.isEmpty(rzUser.GetId()))
        {
            SynapseSharedPrefHelper.saveData("UUID", rzUser.GetId());
        }

        // The raw JSON, not the parsed response, is what gets encrypted and stored, so
        // getSSOCredentials can reparse it later. The result is false if the OAuth exchange fails
        // even though the server login succeeded.
        return OAuthLogin(lr.GetRawResponse());
    }

    /**
     * Login using Razer ID
     */
    public boolean Login(String identifier, String password, LoginType loginType, boolean rememberMe)
            throws AuthenticationException
    {
        if(isLoggedin())
        {
            Logout();
        }

        LoginRequest lr = new LoginRequest(identifier, password, loginType);
        if (!lr.Execute())
        {
            throw new AuthenticationException(lr.GetResponse());
        }
        IRazerUser rzUser = new RazerUser(lr.GetResponse(), identifier);
        if (!TextUtils.isEmpty(rzUser.GetId()))
        {
            SynapseSharedPrefHelper.saveData("UUID", rzUser.GetId());
        }

        return OAuthLogin(lr.GetRawResponse());
    }

    /**
     * Login using third party ID.
     */
    public boolean Login(String partnerId, String token, String tokenSecret, String accessToken, String tokenType)
            throws AuthenticationException
    {
        if(isLoggedin())
        {
            Logout();
        }

        ThirdPartyLoginRequest lr = new ThirdPartyLoginRequest(partnerId, token, tokenSecret, accessToken, tokenType);
        if (!lr.Execute())
        {
            throw new AuthenticationException(lr.GetResponse());
        }
        // No identifier is known for a third-party login, so an empty one is passed.
        IRazerUser rzUser = new RazerUser(lr.GetResponse(), "");
        if (!TextUtils.isEmpty(rzUser.GetId()))
        {
            SynapseSharedPrefHelper.saveData("UUID", rzUser.GetId());
        }

        return OAuthLogin(lr.GetRawResponse());
    }

    /**
     * AutoLogin
     */
    public boolean TryAutoLogin() throws NotLoggedInException
    {
        boolean result = false;
        try
        {

            // Remembered credentials are read from the SynapseSDK preferences file in private mode
            // (0); username and password are stored encrypted.
            SharedPreferences prefs = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", 0);


            String username = prefs.getString("Username", null);
            String password = prefs.getString("Password", null);
            String loginType = prefs.getString("LoginType", null);
            // Both username and password must be present to replay a password login; otherwise the
            // stored-token path in tryAutoLogin is used.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
            {
                String decryptedUsername = Encryptor.Decrypt(username);
                String decryptedPassword = Encryptor.Decrypt(password);
                // With no stored login type the username overload is used; a stored type name must
                // match a LoginType constant, or valueOf throws and control lands in the catch
                // below.
                if (loginType == null)
                {
                    result = Login(decryptedUsername, decryptedPassword, true);
                } else
                {
                    result = Login(decryptedUsername, decryptedPassword, LoginType.valueOf(loginType), true);
                }
            } else
            {
                result = tryAutoLogin();
            }
        } catch (Exception e)
        {
            // Any exception, including a rejected login or a decryption error, is logged and
            // turned into NotLoggedInException, while a plain false result is returned as is.
            Logger.e("Authentication", "Autologin failed", e);
            throw new NotLoggedInException();
        }

        return result;
    }

    /**
     * Removes only the remembered username, password and login type; the stored SSO and OAuth data
     * are untouched.
     */
    public void ClearSavedCredentials()
    {
        Logger.i("Authentication", "Clearing saved login data");
        SharedPreferences prefs = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("Username");
        editor.remove("Password");
        editor.remove("LoginType");
        // commit writes synchronously and returns whether it succeeded; that result is not checked
        // here.
        editor.commit();
    }

    /**
     * Logout
     */
    public void Logout()
    {
        // Server failures here are only logged; local SSO and OAuth data are cleared afterwards
        // regardless.
        LogoutRequest lrr = new LogoutRequest(getSSOCredentials());
        if (!lrr.Execute())
        {
            Logger.d("Authentication", "Logout failed: " + lrr.GetResponse().GetStatus().Message);
        }

        // The OAuth token is revoked only when getToken still returns one, that is, when a refresh
        // token is stored and is within its 45-day window.
        if(getToken()!=null) {
            RevokeTokenRequest rttr = new RevokeTokenRequest(getToken());
            if (!rttr.Execute()) {
                Logger.d("Authentication", "Revoke Token failed: " + lrr.GetResponse().GetStatus().Message);
            }
        }

        clearSSOCredentials();
        clearOAuthCredentials();
    }

    /**
     * Get the saved credentials
     */
    public IRazerUser GetCurrentUser()
    {
        return getSSOCredentials();
    }

    public void SetCurrentUser(IRazerUser user)
    {
        // Stores the user as the SSO credentials, rebuilt into login JSON from its id and token;
        // this also restarts the one-day session window.
        saveSSOCredentials(Utilities.getInstance().getLogin(user.GetId(), user.GetToken()));
    }


    protected void UpdatePassword(String password)
    {
        try
        {
            SharedPreferences prefs = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", 0);

            String encryptedPassword = prefs.getString("Password", null);
            // The password is rewritten only when one is already remembered, so a user who never
            // saved credentials gets none saved here.
            if (encryptedPassword != null)
            {
                Logger.i("Authentication", "Updating encrypted login data");
                encryptedPassword = Encryptor.Encrypt(password);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("Password", encryptedPassword);
                editor.commit();
            }
        } catch (Exception e)
        {
            Logger.e("Authentication", "Failed to save updated password", e);
        }
    }


    /**
     * Saves the SSO response first so getRefreshToken can read it back. With no OAuth client id
     * configured the login is complete at that point. Otherwise the result is that of the token
     * exchange, and a failed exchange returns false while the SSO data stays saved.
     */
    private boolean OAuthLogin(String responseJSON) {
        boolean result = false;
        try
        {
            saveSSOCredentials(responseJSON);
            if (TextUtils.isEmpty(SynapseSDK.GetInstance().GetOAuthClientId())) {
                return true;
            }
            result = getRefreshToken(getSSOCredentials());
        } catch (InvalidRefreshTokenException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Recovers a login from stored tokens in escalating steps: first a session token from the
     * current access token; if that is rejected, a refreshed access token and one retry; if
     * refreshing fails, a fresh token exchange from the stored SSO credentials and one retry. An
     * AuthenticationException from getSessionToken ends the attempt with false without trying the
     * refresh steps.
     */
    private boolean tryAutoLogin()
    {
        boolean result = false;


        if (isValidRefreshToken(getToken()))
        {
            try
            {
                result = getSessionToken();
            } catch (InvalidAccessTokenException e)
            {
                try
                {
                    result = getAccessToken();
                    if (result) {
                        result = retrySessionToken();
                    }
                } catch (InvalidRefreshTokenException e1)
                {
                    try
                    {
                        result = getRefreshToken(getSSOCredentials());
                        if (result) {
                            result = retrySessionToken();
                        }
                    } catch (InvalidRefreshTokenException e2)
                    {
                        e2.printStackTrace();
                    }
                }
            } catch (AuthenticationException e)
            {
                e.printStackTrace();
            }
        } else
        {
            // Without a usable refresh token every stored login trace is removed, so later calls
            // see a logged-out state.
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }

        return result;
    }

    /**
     * Second session-token attempt after a refresh; any exception becomes false, so the fallback
     * chain stops here.
     */
    private boolean retrySessionToken()
    {
        try
        {
            return getSessionToken();
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exchanges the SSO user id and token for a new OAuth token and stores it, which also stamps
     * the start of the 45-day refresh window. On success the remembered username and password are
     * removed, so replay login is no longer used. Null credentials or a failed request throw
     * InvalidRefreshTokenException.
     */
    private boolean getRefreshToken(IRazerUser credentials) throws InvalidRefreshTokenException
    {
        if (credentials == null)
        {
            throw new InvalidRefreshTokenException();
        }
        TokenRequest request = new TokenRequest(credentials.GetId(), credentials.GetToken(), ServerUtility.getFormHeaders());
        if (!request.Execute())
        {
            throw new InvalidRefreshTokenException();
        }

        saveOAuthCredentials(request.GetResponse().GetToken());

        ClearSavedCredentials();

        return true;
    }

    /**
     * Uses the stored refresh token to get a new access token; updateOAuthCredentials keeps the
     * stored refresh token and does not restart its 45-day window.
     */
    private boolean getAccessToken() throws InvalidRefreshTokenException
    {
        Token credentials = getToken();

        if (credentials == null)
        {
            throw new InvalidRefreshTokenException();
        }

        TokenRefreshRequest request = new TokenRefreshRequest(credentials.refreshToken, ServerUtility.getFormHeaders());
        if (!request.Execute())
        {
            throw new InvalidRefreshTokenException();
        }
        updateOAuthCredentials(request.GetResponse().GetToken());
        return true;
    }

    /**
     * Trades the access token for a new SSO session and stores its raw response, restarting the
     * one-day session window. It returns true or throws. A rejected request gives
     * InvalidAccessTokenException, which tryAutoLogin answers with a refresh. A token failing
     * isValidAccessToken, or missing SSO data, gives AuthenticationException through
     * callAuthenticationFailed.
     */
    private boolean getSessionToken() throws AuthenticationException, InvalidAccessTokenException
    {
        Token credentials = getToken();
        if (isValidAccessToken(credentials))
        {
            IRazerUser user = getSSOCredentials();

            if (user != null)
            {
                SessionTokenRequest request = new SessionTokenRequest(user.GetId(), credentials.accessToken);
                if (!request.Execute())
                {
                    throw new InvalidAccessTokenException();
                }

                saveSSOCredentials(request.GetRawResponse());

                ClearSavedCredentials();

                return true;
            } else
            {
                callAuthenticationFailed();
            }
        } else
        {
            callAuthenticationFailed();
        }
        return false;
    }

    /**
     * Always throws. It builds a failure response locally with code 4003, so this error reaches
     * callers in the same CopResponse form as a server-reported one.
     */
    private static void callAuthenticationFailed() throws AuthenticationException
    {
        CopResponse response = new CopResponse();
        response.Parse(Utilities.getInstance().GetFailResponse(4003, "Invalid Authentication Token"));
        throw new AuthenticationException(response);
    }

    /**
     * Checks a username and password against the server without touching stored login state, and
     * returns the user built from the response.
     */
    public IRazerUser VerifyRazerLogin(String username, String passwrod) throws AuthenticationException
    {
        LoginRequest lr = new LoginRequest(username, passwrod);
        if (!lr.Execute())
        {
            throw new AuthenticationException(lr.GetResponse());
        }

        return new RazerUser(lr.GetResponse(), "");
    }

    /**
     * Runs only while logged in and returns false otherwise. Merges the given account into the
     * current one using both ids and tokens. True means the server id in the response equals the
     * given user's id. A response marking the token invalid throws InvalidTokenException; any
     * other failure throws CopException.
     */
    public boolean MergeAccount(IRazerUser user) throws CopException, InvalidTokenException
    {
        if (isLoggedin())
        {
            IRazerUser currentUser = getSSOCredentials();
            AccountMergeRequest amr = new AccountMergeRequest(currentUser.GetId(), currentUser.GetToken(),
                    user.GetId(), user.GetToken());
            if (!amr.Execute())
            {
                if (!amr.GetResponse().IsTokenValid())
                {
                    throw new InvalidTokenException();
                }
                throw new CopException(amr.GetResponse());
            }
            return TextUtils.equals(amr.GetResponse().GetServerId(), user.GetId());
        }
        return false;
    }

    void ChangePassword(IRazerUser user, String currentPassword,
                        String newPassword, String confirmPassword)
            throws CopException, InvalidTokenException
    {
        ChangePasswordRequest cpr = new ChangePasswordRequest(user.GetId(), user.GetToken(),
                currentPassword, newPassword, confirmPassword);
        if (!cpr.Execute())
        {
            if (!cpr.GetResponse().IsTokenValid())
            {
                throw new InvalidTokenException();
            }
            throw new CopException(cpr.GetResponse());
        }

        // After the server accepts the change, the remembered password, if any, is replaced so
        // replay auto-login keeps working.
        Authentication.getIntance().UpdatePassword(newPassword);
    }

    public void RequestVerification(IRazerUser user, String password,
                                    LoginType loginType, String identifier)
            throws CopException, InvalidTokenException
    {
        RequestVerificationRequest requestVerificationRequest;
        // A null identifier builds the request from the user; otherwise the given identifier is
        // used.
        if (identifier == null)
        {
            requestVerificationRequest = new RequestVerificationRequest(user, password, loginType);
        } else
        {
            requestVerificationRequest = new RequestVerificationRequest(identifier, password, loginType);
        }

        if (!requestVerificationRequest.Execute())
        {
            if (!requestVerificationRequest.GetResponse().IsTokenValid())
            {
                throw new InvalidTokenException();
            }
            throw new CopException(requestVerificationRequest.GetResponse());
        }
    }

    public void AddLoginId(String loginIdToAdd, LoginType loginType)
            throws CopException, InvalidTokenException
    {
        // Adds a login id for the current stored user, with the same invalid-token versus
        // other-failure split as MergeAccount.
        UpdateLoginRequest updateLoginRequest = new UpdateLoginRequest(GetCurrentUser(), loginIdToAdd,
                loginType, UpdateType.Add);
        if (!updateLoginRequest.Execute())
        {
            if (!updateLoginRequest.GetResponse().IsTokenValid())
            {
                throw new InvalidTokenException();
            }
            throw new CopException(updateLoginRequest.GetResponse());
        }
    }

    public void RemoveLoginId(String loginIdToRemove, LoginType loginType)
            throws CopException, InvalidTokenException
    {
        // Removes a login id for the current stored user; errors are split as in the add case.
        UpdateLoginRequest updateLoginRequest = new UpdateLoginRequest(GetCurrentUser(), loginIdToRemove,
                loginType, UpdateType.Remove);
        if (!updateLoginRequest.Execute())
        {
            if (!updateLoginRequest.GetResponse().IsTokenValid())
            {
                throw new InvalidTokenException();
            }
            throw new CopException(updateLoginRequest.GetResponse());
        }
    }

    public void SendVerification(String code, LoginType loginType, String loginName)
            throws CopException
    {
        // No token check is made here, so any failure surfaces as CopException.
        SendVerificationRequest sendVerificationRequest = new SendVerificationRequest(loginName, code, loginType);
        if (!sendVerificationRequest.Execute())
        {
            throw new CopException(sendVerificationRequest.GetResponse());
        }
    }

    public void AddLoginId(String password, String verificationCode,
                           String channel, LoginType loginType) throws CopException, InvalidTokenException
    {
        // This overload adds a login id from a password, a verification code and a channel rather
        // than from the id itself.
        UpdateLoginRequest updateLoginRequest = new UpdateLoginRequest(GetCurrentUser(), password,
                verificationCode, channel, loginType, UpdateType.Add);
        if (!updateLoginRequest.Execute())
        {
            if (!updateLoginRequest.GetResponse().IsTokenValid())
            {
                throw new InvalidTokenException();
            }
            throw new CopException(updateLoginRequest.GetResponse());
        }
    }



    /**
     * Deletes the old entry before saving the encrypted JSON, and sets KEY_LAST_LOGIN to now,
     * which isValidSessionToken uses for its one-day limit. Failures are only logged, so a failed
     * encryption leaves no SSO data stored.
     */
    public void saveSSOCredentials(String json)
    {
        try
        {
            Logger.i("Authentication", "Saving encrypted sso login data");

            SynapseSharedPrefHelper.deleteData(KEY_SSO_CREDENTIALS);

            String encryptedJson = Encryptor.Encrypt(json);

            SynapseSharedPrefHelper.saveData(KEY_SSO_CREDENTIALS, encryptedJson);
            SynapseSharedPrefHelper.saveData(KEY_LAST_LOGIN, System.currentTimeMillis());

        } catch (Exception e)
        {
            Logger.e("Authentication", "Failed to save credentials", e);
        }
    }

    public void clearSSOCredentials()
    {
        try
        {
            Logger.i("Authentication", "Clearing encrypted sso login data");

            SynapseSharedPrefHelper.deleteData(KEY_SSO_CREDENTIALS);
            SynapseSharedPrefHelper.deleteData(KEY_LAST_LOGIN);

        } catch (Exception e)
        {
            Logger.e("Authentication", "Failed to save credentials", e);
        }
    }

    public void saveOAuthCredentials(Token credentials)
    {
        try
        {

            Logger.i("Authentication", "Saving encrypted oauth login data");
            // Encryption happens before the old entry is deleted, so an encryption failure leaves
            // the previous token in place. The stored login type becomes OAUTH and
            // KEY_LAST_OAUTH_LOGIN is set to now, starting the 45-day refresh window.
            String encryptedJson = Encryptor.Encrypt(credentials.getJsonString());

            SynapseSharedPrefHelper.deleteData(KEY_OAUTH_CREDENTIALS);
            SynapseSharedPrefHelper.saveData(KEY_OAUTH_CREDENTIALS, encryptedJson);
            SynapseSharedPrefHelper.saveData(KEY_LOGINTYPE, LoginType.OAUTH.name());
            SynapseSharedPrefHelper.saveData(KEY_LAST_OAUTH_LOGIN, System.currentTimeMillis());

        } catch (Exception e)
        {
            Logger.e("Authentication", "Failed to save credentials", e);
        }
    }

    public void updateOAuthCredentials(Token credentials)
    {
        try
        {

            Logger.i("Authentication", "Updating encrypted oauth login data");

            // Merges a refreshed token into the stored one: access token, scope and expiry are
            // replaced and the stored refresh token is kept. Nothing happens when no token is
            // stored, and KEY_LAST_OAUTH_LOGIN is left unchanged.
            String existingCredentials = SynapseSharedPrefHelper.getStringData(KEY_OAUTH_CREDENTIALS);
            if (!TextUtils.isEmpty(existingCredentials))
            {
                Token storedToken = new Token(Encryptor.Decrypt(existingCredentials));
                storedToken.accessToken = credentials.accessToken;
                storedToken.scope = credentials.scope;
                storedToken.expiry = credentials.expiry;
                String encryptedJson = Encryptor.Encrypt(storedToken.getJsonString());
                SynapseSharedPrefHelper.saveData(KEY_OAUTH_CREDENTIALS, encryptedJson);
            }

        } catch (Exception e)
        {
            Logger.e("Authentication", "Failed to save credentials", e);
        }
    }

    public void clearOAuthCredentials()
    {
        try
        {
            Logger.i("Authentication", "Clearing encrypted oauth login data");

            SynapseSharedPrefHelper.deleteData(KEY_OAUTH_CREDENTIALS);
            SynapseSharedPrefHelper.deleteData(KEY_LOGINTYPE);
            SynapseSharedPrefHelper.deleteData(KEY_LAST_OAUTH_LOGIN);

        } catch (Exception e)
        {
            Logger.e("Authentication", "Failed to Clearing OAuth credentials", e);
        }
    }

    /**
     * Returns the stored OAuth token only while its refresh token is valid. An expired or empty
     * refresh token wipes the OAuth, SSO and remembered credentials, so merely reading the token
     * can log the user out. Decryption or JSON errors give null without clearing anything.
     */
    protected Token getToken()
    {
        Token credentials = null;
        try
        {
            String encryptedJson = SynapseSharedPrefHelper.getStringData(KEY_OAUTH_CREDENTIALS);
            if (!TextUtils.isEmpty(encryptedJson))
            {
                try
                {
                    credentials = new Token(Encryptor.Decrypt(encryptedJson));
                    if (isValidRefreshToken(credentials)) {
                        return credentials;
                    } else {
                        clearOAuthCredentials();
                        clearSSOCredentials();
                        ClearSavedCredentials();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        } catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts and parses the stored SSO JSON into a user whose identifier is the response's
     * server id; the result is null when nothing is stored or decryption fails.
     */
    public IRazerUser getSSOCredentials()
    {
        IRazerUser credentials = null;
        try
        {
            String encryptedJson = SynapseSharedPrefHelper.getStringData(KEY_SSO_CREDENTIALS);
            if (!TextUtils.isEmpty(encryptedJson))
            {
                LoginResponse response = new LoginResponse();
                response.Parse(Encryptor.Decrypt(encryptedJson));
                credentials = new RazerUser(response, response.GetServerId());
            }
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        } catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        return credentials;
    }

    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    long dayInMills = 24*60*60*1000;
    /**
     * Added to stored login timestamps, so each validity window lasts one second longer.
     */
    long offset = 1000;

    public boolean isValidRefreshToken(Token credentials)
    {
        // A missing token or empty refresh token is never valid.
        if ((credentials == null) || (TextUtils.isEmpty(credentials.refreshToken)))
        {
            return false;
        }
        else {
            long lastOAuthLogin = SynapseSharedPrefHelper.getLongData(KEY_LAST_OAUTH_LOGIN);
            //45days * 24hrs * 60mins * 60sec * 1000 ms
            if (lastOAuthLogin == 0)
                return false;
            // Example: saved at T and checked at T plus 44 days gives diff = 44 days minus 1000
            // ms, which is under 45 * 86,400,000 = 3,888,000,000 ms, so true. At T plus 45 days
            // plus 1000 ms, diff equals the limit and the result is false. A missing timestamp (0)
            // returns false above.
            long diff = System.currentTimeMillis() - (lastOAuthLogin+offset);
            boolean returnValue = (diff < 45 * dayInMills);
            return returnValue;
        }
    }

    public boolean isValidAccessToken(Token credentials)
    {
        // A missing token or empty access token gives false.
        if ((credentials == null) || (TextUtils.isEmpty(credentials.accessToken)))
        {
            return false;
        }
        else {
            if (credentials.expiry < System.currentTimeMillis())
                return true;
            else return false;
        }
    }

    public boolean isValidSessionToken()
    {
        IRazerUser credentials = getSSOCredentials();
        // The session needs stored SSO data with both an id and a token, saved less than one day
        // ago.
        if ((credentials == null) || (TextUtils.isEmpty(credentials.GetId())) || TextUtils.isEmpty(credentials.GetToken()))
        {
            return false;
        }
        else {
            long lastLogin = SynapseSharedPrefHelper.getLongData(KEY_LAST_LOGIN);
            if (lastLogin == 0)
                return false;
            // Example: lastLogin at T and a check at T plus 23 hours gives diff just under
            // 86,400,000, so true.
            long diff = System.currentTimeMillis() - (lastLogin + offset);
            //1days * 24hrs * 60mins * 60sec * 1000 ms
            boolean returnValue = (diff < 1 * dayInMills);
            return returnValue;
        }
    }

    public boolean isLoggedin()
    {
        // With an OAuth client id configured, a valid refresh token is also required, and the
        // getToken call can clear stored data when that token has expired. Without a client id,
        // only the session check applies.
        if (!TextUtils.isEmpty(SynapseSDK.GetInstance().GetOAuthClientId()) && !isValidRefreshToken(getToken()))
        {
            return false;
        }
        return isValidSessionToken();
    }

    /**
     * The Username, Password and LoginType values match the literal keys used with the SynapseSDK
     * preferences above.
     */
    private static final String KEY_USERNAME = "Username";
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_LOGINTYPE = "LoginType";
    private static final String KEY_LAST_LOGIN = "KEY_LAST_LOGIN";
    private static final String KEY_LAST_OAUTH_LOGIN = "KEY_LAST_OAUTH_LOGIN";
    private static final String KEY_SSO_CREDENTIALS = "KEY_SSO_CREDENTIALS";
    private static final String KEY_OAUTH_CREDENTIALS = "OAUTH_CREDENTIALS";
}
