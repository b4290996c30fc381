package com.lansato.sip.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Parses the answer with its Parser and calls onResponse(T) on the main thread; a failed call,
 * a status outside 2xx or a body the parser rejects (null) go to onFailure(IOException), also on
 * the main thread.
 */
public class WRTCallback<T> implements Callback {
    private static final String TAG = "WRTCallback";
    private final Parser<T> parser;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WRTCallback(Parser<T> parser) {
        this.parser = parser;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliverFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        final T result;
        try {
            if (!response.isSuccessful()) {
                deliverFailure(new IOException("HTTP " + response.code()));
                return;
            }
            result = parser.parse(response);
        } finally {
            response.close();
        }
        if (result == null) {
            deliverFailure(new IOException("unreadable response body"));
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        });
    }

    private void deliverFailure(final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    public void onResponse(T result) {
    }

    public void onFailure(IOException e) {
        Log.e(TAG, "request failed: " + e);
    }
}
