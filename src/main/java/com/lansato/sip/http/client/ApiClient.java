/*
 * Static wrappers that send params to one path on URL_API_HOST through HttpHelper and convert the
 * returned JSON into an HttpResult. Each method reads the status field and, on 200, parses the
 * body object into a response bean stored as content. Any other status is copied into the result
 * with no content. A JSONException is printed and the result is returned as built so far.
 */
package com.lansato.sip.http.client;

import android.util.Log;

import com.lansato.sip.http.URLs;
import com.lansato.sip.json.RegisterReponseJson;
import com.lansato.sip.json.VerificationReponseJson;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * 获取版本号与验证码信息,返回请求结果
     */
    public static HttpResult getVerification(JSONObject params) {
        JSONObject resultJson = HttpHelper.httpPost(URLs.URL_API_HOST, URLs.URI_APP_VER, params);
        // resultJson is dereferenced here for logging before any parsing, so it must be non-null.
        Log.e("", resultJson.toString());
        HttpResult result = new HttpResult();
        try {
            // getInt throws JSONException if status is missing or not numeric; the result then
            // keeps its default code 0, so isOK is false.
            if (resultJson.getInt("status") == 200) {
                result.setHttpStatusCode(200);
                JSONObject bodyJson = resultJson.getJSONObject("body");//获取body数据
                VerificationReponseJson verification = VerificationReponseJson.parse(bodyJson);//有body数据的信息转换为多个字段
                // Content is set only when parsing yields an object, so a 200 whose body parses to
                // null gives isOK true but null content.
                if (verification != null)
                    result.setContent(verification);
            } else {
                // Non-200 codes, for example 404, are stored as they are and content stays null.
                result.setHttpStatusCode(resultJson.getInt("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 注册,返回注册结果
     */
    public static HttpResult Register(JSONObject params) {
        // Same flow as getVerification but sent with PUT and parsed as a registration response.
        JSONObject resultJson = HttpHelper.httpPut(URLs.URL_API_HOST, URLs.URI_USER, params);
        Log.e("", resultJson.toString());
        HttpResult result = new HttpResult();
        try {
            if (resultJson.getInt("status") == 200) {
                result.setHttpStatusCode(200);
                JSONObject signUpAccessJson = resultJson.getJSONObject("body");//获取body数据
                RegisterReponseJson registration = RegisterReponseJson.parse(signUpAccessJson);//有body数据的信息转换为多个字段
                if (registration != null)
                    result.setContent(registration);
            } else {
                result.setHttpStatusCode(resultJson.getInt("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 注册感应式密码,返回注册结果
     */
    public static HttpResult Register2(JSONObject params, String cookie) {
        // Same flow, sent as POST with the given cookie; the body goes through the registration
        // parser.
        JSONObject resultJson = HttpHelper.httpPostWithCookie(URLs.URL_API_HOST, URLs.URI_USER_EMAIL, cookie, params);
        Log.e("", resultJson.toString());
        HttpResult result = new HttpResult();
        try {
            if (resultJson.getInt("status") == 200) {
                result.setHttpStatusCode(200);
                JSONObject signUpAccessJson = resultJson.getJSONObject("body");//获取body数据
                RegisterReponseJson registration = RegisterReponseJson.parse(signUpAccessJson);//有body数据的信息转换为多个字段
                if (registration != null)
                    result.setContent(registration);
            } else {
                result.setHttpStatusCode(resultJson.getInt("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取感应密码
     */
    public static HttpResult retrievePassword2(JSONObject params, String cookie) {
        // PUT with the given cookie; unlike the others this response is not logged, and the body
        // also goes through the registration parser.
        JSONObject resultJson = HttpHelper.httpPutWithCookie(URLs.URL_API_HOST, URLs.URI_APP_EMAIL, cookie, params);
        HttpResult result = new HttpResult();
        try {
            if (resultJson.getInt("status") == 200) {
                result.setHttpStatusCode(200);
                JSONObject signUpAccessJson = resultJson.getJSONObject("body");//获取body数据
                RegisterReponseJson registration = RegisterReponseJson.parse(signUpAccessJson);//有body数据的信息转换为多个字段
                if (registration != null)
                    result.setContent(registration);
            } else {
                result.setHttpStatusCode(resultJson.getInt("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
