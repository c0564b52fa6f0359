/*
 * Wraps an access token as an ISocialNetwork. BuidXml emits a fixed Google+ provider element and a
 * token element, each ending in a newline. Clone returns a new wrapper that holds the same token.
 */
package com.tallavik.android.nabuutility.callbacks;

import com.tallavik.synapsesdk.ISocialNetwork;

public final class GooglePlusSocialNetwork implements ISocialNetwork {
    private String accessToken;

    public GooglePlusSocialNetwork(String accessToken) {
        this.accessToken = accessToken;
    }

    public String BuidXml() {
        StringBuilder sb = new StringBuilder();
        sb. append("<provider>Google+</provider>\n");
        sb.append("<access-token>" + accessToken + "</access-token>\n");
        return sb.toString();
    }

    public ISocialNetwork Clone() {
        return new GooglePlusSocialNetwork(accessToken);
    }
}
