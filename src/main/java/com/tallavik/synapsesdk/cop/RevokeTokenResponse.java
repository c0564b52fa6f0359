/*
 * Holds the outcome of a token revocation as a success flag and an optional error text.
 */
package com.tallavik.synapsesdk.cop;

import android.text.TextUtils;

public class RevokeTokenResponse {
    private static final String TAG = RevokeTokenResponse.class.getSimpleName();
    private String m_Error;

    public String GetError() {
        return m_Error;
    }

    public void SetError(String error) {
        m_Error = error;
    }

    /**
     * Only a null or empty reply sets success. Any other text leaves the flag unchanged, false for
     * a new instance.
     */
    protected void Parse(String result) {
        if(TextUtils.isEmpty(result)) {
            isSuccess = true;
        }
    }

    private boolean isSuccess;
    public boolean IsSuccess() {
        return isSuccess;
    }

}
