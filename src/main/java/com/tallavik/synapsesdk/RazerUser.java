/*
 * Holds a user's identity, built either from a token and an account or from a login response.
 */
package com.tallavik.synapsesdk;

import android.accounts.Account;

import com.tallavik.synapsesdk.cop.LoginResponse;

public class RazerUser implements IRazerUser
{
	private String m_id;
	private String m_token;
	private String m_serverIp;
	private String m_username;
	private Account m_account;
	
	/**
	 * The username comes from the account name, and m_serverIp stays null on this path.
	 */
	RazerUser(String token, String userId, Account account) {
		m_id = userId;
		m_token = token;
		m_username = account.name;
		m_account = account;
	}
	
	/**
	 * The server IP comes from the response's request status, and m_account stays null on this
	 * path.
	 */
	RazerUser(LoginResponse loginResponse, String username) {
		m_id = loginResponse.GetServerId();
		m_token = loginResponse.GetToken();
		m_serverIp = loginResponse.GetRequestStatus().Server;
		m_username = username;			
	}
			
	@Override
	public String GetId() {
		return m_id;
	}

	@Override
	public String GetToken() {
		return m_token;
	}

	@Override
	public String GetUsername() {
		return m_username;
	}
	
	@Override
	public String GetServerIp() {
		return m_serverIp;
	}
	
	@Override
	public Account GetAccount() {
		return m_account;
	}
	
	@Override
	public boolean IsOnline() {
		// Any token other than the literal "Offline" counts as online.
		return (m_token.equals("Offline")) ? false : true;
	}
}
