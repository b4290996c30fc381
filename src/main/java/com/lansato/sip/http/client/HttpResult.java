package com.lansato.sip.http.client;

/**
 * HTTP请求的结果信息
 */
public class HttpResult {
    private Object content;
    private int HttpStatusCode;//HTTP Status Code

    public boolean isOK() {
        return HttpStatusCode == 200 ? true : false;
    }

    public int getHttpStatusCode() {
        return HttpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.HttpStatusCode = httpStatusCode;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
