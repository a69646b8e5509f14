package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.util.UserAgentUtil;

import g.a0;
import g.d0;
import g.g0;

import java.io.IOException;

public class HttpClientHolder {
    /**
     * Built once when the class loads and shared by every caller.
     */
    public static final a0 CLIENT;

    static {

        // Every request made with this client carries the app's User-Agent
        a0.a clientBuilder = new a0.a();
        clientBuilder.a(chain -> {
            d0.a requestBuilder = chain.a().h();
            requestBuilder.c("User-Agent", UserAgentUtil.getUserAgent());
            return chain.c(requestBuilder.b());
        });

        CLIENT = clientBuilder.b();
    }

    /**
     * Returns null both for a null body and when reading fails, so callers cannot tell the two
     * apart.
     */
    public static String bodyToString(g0 body) {
        if (body == null) {
            return null;
        }
        try {
            return body.R();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
