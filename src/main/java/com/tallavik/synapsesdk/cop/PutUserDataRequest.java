/*
 * Builds a COP XML body that updates a user's account data, posts it to the version 5 user
 * endpoint and reads back a CopResponse. The constructor writes the whole body once into
 * m_request: ID and Token come first, then only the fields the UserData reports as set, so an
 * unset field is left out rather than sent empty. Execute sends that body and parses the reply
 * into the object GetResponse exposes.
 */
package com.tallavik.synapsesdk.cop;

import android.graphics.Bitmap;
import android.util.Base64;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.synapsesdk.UserData;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PutUserDataRequest extends CopRequest
{
	/**
	 * Created empty in the constructor and filled only when Execute runs.
	 */
	private CopResponse m_response;

	public PutUserDataRequest(IRazerUser user, UserData userData)
	{
		StringBuilder builder = new StringBuilder();

		builder.append("<COP>\n");

		builder.append("  <User>\n");

		builder.append("    ").append(BuildTag("ID", user.GetId()));
		builder.append("    ").append(BuildTag("Token", user.GetToken()));

		if (userData.HasRazerId())
		{
			builder.append("    ").append(BuildTag("razer-id", userData.GetRazerId()));
		}
		if (userData.HasLastName())
		{
			builder.append("    ").append(BuildTag("LastName", userData.GetLastName()));
		}
		if (userData.HasFirstName())
		{
			builder.append("    ").append(BuildTag("FirstName", userData.GetFirstName()));
		}
		if (userData.HasNickname())
		{
			builder.append("    ").append(BuildTag("Nickname", userData.GetNickname()));
		}
		if (userData.HasGender())
		{
			builder.append("    ").append(BuildTag("Gender", userData.GetGender().name()));
		}
		// Calendar months are zero-based, hence the +1: a March birthdate reads MONTH 2 and is
		// sent as BirthMonth 3. The date is split in the device's default time zone.
		if (userData.HasBirthdate())
		{
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(userData.GetBirthdate());

			builder.append("    ").append(BuildTag("BirthYear", cal.get(Calendar.YEAR)));
			builder.append("    ").append(BuildTag("BirthMonth", cal.get(Calendar.MONTH) + 1));
			builder.append("    ").append(BuildTag("BirthDay", cal.get(Calendar.DAY_OF_MONTH)));
		}

		// The fitnessInfo wrapper is written only when at least one of its three fields is set, so
		// no empty element is sent.
		boolean hasFitnessInfo = userData.HasWeight() || userData.HasHeight() || userData.HasFitnessUnit();
		if (hasFitnessInfo)
		{
			builder.append("    <fitnessInfo>\n");

			if (userData.HasWeight())
			{ builder.append("      ").append(BuildTag("weight", userData.GetWeight())); }
			if (userData.HasHeight())
			{ builder.append("      ").append(BuildTag("height", userData.GetHeight())); }
			// Lower-casing with Locale.US keeps the unit text independent of the device locale.
			if (userData.HasFitnessUnit())
			{ builder.append("      ").append(BuildTag("unit", userData.GetFitnessUnit().name().toLowerCase(Locale.US))); }

			builder.append("    </fitnessInfo>\n");
		}

		if (userData.HasLanguage())
		{
			builder.append("    ").append(BuildTag("Language", userData.GetLanguage().GetCopValue()));
		}
		if (userData.HasLocale())
		{
			builder.append("    ").append(BuildTag("Locale", userData.GetLocale()));
		}

		if (userData.HasAvatar())
		{
			builder.append(BuildAvatarString(userData.GetAvatar()));
		}

		builder.append("  </User>\n");

		// The service code is zero-padded to four digits, so 12 is sent as 0012.
		builder.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

		builder.append("</COP>\n");

		m_request = builder.toString();
		m_response = new CopResponse();
	}

	/**
	 * Returns true only when the reply parses and reports success. Any exception from sending or
	 * parsing is logged and yields false, and m_response may then hold a partial parse.
	 */
	public boolean Execute()
	{
		boolean success = false;

		try
		{
			String result = ExecuteRequest();

			m_response.Parse(result);

			success = m_response.IsSucces();
		}
		catch (Exception e)
		{
			Logger.e("PutUserDataRequest", "Execute failed", e);
		}

		return success;
	}

	public CopResponse GetResponse()
	{
		return m_response;
	}

    @Override
    protected String GetUrl()
    {
        return URL.concat("/5/user/post");
    }

	/**
	 * Encodes the bitmap as lossless PNG and then as Base64 with default flags, which breaks the
	 * text into lines. A null bitmap gives an empty string, so nothing is appended.
	 */
	private String BuildAvatarString(Bitmap b)
	{
		String result = "";

		if (b == null)
		{
			return result;
		}

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, body);

		StringBuilder avatarBuilder = new StringBuilder();
		avatarBuilder.append("    <Avatar>").append(Base64.encodeToString(body.toByteArray(), Base64.DEFAULT)).append("</Avatar>\n");
		result = avatarBuilder.toString();

		return result;
	}
}
