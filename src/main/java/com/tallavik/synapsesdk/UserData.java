/*
 * Holds one user's account and profile fields behind validating setters, for passing user data
 * into and out of the SDK. Each field has a getter, a Has test, a Clear and a Set, and every Clear
 * calls its Set with null, zero or Undefined so that the same checks apply. Has means non-empty
 * for text, not Undefined for enums, non-null for objects and greater than zero for numbers. Email
 * and phone logins are kept in two lists that can only be appended to and read by index.
 */
package com.tallavik.synapsesdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserData {
	/**
	 * These FIELD_ tags are passed to RazerArgumentException so that a caller can tell which
	 * setter rejected its input.
	 */
	public static final String FIELD_RAZER_ID = "UserData RazerId";
	public static final String FIELD_LAST_NAME = "UserData Last Name";
	public static final String FIELD_FIRST_NAME = "UserData First Name";
	public static final String FIELD_NICKNAME = "UserData Nickname";
	public static final String FIELD_HEIGHT = "UserData Height";
	public static final String FIELD_WEIGHT = "UserData Weight";
	public static final String FIELD_LOCALE = "UserData Locale";

	private String m_razerId;
	private String m_lastName;
	private String m_firstName;
	private String m_nickname;
	private Gender m_gender;
	private Date m_birthdate;
	private String m_locale;
	private Language m_language;
	private List<LoginData> m_emailLogins;
	private List<LoginData> m_phoneLogins;
	private FitnessUnit m_fitnessUnit;
	/**
	 * Zero means unset here, because HasHeight and HasWeight require a value above zero and the
	 * setters reject negatives, so both fields stay at zero or above.
	 */
	private float m_height;
	private float m_weight;
	private Bitmap m_avatar;

	/**
	 * The enums start at Undefined rather than null so the Has tests compare cleanly and toString
	 * can call name(). The lists are created here so that the count, get and add methods never
	 * find null.
	 */
	public UserData() {
		ClearGender();
		ClearFitnessUnit();
		ClearLanguage();

		m_emailLogins = new ArrayList<>();
		m_phoneLogins = new ArrayList<>();

	}

	public String GetRazerId() {
		return m_razerId;
	}

	public boolean HasRazerId() {
		return !TextUtils.isEmpty(m_razerId);
	}

	public void ClearRazerId() {
		SetRazerId(null);
	}

	public void SetRazerId(String razerId) {
		// Null and the empty string both clear the field, so the length rule applies only to
		// non-empty input: "abcd" (4 characters) throws, "abcde" (5) is stored, and 25 characters
		// throws.
		if (TextUtils.isEmpty(razerId)) {
			m_razerId = null;
		} else {
			if (razerId.length() < 5 || razerId.length() > 24)
				throw new RazerArgumentException(FIELD_RAZER_ID, "RazerId must be between 5 and 24 characters");
			m_razerId = razerId;
		}
	}

	public String GetLastName() {
		return m_lastName;
	}

	public boolean HasLastName() {
		return !TextUtils.isEmpty(m_lastName);
	}

	public void ClearLastName() {
		SetLastName(null);
	}

	public void SetLastName(String lastName) {
		// Only an upper bound is checked, so an empty string is stored as empty rather than null,
		// and HasLastName then returns false.
		if (lastName != null && lastName.length() > 255)
			throw new RazerArgumentException(FIELD_LAST_NAME, "Last name must be less than 255 characters");
		m_lastName = lastName;
	}

	public String GetFirstName() {
		return m_firstName;
	}

	public boolean HasFirstName() {
		return !TextUtils.isEmpty(m_firstName);
	}

	public void ClearFirstName() {
		SetFirstName(null);
	}

	public void SetFirstName(String firstName) {
		if (firstName != null && firstName.length() > 255)
			throw new RazerArgumentException(FIELD_FIRST_NAME, "First name must be less than 255 characters");
		m_firstName = firstName;
	}

	public String GetNickname() {
		return m_nickname;
	}

	public boolean HasNickname() {
		return !TextUtils.isEmpty(m_nickname);
	}

	public void ClearNickname() {
		SetNickname(null);
	}

	public void SetNickname(String nickname) {
		// This follows the same pattern as SetRazerId with a range of 3 to 100 characters: "ab"
		// throws, while "" or null clears the field.
		if (TextUtils.isEmpty(nickname)) {
			m_nickname = null;
		} else {
			if (nickname.length() < 3 || nickname.length() > 100)
				throw new RazerArgumentException(FIELD_NICKNAME, "Nickname must be between 3 and 100 characters");
			m_nickname = nickname;
		}
	}

	public Gender GetGender() {
		return m_gender;
	}

	public boolean HasGender() {
		return m_gender != Gender.Undefined;
	}

	public void ClearGender() {
		SetGender(Gender.Undefined);
	}

	public void SetGender(Gender gender) {
		m_gender = gender;
	}

	public Date GetBirthdate() {
		return m_birthdate;
	}

	public boolean HasBirthdate() {
		return m_birthdate != null;
	}

	public void ClearBirthdate() {
		SetBirthdate(null);
	}

	public void SetBirthdate(Date birthDate) {
		// A clone is stored, so later changes to the caller's Date do not reach this object, but
		// GetBirthdate hands out the stored instance itself.
		m_birthdate = (birthDate == null) ? null : (Date) birthDate.clone();
	}

	public int GetEmailLoginCount() {
		return m_emailLogins.size();
	}

	public LoginData GetEmailLogin(int index) {
		// An index outside 0 to GetEmailLoginCount()-1 throws IndexOutOfBoundsException from the
		// list.
		return m_emailLogins.get(index);
	}

	public void AddEmailLogin(String login, boolean validated) {
		// No duplicate check is made, so adding the same login twice makes it appear twice.
		m_emailLogins.add(new LoginData(login, validated));
	}

	public int GetPhoneLoginCount() {
		return m_phoneLogins.size();
	}

	public LoginData GetPhoneLogin(int index) {
		return m_phoneLogins.get(index);
	}

	public void AddPhoneLogin(String login, boolean validated) {
		m_phoneLogins.add(new LoginData(login, validated));
	}

	public FitnessUnit GetFitnessUnit() {
		return m_fitnessUnit;
	}

	public boolean HasFitnessUnit() {
		return m_fitnessUnit != FitnessUnit.Undefined;
	}

	public void ClearFitnessUnit() {
		SetFitnessUnit(FitnessUnit.Undefined);
	}

	public void SetFitnessUnit(FitnessUnit fitnessUnit) {
		m_fitnessUnit = fitnessUnit;
	}

	public float GetHeight() {
		return m_height;
	}

	public boolean HasHeight() {
		return m_height > 0;
	}

	public void ClearHeight() {
		SetHeight(0);
	}

	public void SetHeight(float height) {
		// Zero is accepted and reads as no height through HasHeight; -1 throws.
		if (height < 0)
			throw new RazerArgumentException(FIELD_HEIGHT, "Height cannot be negative");

		m_height = height;
	}

	public float GetWeight() {
		return m_weight;
	}

	public boolean HasWeight() {
		return m_weight > 0;
	}

	public void ClearWeight() {
		SetWeight(0);
	}

	public void SetWeight(float weight) {
		if (weight < 0)
			throw new RazerArgumentException(FIELD_WEIGHT, "Weight cannot be negative");

		m_weight = weight;
	}

	public String GetLocale() {
		return m_locale;
	}

	public boolean HasLocale() {
		return !TextUtils.isEmpty(m_locale);
	}

	public void ClearLocale() {
		SetLocale(null);
	}

	public void SetLocale(String locale) {
		// Unlike the other text setters with a minimum, an empty string is stored as it is rather
		// than turned to null, and HasLocale reports false for it. The limit is 25 characters: 26
		// throws.
		if (locale == null) {
			m_locale = null;
		} else {
			if (locale.length() > 25)
				throw new RazerArgumentException(FIELD_LOCALE, "The locale must be less than 26 characters.");

			m_locale = locale;
		}
	}

	public Language GetLanguage() {
		return m_language;
	}

	public boolean HasLanguage() {
		return m_language != Language.Undefined;
	}

	public void ClearLanguage() {
		SetLanguage(Language.Undefined);
	}

	public void SetLanguage(Language language) {
		m_language = language;
	}

	public Bitmap GetAvatar() {
		return m_avatar;
	}

	public boolean HasAvatar() {
		return m_avatar != null;
	}

	public void ClearAvatar() {
		SetAvatar(null);
	}

	public void SetAvatar(Bitmap avatar) {
		m_avatar = avatar;
	}

	@Override
	public String toString() {
		// The avatar is left out of this text. Gender and fitness unit are printed through name(),
		// and the login lists through their own toString.
		return "UserData [m_razerId=" + m_razerId + ", m_lastName=" + m_lastName + ", m_firstName=" + m_firstName + ", m_nickname=" + m_nickname + ", m_gender=" + m_gender.name() + ", m_birthdate=" + m_birthdate + ", m_locale=" + m_locale + ", m_language=" + m_language + ", m_emailLogins=" + m_emailLogins + ", m_phoneLogins=" + m_phoneLogins + ", m_fitnessUnit=" + m_fitnessUnit.name() + ", m_height=" + m_height + ", m_weight=" + m_weight + "]";
	}
}
