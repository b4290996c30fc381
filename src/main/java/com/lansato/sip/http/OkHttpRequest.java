/*
 * Collects an HTTP method code, URL and JSON payload, then turns them into an OkHttp Request. The
 * constructors store and log the values, and the caller then picks a getRequest variant that
 * matches the payload it supplied, since getRequest and getRequestDel read jsonObject while
 * getRequest1 reads jsonArray. For DELETE the JSON travels in a request header rather than in a
 * body.
 */
package com.lansato.sip.http;

import android.util.Log;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class OkHttpRequest {
    private static final String TAG = "OkHttpRequest";
    /**
     * Method codes accepted by the constructors and turned into verb strings by httpMethod.
     */
    public static final int GET = 0x000;
    public static final int POST = 0x001;
    public static final int PUT = 0x002;
    public static final int DELETE = 0x003;
    public static final int HEAD = 0x004;
    public static final int OPTIONS = 0x005;
    public static final int TRACE = 0x006;
    public static final int PATCH = 0x007;
    private JSONObject jsonObject;
    private String url;
    private int method;
    private JSONArray jsonArray;
    /**
     * Header name used by getRequestDel; only the four-argument constructor sets it.
     */
    public String head;

    public OkHttpRequest(int method, String url, JSONObject jsonObject) {
        this.method = method;
        this.url = url;
        this.jsonObject = jsonObject;
        Log.e(TAG, "OkHttpRequest 请求方式 " + httpMethod(method));
        Log.e(TAG, "OkHttpRequest 请求地址 " + url);
        // jsonObject must be non-null here because its toString is called for logging.
        Log.e(TAG, "OkHttpRequest 请求json " + jsonObject.toString());
    }

    public OkHttpRequest(int method, String url, JSONObject jsonObject, String head) {
        this.method = method;
        this.url = url;
        this.jsonObject = jsonObject;
        this.head = head;
        Log.e(TAG, "OkHttpRequest 请求方式 " + httpMethod(method));
        Log.e(TAG, "OkHttpRequest 请求地址 " + url);
        Log.e(TAG, "OkHttpRequest 请求json " + jsonObject.toString());
        Log.e(TAG, "OkHttpRequest 请求head " + head);
    }

    public OkHttpRequest(int method, String url, JSONArray jsonArray) {
        this.method = method;
        this.url = url;
        this.jsonArray = jsonArray;
        Log.e(TAG, "OkHttpRequest 请求方式 " + httpMethod(method));
        Log.e(TAG, "OkHttpRequest 请求地址 " + url);
        Log.e(TAG, "OkHttpRequest 请求json " + jsonArray.toString());
    }


    public Request getRequest() {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // DELETE sends no body; the JSON text goes into a header named delete instead.
        if (method == DELETE)
            builder.header("delete", jsonObject.toString()).delete();
        else {
            // Every other code, including GET, gets a body built from jsonObject.
            RequestBody body = new OkHttpRequestBody(jsonObject).getBody();
            builder.method(httpMethod(method), body);
        }

        return builder.build();
    }

    public Request getRequest1() {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        if (method == DELETE){
            builder.header("delete", jsonArray.toString()).delete();
        }else {
            RequestBody body = new OkHttpRequestBody1(jsonArray).getBody();
            builder.method(httpMethod(method), body);
        }
        return builder.build();
    }

    /**
     * Always issues DELETE whatever the method code, with the JSON in a header named by head, so
     * head must have been set.
     */
    public Request getRequestDel() {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header(head, jsonObject.toString()).delete();
        return builder.build();
    }

    /**
     * Maps a method code to its verb; unknown codes fall back to GET, so for example 9 gives
     * "GET".
     */
    protected String httpMethod(int method) {
        String mMethod = "GET";
        switch (method) {
            case GET:
                mMethod = "GET";
                break;
            case POST:
                mMethod = "POST";
                break;
            case PUT:
                mMethod = "PUT";
                break;
            case DELETE:
                mMethod = "DELETE";
                break;
            case HEAD:
                mMethod = "HEAD";
                break;
            case OPTIONS:
                mMethod = "OPTIONS";
                break;
            case TRACE:
                mMethod = "TRACE";
                break;
            case PATCH:
                mMethod = "PATCH";
                break;
            default:
                mMethod = "GET";
                break;
        }
        return mMethod;
    }

}
