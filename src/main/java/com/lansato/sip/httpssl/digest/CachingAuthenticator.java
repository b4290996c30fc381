package com.lansato.sip.httpssl.digest;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;

/**
 * 一种 HTTP 摘要身份验证器，它维护服务器提供的信任数据，并可使用该信任数据对每个新请求进行身份验证。
 */
public interface CachingAuthenticator extends Authenticator {
	/**
	 * 将原始请求封装到预先验证的请求中。如果未收到服务器的 WWW-Authenticate 响应标头，便不会进行任何修改。
	 */
    public Request authenticateWithState(Request origReq) throws IOException;
}
