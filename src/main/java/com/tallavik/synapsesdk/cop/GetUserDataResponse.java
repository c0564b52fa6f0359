/*
 * Reads a user-data XML reply into a UserData object by attaching android.sax listeners under the
 * root's User element. Parse only builds the listener tree. The listeners fire later, while a
 * document is parsed against that root, and each one fills one field of m_userData. Birth year,
 * month and day are held in fields so that each date part rebuilds the whole date from the parts
 * seen so far. Email and phone entries each reuse one LoginData that is reset when an entry starts
 * and added to the user data when it ends.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.Language;
import com.tallavik.synapsesdk.LoginData;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.UserData;

import org.xml.sax.Attributes;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Response for the user-data request. The UserData it builds is read through GetUserData once
 * parsing has run.
 */
public class GetUserDataResponse extends CopResponse{
	private static final String TAG = "GetUserDataResponse";
	
	//the user data we are populating and returning
	UserData		m_userData;
	
	//variables to hold date from birth date node so that it can be assembled together
	int				m_birthYear;
	/**
	 * Zero-based month, as GregorianCalendar expects, so the default 0 means January.
	 */
	int				m_birthMonth;
	/**
	 * One-based day of month, combined with m_birthYear and m_birthMonth whenever any birth part
	 * arrives.
	 */
	int				m_birthDay;
	
	/**
	 * Returns null until Parse has run. After that it returns the instance the listeners fill.
	 */
	public UserData GetUserData()
	{
		return m_userData;
	}
	

