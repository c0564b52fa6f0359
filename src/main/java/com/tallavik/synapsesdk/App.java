package com.tallavik.synapsesdk;

/**
 * Plain holder for an application's ID, license and the result code and message; every field
 * starts null until set.
 */
public class App {

	private String m_AppId; //Application ID
	private String m_License_Code; //License Code
	/**
	 * Kept as a string, so no date format is checked here.
	 */
	private String m_License_Expire; //License Expiry
	private String m_Result_Code; //Result Code
	private String m_Result_Msg; //Result Message

	/**
	 * Get Application ID
	 *@return the application's ID
	 */
	public String getAppId() {
		return m_AppId;
	}

	/**
	 * Set Application ID
	 *@param m_AppId the application's ID
	 */
	public void setAppId(String m_AppId) {
		this.m_AppId = m_AppId;
	}

	/**
	 * Get License Code
	 *@return the license
	 */
	public String GetLicenseCode() {
		return m_License_Code;
	}

	/**
	 * Set License Code
	 *@param m_License_Code the license code
	 */
	public void setLicenseCode(String m_License_Code) {
		this.m_License_Code = m_License_Code;
	}

	/**
	 * Get License Expiry Date
	 *@return the license expiry date
	 */
	public String getLicenseExpiry() {
		return m_License_Expire;
	}

	/**
	 * Set License Expiry Date
	 *@param m_License_Expire the license expiry date
	 */
	public void setLicenseExpiry(String m_License_Expire) {
		this.m_License_Expire = m_License_Expire;
	}

	/**
	 * Get Result Code
	 *@return the result code
	 */
	public String getResultCode() {
		return m_Result_Code;
	}

	/**
	 * Set Result Code
	 *@param m_Result_Code the result code
	 */
	public void setResultCode(String m_Result_Code) {
		this.m_Result_Code = m_Result_Code;
	}

	/**
	 * Get Result Message
	 *@return the result message
	 */
	public String getResultMessage() {
		return m_Result_Msg;
	}

	/**
	 * Set Result Message
	 *@param m_Result_Msg the result message
	 */
	public void setResultMessage(String m_Result_Msg) {
		this.m_Result_Msg = m_Result_Msg;
	}


}
