/*
 * Accessors for a signed-in user's id, token, name, server IP, account and online state.
 */
package com.tallavik.synapsesdk;

import android.accounts.Account;

public interface IRazerUser
{
	public String GetId();
	
	public String GetToken();
	
	public String GetUsername();
	
	public String GetServerIp();
	
	public Account GetAccount();
	
	public boolean IsOnline();
}
