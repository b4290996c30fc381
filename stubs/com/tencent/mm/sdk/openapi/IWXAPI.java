/*
 * Stand-in for the WeChat SDK's API interface (the SDK is not served by any registry).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
