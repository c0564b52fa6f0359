/*
 * Builds a COP registration body in one of two forms and sends it to the matching endpoint. The
 * five-argument constructor produces a version 1 request with the ID, two password fields and a
 * fixed English language, answered by a plain CopResponse. The SignupRequest constructor produces
 * a version 5 request with credentials, optional social-network XML and profile fields, answered
 * by a RegisterResponse that carries a registration key. Each constructor records its endpoint
 * path in m_url, and GetUrl appends it to the base URL.
 */
package com.tallavik.synapsesdk.cop;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SignupRequest;
import com.tallavik.synapsesdk.SynapseSDK;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Locale;

public class RegisterRequest extends CopRequest
{
	/**
	 * Endpoint path chosen by whichever constructor ran.
	 */
	private String m_url;
	private CopResponse m_response;

    public RegisterRequest(String userId, String razerId, String nickname, String password1, String password2)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("<COP>\n");
		builder.append("  <User>\n");
		builder.append("    <ID>").append(Sanitize(userId)).append("</ID>\n");
		builder.append("    <Password1>").append(Sanitize(password1)).append("</Password1>\n");
		builder.append("    <Password2>").append(Sanitize(password2)).append("</Password2>\n");
		// A null or empty razerId or nickname is omitted; ID and both passwords are always sent.
		if(!TextUtils.isEmpty(razerId)) {
			builder.append("    <razer-id>").append(Sanitize(razerId)).append("</razer-id>\n");
		}
		if(!TextUtils.isEmpty(nickname)) {
			builder.append("    <Nickname>").append(Sanitize(nickname)).append("</Nickname>\n");
		}
		builder.append("    <Language>en</Language>\n");
		builder.append("  </User>\n");
		builder.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
		builder.append("</COP>\n");

		m_request = builder.toString();
		m_response = new CopResponse();
		m_url = "/1/user/put";
	}

	public RegisterRequest(SignupRequest request)
	{
		StringBuilder builder = new StringBuilder();

		builder.append("<COP>\n");

		builder.append("  <User>\n");

		if (request.UserProfile.HasRazerId())
		{
			builder.append("    ").append(BuildTag("razer-id", request.UserProfile.GetRazerId()));
		}

		builder.append("    ").append(BuildTag("password", request.GetPassword()));

		builder.append("    ").append(BuildTag("email", request.GetEmail()));
		builder.append("    ").append(BuildTag("phone", request.GetPhone()));
		// Sent inverted: when the caller asks to transfer the phone number, the conflict check is
		// false, and the reverse.
		builder.append("    ").append(BuildTag("phone-conflict-check", !request.GetTrasnferPhone()));

		if (request.HasSocialNetwork())
		{
			String asString = request.GetSocialNetwork().BuidXml();

			//indenting
			String fix = asString.replaceAll("\n", "\n      ").trim();
			// trim strips the trailing newline and indentation left by the replacement, so
			// "<a>\n<b/>\n" becomes "<a>\n      <b/>". This check puts the newline back before the
			// closing sns tag.
			if (!fix.endsWith("\n"))
			{
				fix = fix + "\n";
			}

			builder.append("    <sns>\n");
			builder.append("      ").append(fix);
			builder.append("    </sns>\n");
		}

		if (request.UserProfile.HasLastName())
		{
			builder.append("    ").append(BuildTag("LastName", request.UserProfile.GetLastName()));
		}
		if (request.UserProfile.HasFirstName())
		{
			builder.append("    ").append(BuildTag("FirstName", request.UserProfile.GetFirstName()));
		}
		if (request.UserProfile.HasNickname())
		{
			builder.append("    ").append(BuildTag("Nickname", request.UserProfile.GetNickname()));
		}
		if (request.UserProfile.HasGender())
		{
			builder.append("    ").append(BuildTag("Gender", request.UserProfile.GetGender().name()));
		}
		if (request.UserProfile.HasBirthdate())
		{
			// Split in the default time zone. The month is zero-based, so December reads 11 and is
			// sent as 12.
			Calendar cal = Calendar.getInstance();
			cal.setTime(request.UserProfile.GetBirthdate());

			int day = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);

			builder.append("    ").append(BuildTag("BirthYear", year));
			builder.append("    ").append(BuildTag("BirthMonth", month));
			builder.append("    ").append(BuildTag("BirthDay", day));
		}

		// The fitnessInfo wrapper is emitted only when at least one of its fields is set.
		boolean hasFitnessInfo = request.UserProfile.HasWeight() || request.UserProfile.HasHeight() || request.UserProfile.HasFitnessUnit();
		if (hasFitnessInfo)
		{
			builder.append("    <fitnessInfo>\n");
			if (request.UserProfile.HasWeight())
			{ builder.append("      ").append(BuildTag("weight", request.UserProfile.GetWeight())); }
			if (request.UserProfile.HasHeight())
			{ builder.append("      ").append(BuildTag("height", request.UserProfile.GetHeight())); }
			if (request.UserProfile.HasFitnessUnit())
			{ builder.append("      ").append(BuildTag("unit", request.UserProfile.GetFitnessUnit().name().toLowerCase(Locale.US))); }

			builder.append("    </fitnessInfo>\n");
		}

		if (request.UserProfile.HasLanguage())
		{
			builder.append("    ").append(BuildTag("Language", request.UserProfile.GetLanguage().GetCopValue()));
		}
		if (request.UserProfile.HasLocale())
		{
			builder.append("    ").append(BuildTag("Locale", request.UserProfile.GetLocale()));
		}

		if (request.UserProfile.HasAvatar())
		{
			String avatar = BuildAvatarString(request.UserProfile.GetAvatar());

			builder.append(avatar);
		}

		builder.append("  </User>\n");

		builder.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

		builder.append("</COP>\n");

		m_request = builder.toString();
		// Only this constructor creates a RegisterResponse, which GetV5Response depends on.
		m_response = new RegisterResponse();
		m_url = "/5/user/put";
	}

	/**
	 * Returns false when sending or parsing throws (the exception is logged) or when the reply
	 * does not report success.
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
			Logger.e("RegisterRequest", "Execute failed", e);
		}

		return success;
	}

	public CopResponse GetResponse()
	{
		return m_response;
	}

	/**
	 * Throws ClassCastException when the object came from the five-argument constructor, whose
	 * response is a plain CopResponse.
	 */
	public RegisterResponse GetV5Response()
	{
		return (RegisterResponse)m_response;
	}

    @Override
    protected String GetUrl()
    {
        return URL.concat(m_url);
    }

	/**
	 * PNG, then Base64 with default flags. A null bitmap yields an empty string.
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
