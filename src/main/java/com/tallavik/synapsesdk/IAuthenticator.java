package com.tallavik.synapsesdk;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Account login, token refresh and credential handling through the Android account manager.
 */
public interface IAuthenticator
{
	/** Constant String used as the key for the username */
	public static final String KEY_USERNAME = "Auth_username";
	
	/**
	 * Whether the authenticator required for the Synapse SDK exists on this device
	 */
	public boolean HasAuthenticator();
	
	/**
	 * Checks for the existence of the authenticator, and forces the user to install
	 * it if it is not installed. 
	 */
	public void GetAuthenticatorVersion();
	
	/**
	 * Attempts to automatically log in without prompting the user. Will attempt to 
	 * log in to a user account that is already registered on the device. If there is
	 * no saved account, this function creates one via showing the dialog fragment
	 * without passing in a username
	 * @param activity
	 * @return whether auto-login was successful
	 */
	public boolean TryAutoLogin(Activity activity);
	
	/**
	 * Provide an login dialog window.
	 * If the account exists on the device, automatically populate and verify the entries.
	 * If there is ambiguity or no accounts available, leave those fields blank
	 * @param activity The context to be used for the onResult
	 */
	public void AddAccount(Activity activity) throws AuthenticatorException, OperationCanceledException, IOException;
	
	/**
	 * Provide a login dialog window.
	 * If the account exists on the device, automatically populate and verify the entries.
	 * If there is ambiguity or no accounts available, leave those fields blank
	 * @param account the account to log in with
	 * @param activity the context to be used for the onResult
	 * @return Returns true if the account is signed in via the account manager,
	 * otherwise returns false if account creation was canceled
	 */
	public boolean Login(Account account, Activity activity) throws AuthenticatorException, OperationCanceledException, IOException;
	
	/**
	 * Provide a password update dialog window
	 * Automatically verify user credentials before update
	 * @param activity the context to be used for the onResult
	 * @param user the IRazerUser of the account to have it's password changed
	 */
	public void ChangePassword(Activity activity, IRazerUser user) throws AuthenticatorException, OperationCanceledException, IOException;
	
	/**
	 * Renews the current user's token; the variant with an activity can be used where user
	 * interaction may be needed.
	 */
	public RefreshTokenResponse RefreshToken();
	public RefreshTokenResponse RefreshToken(Activity activity);
	
	/**
	 * Checks the entered password against the stored account credentials.
	 */
	public boolean ConfirmCredentials(Activity activity, String inputPassword);
	
	public Account[] GetAccounts();
	/**
	 * Removes stored credentials from the device.
	 */
	public void ClearSavedCredentials();
	public void SetAuthenticatorIcon(Bitmap icon);
	public void SetAuthenticatorIcon(int resId);
}
