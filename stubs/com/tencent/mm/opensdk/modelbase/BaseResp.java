package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's BaseResp (the SDK is served by no registry): the common
 * type of the answers WeChat returns, with the error code (0 ok, -2 cancelled, -4 denied) and
 * the kind of request answered.
 */
public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
