/*
 * Receives the WeChat SDK's callback after an authorization request. On each resume the current
 * intent goes to the WeChat API handle, which calls back onReq or onResp. A successful response
 * carries an authorization code that is handed to a WeChatLoginTask for the network login. Any
 * other outcome, or pressing back, shows a failure toast and returns to the login screen. The task
 * is kept in a field so that back can cancel it.
 */
package com.tallavik.android.nabuutilitylite.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutilitylite.ActivityLogin;
import com.tallavik.android.nabuutilitylite.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();
    private IWXAPI api;
    private WeChatLoginTask loginTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logLongError("WXEntry","on Create");
        setContentView(R.layout.a_fullscreen_progress);

        api = WXAPIFactory.createWXAPI(this, AppConstants.wechatAppId, true);

    }
	
    @Override
    protected void onResume() {
        super.onResume();
        // The intent is handled here rather than in onCreate so that an intent arriving through
        // onNewIntent is also processed, because onNewIntent runs before onResume.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would still return the first launch intent.
        setIntent(intent);
    }

    // implements IWXAPIEventHandler
    @Override
    public void onReq(BaseReq req) {
        String oauth = "WeChat OAuth req: " + req.openId + " " + req.transaction;
        Logger2.logLongError(TAG, oauth);
    }

    @Override
    public void onResp(BaseResp resp) {
        // The code stays empty unless errCode is ERR_OK, and an empty code leads to the failure
        // path below.
        String code = "";

        String oauth;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                oauth = "WeChat OAuth result: " + "Auth denied";
                break;
            case BaseResp.ErrCode.ERR_OK:
                // This cast assumes that every successful response here is a SendAuth.Resp.
                code = ((SendAuth.Resp) resp).code;
                oauth = "WeChat OAuth result: " + "Success";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                oauth = "WeChat OAuth result: " + "Cancel by User";
                break;
            default:
                oauth = "WeChat OAuth result: " + "Unknown Error";
                break;
        }
        Logger2.logLongError(TAG, oauth);
        // For example, a user cancel leaves the code as "", so the failure toast is shown and the
        // login screen opens.
        if (TextUtils.isEmpty(code)) {
            showLoginFailure();
        } else {
            loginTask = new WeChatLoginTask(WXEntryActivity.this);
            loginTask.execute(code);
        }
    }

    @Override
    public void onBackPressed() {
        // loginTask stays null until onResp starts one, so the check is needed before cancelling.
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        showLoginFailure();
        super.onBackPressed();
    }

    /**
     * CLEAR_TOP brings back an ActivityLogin already in the stack and removes the activities above
     * it. finish removes this screen.
     */
    final void showLoginFailure() {
        Toast.makeText(WXEntryActivity.this, getResources().getString(R.string.wechat_login_is_not_successful_), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(WXEntryActivity.this, ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
