package com.tallavik.synapsesdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * UserProfile class represents a list of key/value pairs (about a user) which
 * can be stored or retrieved to/from Synapse.
 */
public class UserProfile {
	private List<UserProfileItem> m_profileItems;
	private Bitmap m_avatar;

	/**
	 * Downloads the avatar over HTTP during construction and removes the "avatar" item from the
	 * given list, so the caller's list is changed.
	 */
	public UserProfile(List<UserProfileItem> profileItems) {
		m_profileItems = profileItems;
		DownloadAvatar();
	}

	public UserProfile() {
		m_profileItems = new ArrayList<>();
	}

	/**
	 * Returns a UserProfileItem with the name given, if found.
	 * @param fieldName Name of field
	 * @return User profile item
	 */
	public UserProfileItem GetItem(String fieldName) {
		// Names are compared ignoring case and the first match wins; a null Name in the list would
		// throw here.
		for (int i=0; i<m_profileItems.size(); i++) {
			if (m_profileItems.get(i).Name.equalsIgnoreCase(fieldName)) {
				return m_profileItems.get(i);
			}
		}

		return null;
	}

	/**
	 * Returns the downloaded avatar. To retrieve an avatar, make sure you
	 * fetch the data from GetUserProfile(). 
	 * @return Downloaded avatar
	 */
	public Bitmap GetAvatar() {
		return m_avatar;
	}

	/**
	 * Sets the avatar for this user profile
	 * @param value Avatar
	 */
	public void SetAvatar(Bitmap value) {
		m_avatar = value;
	}

	/**
	 * Gets the profile items associated with this user profile
	 * @return list of profile items
	 */
	public List<UserProfileItem> GetProfileItems() {
		return m_profileItems;
	}

	/**
	 * The item is removed only when its value is non-empty; an empty avatar item stays in the
	 * list.
	 */
	private void DownloadAvatar() {
		boolean bFoundAvatar = false;

		// Find if we have a URL to download and take it out of the list
		UserProfileItem item = GetItem("avatar");
		if (item != null) {
			if (!TextUtils.isEmpty(item.Value)) {
				// Runs on the constructing thread, so building this object from the main thread
				// performs network I/O there.
				m_avatar = HttpUtility.getInstance().HttpGetBitmap(item.Value);
				bFoundAvatar = true;
				
				// Remove the avatar item from the list
				m_profileItems.remove(item); 
			}
		}

		if (!bFoundAvatar) {
			Logger.i("UserProfile", "Avatar not found");
		}
	}
}
