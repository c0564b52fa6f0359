// Stand-in for the old WeChat SDK's sign-in messages (com.tencent.mm.sdk.modelmsg.SendAuth), not
// served: the response that carries the authorization code.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /**
     * The SDK's Resp also carries state.
     */
    public static class Resp extends BaseResp {
        public String code;
    }
}
