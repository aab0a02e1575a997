/*
 * Stand-in for the WeChat open SDK's IWXAPI: the app's handle on WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
