package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.application.EnvironmentManager;

import g.a0;

import j.u;
import j.z.a.a;

public class OnboardingApiFactory {

    /**
     * Each call builds a new client and API object, with the base URL chosen from the environment
     * current at that moment.
     */
    public static OnboardingApi create() {
        a0.a builder = new a0.a();
        a0.a clientBuilder = builder;
        clientBuilder.E().add(new AuthInterceptor());

        u.b retroBuilder = new u.b();
        retroBuilder.b(baseUrl());
        retroBuilder.a(a.f());
        retroBuilder.f(clientBuilder.b());
        return retroBuilder.d().b(OnboardingApi.class);
    }

    /**
     * Any environment other than Development or Test selects production.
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
