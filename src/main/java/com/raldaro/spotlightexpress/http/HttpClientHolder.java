/*
 * Holds one shared OkHttp client, built once when the class loads, whose interceptor sets the
 * app's User-Agent on each outgoing request. It also has a helper that reads a response body into
 * a string.
 */
package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.util.UserAgentUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.IOException;

public class HttpClientHolder {
    public static final OkHttpClient CLIENT;

    static {

        // Every request made with this client carries the app's User-Agent
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // header() replaces any User-Agent the caller already set instead of adding a second
            // one.
            requestBuilder.header("User-Agent", UserAgentUtil.getUserAgent());
            return chain.proceed(requestBuilder.build());
        });

        CLIENT = clientBuilder.build();
    }

    /**
     * Returns null both for a null body and when reading fails, so callers cannot tell the two
     * apart. string() consumes the body, so it can be read only once per response.
     */
    public static String bodyToString(ResponseBody body) {
        if (body == null) {
            return null;
        }
        try {
            return body.string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
