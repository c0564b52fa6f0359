// Stand-in for the old WeChat SDK's request base class (com.tencent.mm.sdk.modelbase.BaseReq), not
// served.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;
}
