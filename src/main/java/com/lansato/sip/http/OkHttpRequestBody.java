/*
 * Serializes the object again on each getBody call, so changes made to it later show up in bodies
 * built afterwards.
 */
package com.lansato.sip.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * A JSON object as a UTF-8 request body.
 */
public class OkHttpRequestBody {
    /**
     * Package-private so that OkHttpRequestBody1 uses the same media type.
     */
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final JSONObject jsonObject;

    public OkHttpRequestBody(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public RequestBody getBody() {
        return RequestBody.create(JSON, jsonObject.toString());
    }
}