	/**
	 * Resets all state on each call, so a reused response starts with a fresh UserData and the
	 * default birth date of January 1 of the current year.
	 */
	@Override
	protected void Parse(RootElement root)
	{
	    //this is the object we are populating from the xml
		m_userData = new UserData();
		
		//user year to current year until we know different
		m_birthYear = Calendar.getInstance().get(Calendar.YEAR);
		
		//set to january 1 until we know different
		m_birthMonth = 0;
		m_birthDay = 1;
		
		// Every path below hangs off this User element. Names are matched exactly as written, with
		// their mixed casing such as razer-id and LastName.
		Element userElement = root.getChild("User");

		userElement.getChild("razer-id").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					// An empty element is skipped, so the field keeps whatever UserData had
					// before. The same empty-text guard is used by the other plain text fields.
					if (!TextUtils.isEmpty(value))
					{
						m_userData.SetRazerId(value);
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating razer-id", e);
				}
			}

		});
		
		userElement.getChild("LastName").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						m_userData.SetLastName(value);
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating LastName", e);
				}
			}

		});
		
		userElement.getChild("FirstName").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						m_userData.SetFirstName(value);
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating FirstName", e);
				}
			}

		});

		userElement.getChild("Nickname").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						m_userData.SetNickname(value);
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating Nickname", e);
				}
			}

		});

		userElement.getChild("Gender").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					// Matching ignores case, so "Male" and "MALE" both map to Gender.male. Empty
					// text matches nothing and is dropped silently. Any other text is only logged
					// at debug level and leaves the gender unset.
					if (value.equalsIgnoreCase("human"))
					{
						m_userData.SetGender(Gender.human);
					}
					else if (value.equalsIgnoreCase("female"))
					{
						m_userData.SetGender(Gender.female);
					}
					else if (value.equalsIgnoreCase("male"))
					{
						m_userData.SetGender(Gender.male);
					}
					else if (value.length() != 0)
					{
						Logger.d(TAG, "Unrecognized gender: " + value);
					}

				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating Gender", e);
				}
			}

		});
		
		// Same pattern as gender: "metric" or "imperial" in any case, with other non-empty text
		// logged and ignored.
		userElement.getChild("fitnessInfo").getChild("unit").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (value.equalsIgnoreCase("metric"))
					{
						m_userData.SetFitnessUnit(FitnessUnit.Metric);
					}
					else if (value.equalsIgnoreCase("imperial"))
					{
						m_userData.SetFitnessUnit(FitnessUnit.Imperial);
					}
					else if (value.length() != 0)
					{
						Logger.d(TAG, "Unrecognized fitness unit: " + value);
					}

				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating fitness unit", e);
				}
			}

		});
		
		userElement.getChild("fitnessInfo").getChild("weight").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						// Float.valueOf turns "72.5" into 72.5f. Text such as "abc" throws
						// NumberFormatException, which the catch logs, and the weight stays unset.
						m_userData.SetWeight(Float.valueOf(value));
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating weight", e);
				}
			}

		});
		
		userElement.getChild("fitnessInfo").getChild("height").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						m_userData.SetHeight(Float.valueOf(value));
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating height", e);
				}
			}

		});
		
		userElement.getChild("Language").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						// Each code must match the whole value, ignoring case. So "FR-ca" reaches
						// the FrenchCanadian branch and is not taken by the earlier "fr" test.
						if (value.equalsIgnoreCase("de"))
						{
							m_userData.SetLanguage(Language.German);
						}
						else if (value.equalsIgnoreCase("en"))
						{
							m_userData.SetLanguage(Language.English);
						}
						else if (value.equalsIgnoreCase("es"))
						{
							m_userData.SetLanguage(Language.Spanish);
						}
						else if (value.equalsIgnoreCase("fr"))
						{
							m_userData.SetLanguage(Language.French);
						}
						else if (value.equalsIgnoreCase("fr-CA"))
						{
							m_userData.SetLanguage(Language.FrenchCanadian);
						}
						else if (value.equalsIgnoreCase("ja"))
						{
							m_userData.SetLanguage(Language.Japanese);
						}
						else if (value.equalsIgnoreCase("kr"))
						{
							m_userData.SetLanguage(Language.Korean);
						}
						else if (value.equalsIgnoreCase("pt-BR"))
						{
							m_userData.SetLanguage(Language.Portuguese);
						}
						else if (value.equalsIgnoreCase("ru"))
						{
							m_userData.SetLanguage(Language.Russian);
						}
						else if (value.equalsIgnoreCase("zh-CN"))
						{
							m_userData.SetLanguage(Language.ChineseSimplified);
						}
						else if (value.equalsIgnoreCase("zh-TW"))
						{
							m_userData.SetLanguage(Language.ChineseTraditional);
						}
						else
						{
							Logger.d(TAG, "Unrecognized language: " + value);
						}
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating weight", e);
				}
			}
	
		});
		
		userElement.getChild("Locale").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						m_userData.SetLocale(value);
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating weight", e);
				}
			}
	
		});
		
		userElement.getChild("Avatar").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						// The avatar text is handed to HttpGetBitmap inside the parse callback, so
						// parsing waits for that call to return. Any exception it throws is logged
						// and leaves the avatar unset.
						m_userData.SetAvatar(HttpUtility.getInstance().HttpGetBitmap(value));
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating avatar", e);
				}
			}
	
		});
		
		// Registration order here does not affect when listeners fire. Only the order of elements
		// in the document does.
		PopulateBirthDate(userElement);
		
		PopulateEmailData(userElement);
		PopulatePhoneData(userElement);
	}
	
	/**
	 * Each part stores its value and then rebuilds the date from all three fields. Trace for
	 * BirthYear 1990, BirthMonth 7, BirthDay 15 in that order: Jan 1 1990, then Jul 1 1990, then
	 * Jul 15 1990. The last part to arrive always sees the others, so element order does not
	 * change the final date. A missing BirthYear leaves the current year.
	 */
	private void PopulateBirthDate(Element user)
	{
		user.getChild("BirthYear").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						m_birthYear = Integer.valueOf(value);
						
						//set the birth date with the info we've been given
						GregorianCalendar calendar = new GregorianCalendar(m_birthYear, m_birthMonth, m_birthDay);
						m_userData.SetBirthdate(calendar.getTime());
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating BirthYear", e);
				}
			}
		});
		
		user.getChild("BirthMonth").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						//GregorianCalendar has Jan = 0, Feb = 1, etc.  Account for that.
						m_birthMonth = Integer.valueOf(value) - 1;
						
						//set the birth date with the info we've been given
						GregorianCalendar calendar = new GregorianCalendar(m_birthYear, m_birthMonth, m_birthDay);
						m_userData.SetBirthdate(calendar.getTime());
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating BirthMonth", e);
				}
			}
		});
		
		user.getChild("BirthDay").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				try
				{
					if (!TextUtils.isEmpty(value))
					{
						m_birthDay = Integer.valueOf(value);
						
						//set the birth date with the info we've been given
						GregorianCalendar calendar = new GregorianCalendar(m_birthYear, m_birthMonth, m_birthDay);
						m_userData.SetBirthdate(calendar.getTime());
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception populating BirthDay", e);
				}
			}
		});
	}
	
	/**
	 * A single LoginData is shared by every email element. AddEmailLogin receives its string and
	 * boolean values rather than the object, so resetting it for the next entry does not change
	 * entries already added.
	 */
	private void PopulateEmailData(Element user)
	{
		final LoginData currentLogin = new LoginData();

		user.getChild("login").getChild("emails").getChild("email").setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				// Resetting here stops one email's address or status from carrying into the next
				// email when that one lacks those children.
				currentLogin.Login = "";
				currentLogin.Verified = false;
			}
		});
		
		user.getChild("login").getChild("emails").getChild("email").getChild("address").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				if (!TextUtils.isEmpty(value))
				{
					currentLogin.Login = value;
				}
			}
		});
		
		user.getChild("login").getChild("emails").getChild("email").getChild("status").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				if (!TextUtils.isEmpty(value))
				{
					// An unrecognised status is logged as an error. Verified then keeps the false
					// set at element start, or an earlier status within the same email.
					if (value.equalsIgnoreCase("verified"))
					{
						currentLogin.Verified = true;
					}
					else if (value.equalsIgnoreCase("unverified"))
					{
						currentLogin.Verified = false;
					}
					else
					{
						Logger.e(TAG, "Unknown status: " + value);
					}
				}
			}
		});
		
		user.getChild("login").getChild("emails").getChild("email").setEndElementListener(new EndElementListener()
		{
			@Override
			public void end()
			{
				// Runs for every email element, so an email with no address is still added, with
				// an empty login string.
				m_userData.AddEmailLogin(currentLogin.Login, currentLogin.Verified);
			}
		});
	}
	
	/**
	 * Mirrors PopulateEmailData for phone entries. It uses its own LoginData so that email and
	 * phone state never mix.
	 */
	private void PopulatePhoneData(Element user)
	{
		final LoginData currentLogin = new LoginData();

		user.getChild("login").getChild("phones").getChild("phone").setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				// Same reset as for emails, so a phone without number or status children gets an
				// empty login and false.
				currentLogin.Login = "";
				currentLogin.Verified = false;
			}
		});
		
		user.getChild("login").getChild("phones").getChild("phone").getChild("number").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				if (!TextUtils.isEmpty(value))
				{
					currentLogin.Login = value;
				}
			}
		});
		
		user.getChild("login").getChild("phones").getChild("phone").getChild("status").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String value)
			{
				if (!TextUtils.isEmpty(value))
				{
					// Status rules match the email status: case-insensitive, with unknown values
					// logged and ignored.
					if (value.equalsIgnoreCase("verified"))
					{
						currentLogin.Verified = true;
					}
					else if (value.equalsIgnoreCase("unverified"))
					{
						currentLogin.Verified = false;
					}
					else
					{
						Logger.e(TAG, "Unknown status: " + value);
					}
				}
			}
		});
		
		user.getChild("login").getChild("phones").getChild("phone").setEndElementListener(new EndElementListener()
		{
			@Override
			public void end()
			{
				// Adds one phone login per phone element, in document order, including ones with
				// an empty number.
				m_userData.AddPhoneLogin(currentLogin.Login, currentLogin.Verified);
			}
		});
	}

}
