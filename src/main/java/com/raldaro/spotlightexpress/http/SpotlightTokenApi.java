/*
 * Builds Retrofit calls to the authorization service's token endpoint, which issues Spotlight
 * Cloud tokens. exchangeCode trades a DIB access token for a new token pair, and refreshTokens
 * renews using the current pair. Both post the same form and leave their unused fields null. They
 * use HttpClientHolder.CLIENT rather than an AuthInterceptor client, since AuthInterceptor calls
 * getAccessToken, which would then call itself while renewing.
 */
package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.application.EnvironmentManager;
import com.raldaro.spotlightexpress.model.SpotlightCloudTokenModel;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class SpotlightTokenApi {

	private static String getBaseUrl() {
		switch (EnvironmentManager.getInstance().getEnvironment()) {
			case Development:
				return "https://authzp-dev.monitoring.example";
			case Test:
				return "https://authzp-test.monitoring.example";
			default:
				return "https://authzp.monitoring.example";
		}
	}

	private interface TokenService {
		/**
		 * Retrofit omits null form fields, so each grant sends only its own fields.
		 */
		@FormUrlEncoded
		@POST("/api/token")
		Call<SpotlightCloudTokenModel> postToken(
				@Field("dib_access_token") String dibAccessToken,
				@Field("sc_access_token") String spotlightCloudAccessToken,
				@Field("sc_refresh_token") String spotlightCloudRefreshToken,
				@Field("grant_type") String grantType);
	}

	public Call<SpotlightCloudTokenModel> exchangeCode(String dibAccessToken) {

		Retrofit.Builder builder = new Retrofit.Builder();
		builder.baseUrl(ServiceHosts.resolve(getBaseUrl()));
		builder.addConverterFactory(GsonConverterFactory.create());
		builder.client(HttpClientHolder.CLIENT);
		Retrofit retrofit = builder.build();

		TokenService api = retrofit.create(TokenService.class);
		return api.postToken(dibAccessToken, null, null, "authorization_code");
	}

	public Call<SpotlightCloudTokenModel> refreshTokens(String spotlightAccessToken, String spotlightRefreshToken) {
		Retrofit.Builder builder = new Retrofit.Builder();
		builder.baseUrl(ServiceHosts.resolve(getBaseUrl()));
		builder.addConverterFactory(GsonConverterFactory.create());
		builder.client(HttpClientHolder.CLIENT);
		Retrofit retrofit = builder.build();

		TokenService api = retrofit.create(TokenService.class);
		// Both the access token and the refresh token are sent with grant type refresh_token.
		return api.postToken(null, spotlightAccessToken, spotlightRefreshToken, "refresh_token");
	}
}
