/*
 * Retrofit interface for reading and writing one named setting of an organization.
 * OnboardingApiFactory builds its implementation.
 */
package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.model.OnboardingSetting;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface OnboardingApi {
    /**
     * Path values bind by name, so the parameter order need not match the path.
     */
    @GET("/api/organizations/{organizationId}/settings/{setting}")
    Call<OnboardingSetting> getSetting(@Path("setting") String setting,
                                        @Path("organizationId") String organizationId);

    /**
     * The Gson converter serializes settings as the JSON body, and the Void result discards any
     * response body.
     */
    @POST("/api/organizations/{organizationId}/settings/{setting}")
    Call<Void> updateSetting(@Path("setting") String setting,
                              @Path("organizationId") String organizationId,
                              @Body OnboardingSetting settings);
}
