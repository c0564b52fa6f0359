/*
 * Wraps an access token as an ISocialNetwork. BuidXml emits two newline-terminated elements, a
 * fixed Facebook provider and the token, as a fragment rather than a full document. Clone builds a
 * new wrapper that holds the same token.
 */
package com.tallavik.android.nabuutility.callbacks;

import com.tallavik.synapsesdk.ISocialNetwork;

public final class FacebookSocialNetwork implements ISocialNetwork {
    private String accessToken;

    public FacebookSocialNetwork(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String BuidXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<provider>Facebook</provider>\n");
        sb.append("<access-token>" + accessToken + "</access-token>\n");
        return sb.toString();
    }

    public ISocialNetwork Clone() {
        return new FacebookSocialNetwork(accessToken);
    }
}
