/*
 * Closed set of providers; supporting a new one needs a new constant here.
 */
package com.tallavik.synapsesdk;

/**
 * Social networks whose ids can be stored and searched for.
 */
public enum SocialProvider {
	FACEBOOK,
	SKYPE
}
