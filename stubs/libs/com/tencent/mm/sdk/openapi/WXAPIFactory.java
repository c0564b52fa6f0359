// Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), not served.
// A plain sign-in stand-in: the API it gives reads the sign-in answer a WeChat callback intent
// carries (its result code and, on success, the auth code, in the extras named below) and hands it
// to the handler as a SendAuth.Resp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    /** The callback intent's result code (a BaseResp.ErrCode). */
    public static final String EXTRA_ERR_CODE = "wechat_sign_in_err_code";
    /** The callback intent's auth code, present on success. */
    public static final String EXTRA_AUTH_CODE = "wechat_sign_in_auth_code";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // This stub ignores appId and checkSignature. The SDK checks the WeChat app's signature
        // when checkSignature is true.
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
