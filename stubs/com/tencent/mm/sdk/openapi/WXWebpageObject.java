/*
 * Stand-in for the WeChat SDK's web page object.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements IMediaObject {
	public String webpageUrl;
}
