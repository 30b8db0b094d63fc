// Stand-in for the WeChat OpenSDK's BaseResp (billing): WeChat's answer to a request; errCode 0 is success, -2 user cancel.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();
}
