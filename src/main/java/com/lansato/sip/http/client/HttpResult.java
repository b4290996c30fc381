/*
 * Carries the outcome of one API call: the status code and an optional parsed body.
 */
package com.lansato.sip.http.client;

/**
 * HTTP请求的结果信息
 */
public class HttpResult {
    private Object content;
    /**
     * Stays 0 until set, so isOK is false for a result that was never given a code.
     */
    private int httpStatusCode;//HTTP Status Code

    public boolean isOK() {
        return httpStatusCode == 200 ? true : false;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
