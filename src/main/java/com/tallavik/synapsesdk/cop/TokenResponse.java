/*
 * Wraps the outcome of a token call. Parse builds a Token from a non-empty JSON body and marks
 * success, while SetError lets the request record failure text.
 */
package com.tallavik.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.synapsesdk.Logger;

import org.json.JSONException;

public class TokenResponse {
    private boolean isSuccess;
    private static final String TAG = TokenResponse.class.getSimpleName();
    private Token m_token;
    private String m_Error;

    public Token GetToken(){
        return m_token;
    }

    public String GetError(){
        return m_Error;
    }

    public void SetError(String errMessage) {
        this.m_Error = errMessage;
    }

    protected  void Parse(String jsonString) throws JSONException {
        // Success means only that the body was non-empty and a JSON object, so {} counts as
        // success with an empty access token. Null or "" logs an error and leaves the flag false
        // and the token null.
        if(!TextUtils.isEmpty(jsonString)){
            m_token = new Token(jsonString);
            isSuccess = true;
        }else{
            Logger.e(TAG,"Token is null or empty");
        }
    }

    public boolean IsSuccess() {
        return isSuccess;
    }
}
