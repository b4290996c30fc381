package com.lansato.sip.http;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the response body as a JSON object; null when the body cannot be read or is not one.
 */
public class StringParser implements Parser<JSONObject> {
    @Override
    public JSONObject parse(Response response) {
        try {
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
