package com.lansato.sip.http;

import okhttp3.RequestBody;

import org.json.JSONArray;

/**
 * A JSON array as a UTF-8 request body.
 */
public class OkHttpRequestBody1 {
    private final JSONArray jsonArray;

    public OkHttpRequestBody1(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public RequestBody getBody() {
        return RequestBody.create(OkHttpRequestBody.JSON, jsonArray.toString());
    }
}
