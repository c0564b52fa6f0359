package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.GetLicenseCodeRequest;
import com.tallavik.synapsesdk.cop.PostLicenseCodeRequest;
import com.tallavik.synapsesdk.cop.PutLicenseCodeRequest;

import java.util.List;

/**
 * Lazily created singleton that wraps the license COP requests and turns failures into exceptions.
 */
public class LicenseProcessor {

	private static LicenseProcessor instance = null;
	
	private LicenseProcessor() {
	}

	public static synchronized LicenseProcessor getInstance() {
		if (instance == null) {
			instance = new LicenseProcessor();
		}

		return instance;
	}
	
    /**
     * Returns the apps tied to the license code on success.
     */
    public List<App> GetLicense(IRazerUser user, String licenseCode) throws CopException, InvalidTokenException
    {
    	// Create the request object with the necessary parameters
    	GetLicenseCodeRequest getLicenseCodeRequest = new GetLicenseCodeRequest(
    		user, licenseCode);
        
    	// Execute the request and check its success
        if (getLicenseCodeRequest.Execute()) {
        	// success, return the retrieved data
        	return getLicenseCodeRequest.GetResponse().GetAppList();
        } else {
        	// Throw a generic exception on fail, making sure to supply
        	// the COP response object for troubleshooting
        	if (getLicenseCodeRequest.GetResponse().IsTokenValid()) {
        		// The token is valid, so the failure is something else; the response is kept on
        		// the exception for inspection.
        		throw new CopException(getLicenseCodeRequest.GetResponse());
        	} else {
        		// An invalid token is reported separately so callers can refresh it and retry.
        		throw new InvalidTokenException();
        	}
        }
    }
    
    /**
     * Replaces licenseCode with newLicenseCode and returns the resulting app list.
     */
    public List<App> PutLicense(IRazerUser user, String licenseCode, 
    	String newLicenseCode) throws CopException, InvalidTokenException
    {
    	// Create the request object with the necessary parameters
    	PutLicenseCodeRequest putLicenseCodeRequest = new PutLicenseCodeRequest(
    		user, licenseCode, newLicenseCode);
        
    	// Execute the request and check its success
        if (putLicenseCodeRequest.Execute()) {
        	// success, return the retrieved data
        	return putLicenseCodeRequest.GetResponse().GetAppList();
        } else {
        	// Throw a generic exception on fail, making sure to supply
        	// the COP response object for troubleshooting
        	if (putLicenseCodeRequest.GetResponse().IsTokenValid()) {
        		throw new CopException(putLicenseCodeRequest.GetResponse());
        	} else {
        		throw new InvalidTokenException();
        	}
        }
    }
    
    /**
     * Registers a license with the owner's contact details; optIn is sent with the request.
     */
    public List<App> PostLicense(IRazerUser user, String firstName,
    	String lastName, String email, String phone, String licenseCode,
    	String country, boolean optIn) throws CopException, InvalidTokenException
    {
    	// Create the request object with the necessary parameters
    	PostLicenseCodeRequest postLicenseCodeRequest = new PostLicenseCodeRequest(
    		user, firstName, lastName, email, phone, licenseCode, country, optIn);
    	
        // Execute the request and check its success
        if (postLicenseCodeRequest.Execute()) {
        	// success, return the retrieved data
        	return postLicenseCodeRequest.GetResponse().GetAppList();
        } else {
        	// Throw a generic exception on fail, making sure to supply
        	// the COP response object for troubleshooting
        	if (postLicenseCodeRequest.GetResponse().IsTokenValid()) {
        		throw new CopException(postLicenseCodeRequest.GetResponse());
        	} else {
        		throw new InvalidTokenException();
        	}
        }
    }
}
