/*
 * Drives sign-in through the device's AccountManager for one account type. It checks that an
 * authenticator for the type is installed, then adds or picks an account. It fetches that
 * account's auth token and "id" user data and publishes both as the current user through
 * Authentication. Each AccountManager future is awaited with getResult, so these methods block
 * until the authenticator answers. TryAutoLogin, RefreshToken and ConfirmCredentials catch every
 * failure and report false or FAILED, while AddAccount, Login and ChangePassword pass
 * AccountManager's exceptions on to the caller. GetOptions builds a new option Bundle for each
 * call, so the icon setters only affect later requests.
 */
package com.tallavik.synapsesdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Signs in through an account authenticator installed on the device (Android AccountManager). The
 * authenticator keeps the account; its auth token is the session token, and the account's "id"
 * user data is the user ID. The session it hands out becomes the SDK's current user.
 */
class CommsAuthenticator implements IAuthenticator
{
	private static final String TAG = "CommsAuthenticator";
	/**
	 * Must equal the type the installed authenticator declares; GetDescription and every account
	 * lookup filter on it.
	 */
	static final String ACCOUNT_TYPE = "com.tallavik.synapsesdk.account";
	static final String TOKEN_TYPE = "session";
	/**
	 * User-data key under which the authenticator keeps the user ID that Login reads.
	 */
	static final String KEY_USER_ID = "id";
	/**
	 * Keys of the option Bundle sent with each request; the authenticator reads the values under
	 * exactly these names.
	 */
	static final String KEY_SERVICE_CODE = "service_code";
	static final String KEY_ICON = "icon";
	static final String KEY_ICON_RES = "icon_res";

	private final Context m_context;
	/**
	 * Passed unchanged as the service_code option in every request.
	 */
	private final int m_appLabel;
	/**
	 * Optional icons for the authenticator's screens; null and zero mean GetOptions leaves the
	 * option out.
	 */
	private Bitmap m_icon;
	private int m_iconResId;

	CommsAuthenticator(Context context, int appLabel)
	{
		m_context = context;
		m_appLabel = appLabel;
	}

	private AccountManager GetManager()
	{
		return AccountManager.get(m_context);
	}

	private AuthenticatorDescription GetDescription()
	{
		// Scans the registered authenticator types for ACCOUNT_TYPE; null means no app on the
		// device provides it.
		for (AuthenticatorDescription description : GetManager().getAuthenticatorTypes())
		{
			if (ACCOUNT_TYPE.equals(description.type))
			{
				return description;
			}
		}
		return null;
	}

	@Override
	public boolean HasAuthenticator()
	{
		return GetDescription() != null;
	}

