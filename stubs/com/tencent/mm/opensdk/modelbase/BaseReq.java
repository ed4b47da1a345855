package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's BaseReq (the SDK is served by no registry): the common
 * type of the requests the app hands to IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
