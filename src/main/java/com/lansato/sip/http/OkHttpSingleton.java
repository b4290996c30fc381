/*
 * The holder and its client are both created lazily inside synchronized methods. Concurrent first
 * calls therefore still yield one holder and one client, built with OkHttpClient's defaults.
 */
package com.lansato.sip.http;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient of the app, built on first use.
 */
public class OkHttpSingleton {
    private static OkHttpSingleton okHttpSingleton;
    private OkHttpClient client;

    private OkHttpSingleton() {
    }

    public static synchronized OkHttpSingleton getOkHttpSingleton() {
        if (okHttpSingleton == null) {
            okHttpSingleton = new OkHttpSingleton();
        }
        return okHttpSingleton;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
