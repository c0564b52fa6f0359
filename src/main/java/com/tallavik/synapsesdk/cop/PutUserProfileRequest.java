/*
 * Serialises a UserProfile's name/value items into a COP body and posts it to the version 1 user
 * endpoint. Each item becomes an element named after the item, optionally with an access
 * attribute, and certain account fields are dropped. An avatar is appended when present. Execute
 * sends the body and parses the reply into the response that GetResponse returns.
 */
package com.tallavik.synapsesdk.cop;

import android.graphics.Bitmap;
import android.util.Base64;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.synapsesdk.UserProfile;
import com.tallavik.synapsesdk.UserProfileItem;

import java.io.ByteArrayOutputStream;

public class PutUserProfileRequest extends CopRequest
{
	private CopResponse m_response;

	public PutUserProfileRequest(IRazerUser user, UserProfile profile)
	{
		StringBuilder builder = new StringBuilder();

		builder.append("<COP>\n");

		builder.append("  <User>\n");

		builder.append("    <ID>").append(user.GetId()).append("</ID>\n");
		builder.append("    <Token>").append(user.GetToken()).append("</Token>\n");

		// Items are written in list order, each through BuildProfileString.
		int size = profile.GetProfileItems().size();
		for (int i = 0; i < size; ++i)
		{
			builder.append(BuildProfileString(profile.GetProfileItems().get(i)));
		}

		builder.append(BuildAvatarString(profile.GetAvatar()));

		builder.append("  </User>\n");

		builder.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

		builder.append("</COP>\n");

		m_request = builder.toString();
		m_response = new CopResponse();
	}

	/**
	 * Returns false when the request or the parse throws (the exception is logged) or when the
	 * reply does not report success.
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
			Logger.e("PutUserProfileRequest", "Execute failed", e);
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
        return URL.concat("/1/user/post");
    }

	/**
	 * Returns an empty string for excluded names, matched case-insensitively, so an item named
	 * "Phone" or "ZIPCODE" is skipped entirely. Any other item yields an element such as <Nickname
	 * access="public">value</Nickname>. Only the value passes through Sanitize; the name is used
	 * as given.
	 */
	private String BuildProfileString(UserProfileItem item)
	{
		String result = "";

		// these fields are never sent with the profile
		String[] exclusions =
		{
			"contactemail", "id", "loginid", "password", "phone", "phonetype", "securityanswer", "securityquestion", "zipcode"
		};

		for (String exclude : exclusions)
		{
			if (item.Name.equalsIgnoreCase(exclude)) return result;
		}

		StringBuilder profileBuilder = new StringBuilder();

		profileBuilder.append("    <").append(item.Name);
		// UNDEFINED access leaves the attribute out instead of defaulting it.
		if (item.Access != UserProfileItem.AccessType.UNDEFINED)
		{
			profileBuilder.append(" access=\"").append(GetAccessTypeAsString(item.Access)).append("\"");
		}
		profileBuilder.append(">").append(Sanitize(item.Value)).append("</").append(item.Name).append(">\n");

		result = profileBuilder.toString();

		return result;
	}

	/**
	 * Any value other than PUBLIC, PRIVATE or FRIENDS falls to the default case and maps to
	 * "private".
	 */
	private String GetAccessTypeAsString(UserProfileItem.AccessType access)
	{
		String result;

		switch (access)
		{
			case PUBLIC:
				result = "public";
				break;
			case PRIVATE:
				result = "private";
				break;
			case FRIENDS:
				result = "friends";
				break;
			default:
				result = "private";
				break;
		}

		return result;
	}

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
