/*
 * Creates an OnboardingApi implementation on a new OkHttp client that runs AuthInterceptor on each
 * call. Gson handles JSON, and the base URL is chosen by environment and passed through
 * ServiceHosts.resolve.
 */
package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.application.EnvironmentManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OnboardingApiFactory {

    /**
     * Each call builds a new client and Retrofit instance instead of using
     * HttpClientHolder.CLIENT, so these requests skip that client's User-Agent interceptor.
     */
    public static OnboardingApi create() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // interceptors() returns the builder's mutable list, so adding to it has the same effect
        // as addInterceptor.
        clientBuilder.interceptors().add(new AuthInterceptor());

        Retrofit.Builder retroBuilder = new Retrofit.Builder();
        retroBuilder.baseUrl(ServiceHosts.resolve(baseUrl()));
        retroBuilder.addConverterFactory(GsonConverterFactory.create());
        retroBuilder.client(clientBuilder.build());
        return retroBuilder.build().create(OnboardingApi.class);
    }

    /**
     * The API paths start with '/', so Retrofit resolves them against the host root.
     */
    private static String baseUrl() {
        switch (EnvironmentManager.getInstance().getEnvironment()) {
            case Development:
                return "https://onb-dev.dbmetrics.example";
            case Test:
                return "https://onb-test.dbmetrics.example";
            default:
                return "https://onb.dbmetrics.example";
        }
    }
}
