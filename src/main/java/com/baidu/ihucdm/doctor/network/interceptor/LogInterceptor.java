/*
 * Sits in the OkHttp chain and only observes: the request is forwarded unchanged and the same
 * response object is returned.
 */
package com.baidu.ihucdm.doctor.network.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request (method, url, body) and its response (code, url, body).
 */
public class LogInterceptor implements Interceptor {
    public static final String TAG = "LogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // The body is copied into a separate buffer, so the request itself can still be sent;
            // a request without a body logs an empty string.
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        Log.i(TAG, "request: " + request.method() + " " + request.url() + " " + body);
        Response response = chain.proceed(request);
        // peekBody reads at most 1 MiB without consuming the response body, so the caller can
        // still read it in full; longer bodies are cut at that size in the log.
        Log.i(TAG, "response: " + response.code() + " " + request.url() + " " + response.peekBody(1024 * 1024).string());
        return response;
    }
}
