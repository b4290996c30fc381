/*
 * Contract for turning an OkHttp Response into a typed result T.
 */
package com.lansato.sip.http;

import okhttp3.Response;

public interface Parser<T> {
    public T parse(Response response);
}