	/**
	 * Stores the installed authenticator's version in SynapseSDK.AUTHENTICATOR_VERSION.
	 */
	@Override
	public void GetAuthenticatorVersion()
	{
		AuthenticatorDescription description = GetDescription();
		if (description == null)
		{
			Logger.e(TAG, "No authenticator installed");
			return;
		}
		try
		{
			// The version is the versionName of the package that registered the authenticator; on
			// failure the field keeps its previous value.
			SynapseSDK.AUTHENTICATOR_VERSION = m_context.getPackageManager().getPackageInfo(description.packageName, 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.e(TAG, "Authenticator package not found", e);
		}
	}

	@Override
	public boolean TryAutoLogin(Activity activity)
	{
		Account[] accounts = GetAccounts();
		try
		{
			// With no account, AddAccount runs the authenticator's add flow and the accounts are
			// read again; an exception there, such as the user cancelling, is logged and yields
			// false.
			if (accounts == null || accounts.length == 0)
			{
				AddAccount(activity);
				accounts = GetAccounts();
			}
			// With several accounts the choice is the user's, so nothing is signed in automatically.
			if (accounts != null && accounts.length == 1)
			{
				return Login(accounts[0], activity);
			}
		}
		catch (Exception e)
		{
			Logger.e(TAG, "Auto login failed", e);
		}
		return false;
	}

	@Override
	public void AddAccount(Activity activity) throws AuthenticatorException, OperationCanceledException, IOException
	{
		// Blocks until the add flow finishes. The result Bundle is discarded, so callers read
		// GetAccounts again to find the new account.
		GetManager().addAccount(ACCOUNT_TYPE, TOKEN_TYPE, null, GetOptions(), activity, null, null).getResult();
	}

	@Override
	public boolean Login(Account account, Activity activity) throws AuthenticatorException, OperationCanceledException, IOException
	{
		// With an activity, AccountManager can start the authenticator's screen itself when no
		// token is cached. With a null activity, a reply that needs user input carries an intent
		// instead of a token, so the token is null and Login returns false.
		Bundle result = GetManager().getAuthToken(account, TOKEN_TYPE, GetOptions(), activity, null, null).getResult();
		String token = result.getString(AccountManager.KEY_AUTHTOKEN);
		String userId = GetManager().getUserData(account, KEY_USER_ID);
		// Both values are required; if either is missing, nothing is published and the current
		// user stays as it was.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId))
		{
			return false;
		}
		// The account is kept in the user, so ChangePassword can update that account without a
		// lookup.
		Authentication.getIntance().SetCurrentUser(new RazerUser(token, userId, account));
		return true;
	}

	@Override
	public void ChangePassword(Activity activity, IRazerUser user) throws AuthenticatorException, OperationCanceledException, IOException
	{
		Account account = user.GetAccount();
		// A user without an account falls back to a lookup by user ID among the device's accounts;
		// with no accounts at all the call returns without prompting.
		if (account == null)
		{
			Account[] accounts = GetAccounts();
			if (accounts == null || accounts.length == 0)
			{
				return;
			}
			account = GetAccountOf(accounts, user);
		}
		GetManager().updateCredentials(account, TOKEN_TYPE, GetOptions(), activity, null, null).getResult();
	}

	/**
	 * The account whose user ID is the given user's; the first account when none matches.
	 */
	private Account GetAccountOf(Account[] accounts, IRazerUser user)
	{
		for (Account account : accounts)
		{
			// A null user never matches, so the first account is returned; with several accounts
			// and no match, the result depends on the order AccountManager lists them in.
			if (user != null && TextUtils.equals(user.GetId(), GetManager().getUserData(account, KEY_USER_ID)))
			{
				return account;
			}
		}
		// Precondition: accounts is not empty; every caller checks this first.
		return accounts[0];
	}

	@Override
	public RefreshTokenResponse RefreshToken()
	{
		// Without an activity the authenticator cannot show a screen, so a refresh that needs user
		// input comes back FAILED.
		return RefreshToken(null);
	}

	/**
	 * Drops the cached token and asks the authenticator for a new one.
	 */
	@Override
	public RefreshTokenResponse RefreshToken(Activity activity)
	{
		Account[] accounts = GetAccounts();
		if (accounts == null || accounts.length == 0)
		{
			return RefreshTokenResponse.FAILED;
		}
		try
		{
			IRazerUser current = Authentication.getIntance().GetCurrentUser();
			if (current != null && current.GetToken() != null)
			{
				// The old token has to be invalidated first, or getAuthToken would hand back the
				// same cached token. Only the current user's token is dropped.
				GetManager().invalidateAuthToken(ACCOUNT_TYPE, current.GetToken());
			}
			return Login(GetAccountOf(accounts, current), activity) ? RefreshTokenResponse.SUCCESS : RefreshTokenResponse.FAILED;
		}
		catch (Exception e)
		{
			Logger.e(TAG, "Refresh failed", e);
			return RefreshTokenResponse.FAILED;
		}
	}

	@Override
	public boolean ConfirmCredentials(Activity activity, String inputPassword)
	{
		Account[] accounts = GetAccounts();
		if (accounts == null || accounts.length == 0)
		{
			return false;
		}
		Bundle options = GetOptions();
		// The password travels in the options Bundle under AccountManager's password key so the
		// authenticator can check it.
		options.putString(AccountManager.KEY_PASSWORD, inputPassword);
		try
		{
			Bundle result = GetManager().confirmCredentials(GetAccountOf(accounts, Authentication.getIntance().GetCurrentUser()), options, activity, null, null).getResult();
			// A reply without KEY_BOOLEAN_RESULT reads as false.
			return result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
		}
		catch (Exception e)
		{
			Logger.e(TAG, "Confirm credentials failed", e);
			return false;
		}
	}

	@Override
	public Account[] GetAccounts()
	{
		return GetManager().getAccountsByType(ACCOUNT_TYPE);
	}

	/**
	 * Forgets the cached session tokens; the accounts stay with the authenticator.
	 */
	@Override
	public void ClearSavedCredentials()
	{
		// Only tokens of TOKEN_TYPE are dropped; the next Login has to ask the authenticator for a
		// new token.
		for (Account account : GetAccounts())
		{
			String token = GetManager().peekAuthToken(account, TOKEN_TYPE);
			if (token != null)
			{
				GetManager().invalidateAuthToken(ACCOUNT_TYPE, token);
			}
		}
	}

	@Override
	public void SetAuthenticatorIcon(Bitmap icon)
	{
		// Both icon kinds may be set at once; GetOptions sends each one that is present.
		m_icon = icon;
	}

	@Override
	public void SetAuthenticatorIcon(int resId)
	{
		m_iconResId = resId;
	}

	/**
	 * Tells the authenticator which service asks, and the icon to show in its screens.
	 */
	private Bundle GetOptions()
	{
		Bundle options = new Bundle();
		options.putInt(KEY_SERVICE_CODE, m_appLabel);
		if (m_icon != null)
		{
			options.putParcelable(KEY_ICON, m_icon);
		}
		// Zero means unset, because zero is never a valid resource ID.
		if (m_iconResId != 0)
		{
			options.putInt(KEY_ICON_RES, m_iconResId);
		}
		return options;
	}
}
