package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.model.OnboardingSetting;

import j.a0.a;
import j.a0.s;

public interface OnboardingApi {
    /**
     * Both methods share one path. Each {name} in it must match the string given to that
     * parameter's annotation.
     */
    @j.a0.f_2("/api/organizations/{organizationId}/settings/{setting}")
    j.d_2<OnboardingSetting> getSetting(@s("setting") String setting,
                                        @s("organizationId") String organizationId);

    @j.a0.o("/api/organizations/{organizationId}/settings/{setting}")
    j.d_2<Void> updateSetting(@s("setting") String setting,
                              @s("organizationId") String organizationId,
                              @a OnboardingSetting settings);
}
