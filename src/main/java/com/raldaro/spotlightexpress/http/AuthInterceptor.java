/*
 * An OkHttp interceptor that adds a bearer access token from AuthManager and the app's User-Agent
 * to every request before passing it down the chain.
 */
package com.raldaro.spotlightexpress.http;

import android.util.Log;

import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.util.UserAgentUtil;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class AuthInterceptor implements Interceptor {


    private final static String TAG = "com.raldaro.spotlightexpress.http.e";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        String accessToken = null;
        try {
            // This can block while the token is renewed over the network, because getAccessToken
            // is synchronized and renews inline. Interceptor.intercept may only throw IOException,
            // so a token failure is wrapped in one.
            accessToken = AuthManager.getInstance().getAccessToken();
        } catch (HttpRequestException e) {
            Log.e(TAG, "Failed to obtain Spotlight Cloud token. URL: " + e.getUrl() + " Status code: " + e.getErrorCode(), e);
            throw new IOException("Failed to obtain Spotlight Cloud token", e);
        }

        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // addHeader appends the Authorization header, while header replaces any User-Agent already
        // set.
        builder.addHeader("Authorization", "Bearer " + accessToken);
        builder.header("User-Agent", UserAgentUtil.getUserAgent());

        return chain.proceed(builder.build());
    }
}
