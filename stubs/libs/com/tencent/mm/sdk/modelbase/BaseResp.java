// Stand-in for the old WeChat SDK's response base class (com.tencent.mm.sdk.modelbase.BaseResp)
// and its result codes, not served.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
