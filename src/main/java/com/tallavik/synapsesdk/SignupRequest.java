/*
 * Validates and holds the fields of an account sign-up. Email, phone and password are checked in
 * their setters, which throw RazerArgumentException tagged with one of the FIELD_ constants so a
 * caller can tell which input was rejected. Both constructors run the three setters in that order,
 * so the first invalid field aborts construction. Both constructors also turn the phone-transfer
 * flag on. An optional social network and a UserData profile travel with the request.
 */
package com.tallavik.synapsesdk;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

public class SignupRequest {
    /**
     * Field tags passed to RazerArgumentException to identify the rejected input.
     */
    public static final String FIELD_EMAIL = "SignupRequest Email";
    public static final String FIELD_PASSWORD = "SignupRequest Password";
    public static final String FIELD_PHONE = "SignupRequest Phone";

    private String m_email;
    private String m_phone;
    private String m_password;
    public UserData UserProfile = new UserData();
    private ISocialNetwork m_socialNetwork;
    private boolean m_transferPhone;

    public SignupRequest(String email, String phone, String password) {
        SetEmail(email);
        SetPhone(phone);
        SetPassword(password);
        SetTransferPhone(true);
    }

    /**
     * The razerId goes into UserProfile only when it is non-empty; otherwise the profile keeps its
     * default.
     */
    public SignupRequest(String razerId, String email, String phone, String password) {
        if (!TextUtils.isEmpty(razerId)) {
            UserProfile.SetRazerId(razerId);
        }
        SetEmail(email);
        SetPhone(phone);
        SetPassword(password);
        SetTransferPhone(true);
    }

    public String GetEmail() {
        return m_email;
    }

    public void SetEmail(String email) {
        // Rejects null or empty input first, then anything that fails Android's EMAIL_ADDRESS
        // pattern. On either failure the previously stored value is left unchanged.
        if (TextUtils.isEmpty(email))
            throw new RazerArgumentException(FIELD_EMAIL, "Email cannot be NULL or empty");
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            throw new RazerArgumentException(FIELD_EMAIL, "Email address is not well-formed");
        else
            m_email = email;
    }

    public String GetPhone() {
        return m_phone;
    }

    public void SetPhone(String phone) {
        // Accepts only a leading '+' followed by digits, at most 15 of them, with no spaces or
        // dashes. For example "+441234567890" passes and "0044 1234" fails.
        if (TextUtils.isEmpty(phone))
            throw new RazerArgumentException(FIELD_PHONE, "Phone cannot be NULL or empty");
        else if (!Pattern.compile("^\\+(?:[0-9]??){6,14}[0-9]$").matcher(phone).matches())
            throw new RazerArgumentException(FIELD_PHONE, "Phone number is not well-formed");
        else
            m_phone = phone;
    }

    public String GetPassword() {
        return m_password;
    }

    public void SetPassword(String password) {
        // Length bounds are inclusive: 8 and 200 characters pass, while 7 and 201 fail.
        if (TextUtils.isEmpty(password))
            throw new RazerArgumentException(FIELD_PASSWORD, "Password cannot be NULL or empty");
        else if (password.length() < 8 || password.length() > 200)
            throw new RazerArgumentException(FIELD_PASSWORD, "Password must be between 8 and 200 characters");
        else
            m_password = password;
    }

    public boolean HasSocialNetwork() {
        return m_socialNetwork != null;
    }

    public ISocialNetwork GetSocialNetwork() {
        return m_socialNetwork;
    }

    public void SetSocialNetwork(ISocialNetwork socialNetwork) {
        // Stores what Clone() returns rather than the passed object; null clears the field, and
        // HasSocialNetwork checks for that null.
        m_socialNetwork = socialNetwork == null ? null : socialNetwork.Clone();
    }

    public void ClearSocialNetwork() {
        SetSocialNetwork(null);
    }

    public boolean GetTrasnferPhone() {
        return m_transferPhone;
    }

    public void SetTransferPhone(boolean transferPhone) {
        m_transferPhone = transferPhone;
    }
}
