package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.DeleteUserProfileRequest;
import com.tallavik.synapsesdk.cop.GetUserDataRequest;
import com.tallavik.synapsesdk.cop.GetUserProfileRequest;
import com.tallavik.synapsesdk.cop.PutUserDataRequest;
import com.tallavik.synapsesdk.cop.PutUserProfileRequest;

/**
 * UserProfileProcessor performs the user profile and user data requests
 */
public class UserProfileProcessor {
	private static UserProfileProcessor instance;
	
	private UserProfileProcessor() {
	}
	
	/**
	 * Synchronized so two threads cannot each create an instance on first use.
	 */
	synchronized public static UserProfileProcessor getInstance() {
        if (instance == null) {
        	instance = new UserProfileProcessor();
        }
        return instance;
    }

	/**
	 * Gets the user profile for the user passed. The user must be logged in
	 * @return UserProfile for logged in user
	 * @throws CopException
	 * @throws InvalidTokenException
	 */
	UserProfile GetUserProfile(IRazerUser razerUser) throws CopException, InvalidTokenException {
		GetUserProfileRequest req = new GetUserProfileRequest(razerUser);
				
		if (req.Execute()) {
			return req.GetResponse().GetUserProfile();
		}

		// A failed request with a still-valid token is a server error; otherwise the caller must
		// sign in again.
		if (req.GetResponse().IsTokenValid()) { 
			throw new CopException(req.GetResponse()); 
		} else {
			throw new InvalidTokenException();
		}
	}
	
	/**
	 * Delete a user profile item of a key field
	 * @param razerUser User to delete the profile item for
	 * @param key Name of key field
	 * @throws CopException
	 * @throws InvalidTokenException
	 */
	void DeleteUserProfile(IRazerUser razerUser, String key) throws CopException, InvalidTokenException {
		DeleteUserProfileRequest req = new DeleteUserProfileRequest(razerUser, key);
		// Success returns normally; every failure ends in one of the two exceptions.
		if (!req.Execute()) {
			if (req.GetResponse().IsTokenValid()) { 
				throw new CopException(req.GetResponse()); 
			} else {
				throw new InvalidTokenException();
			}						
		}	
	}

	/**
	 * Put or update a user profile item of a key field
	 * @param razerUser Razer user to update
	 * @param key New UserProfile item
	 * @throws CopException
	 * @throws InvalidTokenException
	 */
	void PutUserProfile(IRazerUser razerUser, UserProfile key) throws CopException, InvalidTokenException {
		// The whole profile is sent, despite the parameter being named key.
		PutUserProfileRequest req = new PutUserProfileRequest(razerUser, key);
		if (!req.Execute()) {
			if (req.GetResponse().IsTokenValid()) { 
				throw new CopException(req.GetResponse()); 
			}else{
				throw new InvalidTokenException();        			
			}    			    		
		}	
	}


	/**
	 * Sets the details for the user currently logged in
	 * @param userData Updated user data
	 * @throws CopException
	 * @throws InvalidTokenException
	 */
	void PutUserData(IRazerUser razerUser, UserData userData) throws CopException, InvalidTokenException {
		// Create the request
		PutUserDataRequest req = new PutUserDataRequest(razerUser, userData);

		// Execute the request
		if (req.Execute()) {
			return;
		}
		
		// Same failure handling as the other requests: CopException for a valid token,
		// InvalidTokenException otherwise.
		if (req.GetResponse().IsTokenValid()) { 
			throw new CopException(req.GetResponse()); 
		} else {
			throw new InvalidTokenException();
		}
	}

	/**
	 * Gets the user data for the user passed
	 * @param razerUser User to get information for
	 * @return UserData for the passed user
	 * @throws CopException
	 * @throws InvalidTokenException
	 */
	public UserData GetUserData(IRazerUser razerUser) throws CopException, InvalidTokenException {
		// Unlike the other request methods here, this one is public.
		GetUserDataRequest req = new GetUserDataRequest(razerUser);
		if (req.Execute()) {
			return req.GetResponse().GetUserData();
		} else {
			if (req.GetResponse().IsTokenValid()) { 
				throw new CopException(req.GetResponse()); 
			} else {
				throw new InvalidTokenException();
			}
		}
	}
}
