package com.tallavik.synapsesdk;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tallavik.synapsesdk.cop.CheckRazerIdRequest;
import com.tallavik.synapsesdk.cop.CopRequest;
import com.tallavik.synapsesdk.cop.Token;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SynapseSDK
{
	public static final String TAG = "SynapseSDK";
	public static final String SDK_VERSION = "0.8.1.4";
	public static String AUTHENTICATOR_VERSION;
	public static final int API_VERSION = 5;
	
	private int m_serviceCode;
	private String m_projectName;
	
	private static SynapseSDK instance = null;

	public static Context AppContext = null;

	IAuthenticator authenticator = null;
	
	private String m_clientId = null;
	private String[] m_scopes = null;

	/**
	 * Setting AppContext first matters: SynapseSharedPrefHelper reads SynapseSDK.AppContext for
	 * every preference access, so the factory and utility calls below may already depend on it.
	 */
	private SynapseSDK(Context context, int serviceCode, String projectName, AuthenticatorType authenticatorType)
	{
		AppContext = context;

		m_serviceCode = serviceCode;
		m_projectName = projectName;

		authenticator = AuthenticatorFactory.getInstance(context, serviceCode, authenticatorType);

		ServerUtility.setUserAgentInfo();

		// This runs after the authenticator is assigned. Before that, HasAuthenticator() would
		// report false and skip the lookup.
		GetAuthenticatorVersion();
		
		String appVersion;
		try
		{
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A missing package entry only affects the logged version string; construction still
			// completes.
			appVersion = "unknown";
			Logger.e(TAG, "Failed to retrieve package version", e);
		}
		
		Logger.i(TAG, "*** Session Start ***");
		Logger.i(TAG, "* Service Code: " + serviceCode);
		Logger.i(TAG, "* Project:      " + projectName);
		Logger.i(TAG, "* Version:      " + appVersion);
		Logger.i(TAG, "* SDK Version:  " + SDK_VERSION);
	}
	
	@Deprecated
	public static SynapseSDK GetInstance(Context context, int serviceCode, String projectName)
	{
		// This is a process-wide singleton. Once an instance exists, later calls ignore their
		// arguments and return the first one, even with a different service code or project name.
		if (instance == null)
		{
			instance = new SynapseSDK(context, serviceCode, projectName, AuthenticatorType.COMMS);
		}
		
		return instance;
	}
	
	public static SynapseSDK GetInstance(Context context, int serviceCode, String projectName,
			  String serverAddress, String userAgent, String clientId, String[] scopes, AuthenticatorType authenticatorType)
	{
		// The server address, user agent and OAuth info are applied only when the instance is
		// first created. A later call with different values leaves the earlier ones in place.
		if (instance == null)
		{
			instance = new SynapseSDK(context, serviceCode, projectName, authenticatorType);
			instance.SetServerAddress(serverAddress);
			instance.SetUserAgent(userAgent);
			instance.SetOAuthInfo(clientId, scopes);
		}
		
		return instance;
	}
	
	/**
	 * Gets an instance of the SynapseSDK. GetInstance(Context, int, String) must be called once before.
	 * @return			An instance of the SynapseSDK.
	 */
	public static SynapseSDK GetInstance()
	{
		return instance;
	}
	
	public void SetServerAddress(String address)
	{
		// This writes a static field on CopRequest, so the address is shared by every request and
		// not tied to this instance.
		CopRequest.URL = address;
	}
	
	public String GetServerAddress()
	{
		return CopRequest.URL;
	}
	
	public void SetUserAgent(String userAgent)
	{
		CopRequest.USER_AGENT = userAgent;
	}
	
	public String GetUserAgent()
	{
		return CopRequest.USER_AGENT;
	}
	
	public int GetServiceCode()
	{
		return m_serviceCode;
	}
	
	public String GetProjectName()
	{
		return m_projectName;
	}
	
	public boolean HasAuthenticator()
	{
		// A null authenticator and an authenticator that reports none are treated the same way, so
		// every authenticator call below is skipped in either case.
		return authenticator == null ? false : authenticator.HasAuthenticator();
	}
	
	private void GetAuthenticatorVersion() 
	{
		if (HasAuthenticator())
		{
			authenticator.GetAuthenticatorVersion();
		}
	}
	
	public void SetAuthenticatorIcon(int resourceId)
	{
		if (HasAuthenticator())
		{
			authenticator.SetAuthenticatorIcon(resourceId);

		}
	}
	
	public void SetAuthenticatorIcon(Bitmap authIcon)
	{
		if (HasAuthenticator())
		{
			authenticator.SetAuthenticatorIcon(authIcon);
		}
	}

	public Account[] GetAccounts()
	{
		// This returns null, not an empty array, when there is no authenticator, so callers must
		// check for null.
		return HasAuthenticator() == false ? null : authenticator.GetAccounts();
	}

	public void AddAccount(Activity activity) throws AuthenticatorException, OperationCanceledException, IOException
	{
		if (HasAuthenticator())
		{
			authenticator.AddAccount(activity);
		}
	}

	public boolean Login(Account account, Activity activity) throws AuthenticatorException, OperationCanceledException, IOException
	{
		boolean result  = false;
		if (HasAuthenticator())
		{
			result = authenticator.Login(account, activity);
		}
		return result;
	}

	/**
	 * A preliminary method to check if a RazerId is available.
	 * @param loginId		The loginId to be checked
	 * @return 		true, if this username is free to be used and false otherwise.
	 */
	public boolean RazerIdAvailable(String loginId)
	{
		return CheckRazerIdRequest.getInstance().CheckRazerId(loginId);
	}

	public void Register(String loginId, String password, String firstName, String lastName, String countryCode) throws AuthenticationException
	{
		Authentication.getIntance().Register(null, loginId, password, firstName, lastName);
	}
	
	public String Register(SignupRequest signupRequest) throws AuthenticationException
	{
		return Authentication.getIntance().Register(signupRequest);
	}
	
	public void Login(String loginId, String password, boolean createSession) throws AuthenticationException
	{
		Authentication.getIntance().Login(loginId, password, createSession);
	}

	public void Login(String loginId, String password, LoginType loginType, boolean createSession) throws AuthenticationException
	{
		Authentication.getIntance().Login(loginId, password, loginType, createSession);
	}

	public void Logout()
	{
		try 
		{
			if (isValidSessionToken())
			{
				Authentication.getIntance().Logout();
			}

			ClearSavedCredentials();
		}
		catch (NotLoggedInException e1) 
		{
			//No need to log out. Just clear the credentials.
		}
		ClearSavedCredentials();
	}

	public boolean TryAutoLogin(Activity activity)
	{
		// Without connectivity this returns false straight away, before even trying the
		// non-authenticator path.
		if(Utility.isConnected(AppContext) == false)
			return false;

		else {

			// A null activity falls back to stored-credential auto-login even when an
			// authenticator exists, because the authenticator path needs an Activity.
			if(activity == null || HasAuthenticator() == false)
				return TryAutoLogin();

			// Authenticator
			else {
				return authenticator.TryAutoLogin(activity);
			}
		}
	}
	
	/**
	 * A NotLoggedInException is reported as false, so callers cannot tell "no saved session" apart
	 * from a failed refresh.
	 */
	public boolean TryAutoLogin()
	{
		try 
		{
			return Authentication.getIntance().TryAutoLogin();
		} 
		catch (NotLoggedInException e) 
		{
			e.printStackTrace();
		}

		return false;
	}
	
	public void ClearSavedCredentials()
	{
		// All three credential stores are cleared before the authenticator's own store, and none
		// of these steps depend on network state.
		Authentication.getIntance().ClearSavedCredentials();
		Authentication.getIntance().clearSSOCredentials();
		Authentication.getIntance().clearOAuthCredentials();

		if (HasAuthenticator())
		{
			authenticator.ClearSavedCredentials();
		}
	}

	public String GetPasswordResetUrl()
	{
		StringBuilder urlBuilder = new StringBuilder();
		
		// This throws NullPointerException if the server address was never set. The result has the
		// form URL + "/requestreset?l=<locale>&s=<serviceCode>", e.g. service code 12 gives
		// "...&s=12".
		urlBuilder.append(CopRequest.URL.concat("/requestreset"));
		urlBuilder.append("?l=").append(Utilities.GetLocaleString());
		urlBuilder.append("&s=").append(m_serviceCode);
		
		return urlBuilder.toString();
	}

	public void ChangePassword(String oldPassword, String newPassword, String confirmPassword) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try
			{
				Authentication.getIntance().ChangePassword(GetCurrentUser(), oldPassword, newPassword, confirmPassword);
			}
			catch (InvalidTokenException e)
			{
				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin())
				{
					Authentication.getIntance().ChangePassword(GetCurrentUser(), oldPassword, newPassword, confirmPassword);
				}
				else
				{
					throw e;
				}
			}
		}
	}
	
	public void AddLoginId(String loginId, LoginType loginType) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try
			{
				Authentication.getIntance().AddLoginId(loginId, loginType);
			}
			catch (InvalidTokenException e)
			{
				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin())
				{
					Authentication.getIntance().AddLoginId(loginId, loginType);
				}
				else
				{
					throw e;
				}
			}
		}
	}
	
	public void RemoveLoginId(String loginId, LoginType loginType) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if (isValidSessionToken()) {
			try {
				Authentication.getIntance().RemoveLoginId(loginId, loginType);
			} catch (InvalidTokenException e) {
				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin()) {
					Authentication.getIntance().RemoveLoginId(loginId, loginType);
				} else {
					throw e;
				}
			}
		}
	}
	
	public RazerUser GetCurrentUser() 
	{
		return (RazerUser) Authentication.getIntance().GetCurrentUser();
	}
	
	public boolean IsLoggedin()
	{
		return Authentication.getIntance().isLoggedin();
	}

	/**
	 * The activity argument is ignored; this behaves exactly like RefreshToken().
	 */
	public RefreshTokenResponse RefreshToken(Activity activity)
	{
		return RefreshToken();
	}

	/**
	 * Without an authenticator there is nothing to refresh, so this always reports FAILED.
	 */
	public RefreshTokenResponse RefreshToken()
	{

		if(HasAuthenticator())
			return authenticator.RefreshToken();

		else
			return RefreshTokenResponse.FAILED;
	}

	public boolean ConfirmCredentials(Activity activity, String password)
	{
		// if authenticator exists, retrieve credentials from it
		if (HasAuthenticator())
		{
			return authenticator.ConfirmCredentials(activity, password);
		}
		return false;
	}

	public void ChangePassword(Activity activity) throws AuthenticatorException, OperationCanceledException, IOException
	{
		if (HasAuthenticator())
		{
			authenticator.ChangePassword(activity, GetCurrentUser());
		}
	}
	
	/**
	 * This returns null when there is no session or the retry could not log in again, so null does
	 * not mean the profile is empty.
	 */
	public UserProfile GetUserProfile() throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try {
				return UserProfileProcessor.getInstance().GetUserProfile(GetCurrentUser());
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return UserProfileProcessor.getInstance().GetUserProfile(GetCurrentUser());
				}
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @throws CopException
	 * @return      The UserData of the currently logged in User
	 * 				If no authentication can be established, null will be returned.
	 */
	public UserData GetUserData() throws CopException, InvalidTokenException, NotLoggedInException
	{
		// The session is checked (and renewed) first, so the current user is read with a valid token.
		if (!isValidSessionToken())
			return null;
		return GetUserData(GetCurrentUser());
	}
	
	public void DeleteUserProfile(String guid) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try {
				UserProfileProcessor.getInstance().DeleteUserProfile(GetCurrentUser(), guid);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin()) {
					UserProfileProcessor.getInstance().DeleteUserProfile(GetCurrentUser(), guid);
				} else {
					throw e;
				}
			}
		}
	}
	
	public void PutUserProfile(UserProfile userProfile) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if (isValidSessionToken()) {
			try {
				UserProfileProcessor.getInstance().PutUserProfile(GetCurrentUser(), userProfile);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin()) {
					UserProfileProcessor.getInstance().PutUserProfile(GetCurrentUser(), userProfile);
				} else {
					throw e;
				}
			}
		}
	}
	
	public void PutUserData(UserData userData) throws CopException, InvalidTokenException, NotLoggedInException
	{

		if (isValidSessionToken()) {
			try {
				UserProfileProcessor.getInstance().PutUserData(GetCurrentUser(), userData);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin()) {
					UserProfileProcessor.getInstance().PutUserData(GetCurrentUser(), userData);
				} else {
					throw e;
				}
			}
		}
	}
	
	public void SetSetting(String appName,String key, String value) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try{
				Storage.SetSetting(appName,key, value);
			}
			catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin()) {
					Storage.SetSetting(appName,key, value);
				} else {
					throw e;
				}
			}
		}
	}
	
	public void SetSetting(String appName, String key, byte[] value) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try{
				Storage.SetSetting(appName,key, value);
			}
			catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin()) {
					Storage.SetSetting(appName,key, value);
				} else {
					throw e;
				}
			}
		}
	}
	
	public void SetSetting(String appName, String key, int value) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try{
				Storage.SetSetting(appName,key, value);
			}
			catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin()) {
					Storage.SetSetting(appName,key, value);
				} else {
					throw e;
				}
			}
		}
	}
	
	public void DeleteSetting(String appName, String key) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if (isValidSessionToken()) {
			try {
				Storage.DeleteSetting(appName, key);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin()) {
					Storage.DeleteSetting(appName, key);
				} else {
					throw e;
				}
			}
		}
	}
	
	public String GetSettingAsString(String appName, String key) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try{
				return Storage.GetSettingAsString(appName,key);
			}
			catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return Storage.GetSettingAsString(appName,key);
				}
			}
		}
		return null;
	}
	
	public byte[] GetSettingAsBytes(String appName, String key) throws CopException, InvalidTokenException, NotLoggedInException {
		if (isValidSessionToken()) {
			try {
				return Storage.GetSettingAsBytes(appName, key);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return Storage.GetSettingAsBytes(appName, key);
				}
			}
		}
		return null;
	}
	
	public int GetSettingAsInt(String appName, String key) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try{
				return Storage.GetSettingAsInt(appName, key);
			}
			catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return Storage.GetSettingAsInt(appName, key);
				}
			}
		}
		// Zero here cannot be told apart from a stored value of 0 or from "no session".
		return 0;
	}
	
	public SettingData GetSetting(String appName, String key) throws InvalidTokenException, NotLoggedInException
	{
		if (isValidSessionToken()) {
			try {
				return Storage.GetSettingNew(appName, key);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return Storage.GetSettingNew(appName, key);
				}
			}
		}
		return null;
	}

	public long SubmitFeedback(Feedback.Category feedbackCategory, String title, String description, boolean includeDeviceData) {
		return SubmitFeedback(feedbackCategory, title, description, includeDeviceData, null, null);
	}

	/**
	 * Submits feedback
	 * @param feedbackCategory
	 *			category of the feedback associated with this request
	 * @param title
	 *			title of the feedback
	 * @param description
	 *			detailed description of the feedback
	 * @param includeDeviceData
	 *			flag to indicate if device data should be attached to feedback
	 * @param supplementalData
	 * 			Supplemental json string
	 * @return
	 * 			id of the feedback request
	 */
	public long SubmitFeedback(Feedback.Category feedbackCategory, String title, String description, boolean includeDeviceData, String supplementalData) {
		return SubmitFeedback(feedbackCategory, title, description, includeDeviceData, supplementalData, null);
	}

	/**
	 * Submits feedback with supplemental files
	 * @param feedbackCategory
	 *			category of the feedback associated with this request
	 * @param title
	 *			title of the feedback
	 * @param description
	 *			detailed description of the feedback
	 * @param includeDeviceData
	 *			flag to indicate if device data should be attached to feedback
	 * @param supplementalData
	 * 			Supplemental json string
	 * @param supplementalFiles
	 * 			List of supplemental files
	 * @return
	 * 			id of the feedback request
	 */
	public long SubmitFeedback(Feedback.Category feedbackCategory, String title, String description, boolean includeDeviceData, String supplementalData, List<File> supplementalFiles) {
		Feedback feedback = new Feedback();
		feedback.FeedbackCategory = feedbackCategory;
		feedback.Title = title;
		feedback.Description = description;
		// Null supplementalData leaves the Feedback default untouched rather than overwriting it
		// with null.
		if (supplementalData != null)
			feedback.SupplementalData = supplementalData;
		feedback.IncludeLogs = includeDeviceData;
		feedback.SupplementalFiles = supplementalFiles;
		return feedback.Submit();
	}
	
	public List<Setting> GetSettingList(String appName, String key) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try{
				return Storage.GetSettingList(appName, key);
			}
			catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return Storage.GetSettingList(appName, key);
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param provider     The type of Social media
	 * @param value        Social media ID where the new user wants to receive recommendation
	 * @throws NotLoggedInException 
	 * @throws InvalidTokenException 
	 */
	public void SearchPut(SocialProvider provider, String value) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if (isValidSessionToken()) {
			try {
				SocialSearch.Put(provider, value);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin()) {
					SocialSearch.Put(provider, value);
				} else {
					throw e;
				}
			}
		}
	}
	
	/**
	 * 
	 * @param provider    The type of Social media
	 * @param ids         List of Social media ID of existing user which the new user want to receive recommendation
	 * @return
	 * @throws NotLoggedInException 
	 * @throws InvalidTokenException 
	 */
	public Map<String, String> SearchGet(SocialProvider provider, List<String> ids) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if (isValidSessionToken()) {
			try {
				return SocialSearch.Get(provider, ids);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return SocialSearch.Get(provider, ids);
				}
			}
		}
		return null;
	}

	/**
	 * Request verification of the loginID for the current user
	 * @param loginId
	 * @param loginIdType
	 * @param languageCode
	 */
	public void RequestVerification(String loginId, LoginType loginIdType, String languageCode) throws CopException, InvalidTokenException
	{
			Authentication.getIntance().RequestVerification(GetCurrentUser(), loginId, loginIdType, languageCode);

	}

	/**
	 * Request verification of the loginID from a login screen
	 *
	 * @param loginId
	 * @param loginIdType
	 * @param languageCode
	 */
	public void SendVerification(String loginId, LoginType loginIdType, String languageCode) throws CopException
	{
		Authentication.getIntance().SendVerification(loginId, loginIdType, languageCode);
	}

	public void SetOAuthInfo(String clientId, String[] scopes)
	{
		m_clientId = clientId;
		m_scopes = scopes;
	}
	
	public String GetOAuthClientId()
	{
		return m_clientId;
	}
	
	/**
	 * Scopes are joined with single spaces, e.g. {"a","b"} becomes "a b". Null gives "". A
	 * single-element array is returned as-is.
	 */
	public String GetScope()
	{
		if (m_scopes == null)
		{
			return "";
		}
		else if (m_scopes.length == 1)
		{
			return m_scopes[0];
		}
		else
		{
			return TextUtils.join(" ", m_scopes);
		}
	}

	public void Login(String loginId, String password, String location, String countryCode, String channel) throws AuthenticationException
	{
		Authentication.getIntance().Login(loginId, password, location, countryCode, channel);
	}

	/**
	 * Verify RazerID login credentials.
	 * @param loginId       RazerID Login
	 * @param password      RazerID Password
	 * @return				Information of the verified RazerID.
	 * @throws AuthenticationException
	 */
	public RazerUser VerifyRazerLogin(String loginId, String password) throws AuthenticationException
	{
		return (RazerUser) Authentication.getIntance().VerifyRazerLogin(loginId, password);
	}
	
	/**
	 * Merge an external loginId with an existing SynapseID of the current user.
	 * @param razerUser
	 * @return  			true, if the merge was valid and false otherwise.
	 * @throws CopException
	 * @throws InvalidTokenException NotLoggedInException 
	 */
	public boolean MergeAccount(IRazerUser razerUser) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if (isValidSessionToken()) {
			try {
				return Authentication.getIntance().MergeAccount(razerUser);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return Authentication.getIntance().MergeAccount(razerUser);
				}
			}
		}

		return false;
	}
	
	/**
	 * Add another LoginID for the current user with firstName and lastName
	 * @param loginId    The Email address or Mobile number to be added for the current user.
	 * @param firstName  FirstName of the User
	 * @param lastName   LastName of the User
	 * @param loginType  The type of the user email/mobile
	 * @throws CopException
	 * @throws InvalidTokenException
	 * @throws NotLoggedInException
	 */
	public void AddLoginId(String loginId, String firstName, String lastName, LoginType loginType) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try {
				Authentication.getIntance().AddLoginId(loginId, firstName, lastName, loginType);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Rethrow otherwise.
				if (TryAutoLogin()) {
					Authentication.getIntance().AddLoginId(loginId, firstName, lastName, loginType);
				} else {
					throw e;
				}
			}
		}
	}
	
	public UserData GetUserData(IRazerUser user) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try {
				return UserProfileProcessor.getInstance().GetUserData(user);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return UserProfileProcessor.getInstance().GetUserData(user);
				}
			}
		}
		return null;
	}

	public List<App> GetLicense(String clientId) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try {
				return LicenseProcessor.getInstance().GetLicense(GetCurrentUser(),clientId);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return LicenseProcessor.getInstance().GetLicense(GetCurrentUser(),clientId);
				}
			}
		}
		return null;
	}

	/**
	 * Register License to Cloud
	 * @param productId
	 * @param licenseData
	 */
	public List<App> PutLicense(String productId, String licenseData) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try {
				return LicenseProcessor.getInstance().PutLicense(GetCurrentUser(),productId, licenseData);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return LicenseProcessor.getInstance().PutLicense(GetCurrentUser(),productId, licenseData);
				}
			}
		}
		return null;
	}

	/**
	 * Register License to Cloud
	 * @param productId
	 * @param licenseData
	 */
	public List<App> PostLicense(String productId, String licenseData, boolean overwriteCloud) throws CopException, InvalidTokenException, NotLoggedInException
	{
		// Empty strings stand for the unspecified client id, company, description and app name;
		// this overload passes "" for all four.
		return PostLicense(productId, "", licenseData, "", "", "", overwriteCloud);
	}

	public List<App> PostLicense(String productId, String licenseData, String companyShortname, boolean overwriteCloud) throws CopException, InvalidTokenException, NotLoggedInException
	{
		return PostLicense(productId, "",licenseData, companyShortname, "", "", overwriteCloud);
	}

	public List<App> PostLicense(String productId, String clientId, String licenseData, String companyShortname, String description, String appName, boolean overwriteCloud) throws CopException, InvalidTokenException, NotLoggedInException
	{
		if(isValidSessionToken())
		{
			try {
				return LicenseProcessor.getInstance().PostLicense(GetCurrentUser(),productId, clientId, licenseData, companyShortname, description, appName, overwriteCloud);
			} catch (InvalidTokenException e) {

				//If succeeded regain the session and try again. Fall through otherwise.
				if (TryAutoLogin()) {
					return LicenseProcessor.getInstance().PostLicense(GetCurrentUser(),productId, clientId, licenseData, companyShortname, description, appName, overwriteCloud);
				}
			}
		}
		return null;
	}
	
	private boolean isValidSessionToken() throws NotLoggedInException
	{
		if (IsLoggedin() == false)
		{
			// Not being logged in is not final: an auto-login attempt is made first, and its
			// result decides whether the guarded call proceeds.
			return Authentication.getIntance().TryAutoLogin();
		}
		return true;
	}
	  
	/**
	 * This also replaces the static AppContext used for preference storage by every part of the
	 * SDK.
	 */
	public boolean isConnected(Context context){
		AppContext=context;
		return Utility.isConnected(context);
	}

	public void enableLog(boolean enableLog){
		Logger.enableLOG = enableLog;
	}
	/*
	 * get refresh token
	 * if token is null return ""
	 */
	public String getRefreshToken(){
		Token token = Authentication.getIntance().getToken();
		// This returns "" instead of null when no token is held.
		return token != null ? token.refreshToken : "";
	}
}
