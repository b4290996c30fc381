/*
 * Stand-in for the WeChat SDK's media object type.
 */
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
