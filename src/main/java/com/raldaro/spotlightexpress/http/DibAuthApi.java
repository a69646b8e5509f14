/*
 * Talks to the identity provider's OpenID Connect endpoints. buildAuthUrl makes the browser
 * sign-in URL with a PKCE challenge, exchangeCodeForDibToken trades the returned code for a DIB
 * token, and refreshDibToken renews that token from a refresh token. Both token calls post the
 * same DibService form and fill only the fields their grant type uses.
 */
package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.application.EnvironmentManager;
import com.raldaro.spotlightexpress.model.DibTokenModel;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.UUID;

public class DibAuthApi {

	private interface DibService {
		/**
		 * Retrofit omits form fields whose value is null, so each call sends only the fields it
		 * sets.
		 */
		@FormUrlEncoded
		@POST("/auth/realms/main/protocol/openid-connect/token")
		Call<DibTokenModel> postToken(
				@Field("client_id") String client_id,
				@Field("grant_type") String grant_type,
				@Field("code") String code,
				@Field("redirect_uri") String redirect_uri,
				@Field("code_verifier") String code_verifier,
				@Field("refresh_token") String refresh_token,
				@Field("scope") String scope
		);
	}

	private static String getAuthHost() {
		// Production uses the id host, and every other environment uses id-qa.
		return (EnvironmentManager.getInstance().isProduction() ? "https://id" : "https://id-qa") + ".identity.example";
	}

	private static String getAppUrl() {
		String base = "https://";
		switch (EnvironmentManager.getInstance().getEnvironment()) {
			case Test:
				base += "testapp";
				break;
			case Development:
				base += "devapp";
				break;
			default:
				base += "app";
				break;
		}
		return base + ".cloudapp.example/onboarding/signin/mobile";
	}

	public static String buildAuthUrl(String challenge, UUID authHandle) {
		// After formatting, %% becomes %, so the scope reads openid%20offline_access. The
		// placeholders take, in order, the host suffix, the redirect URI, the state (authHandle),
		// a fresh random nonce and the code challenge.
		String authUrl = "https://id%s.identity.example/auth/realms/main/protocol/openid-connect/auth?" +
				"client_id=YOUR_CLIENT_ID&redirect_uri=%s&response_mode=fragment&" +
				"response_type=code&scope=openid%%20offline_access&state=%s&nonce=%s&" +
				"product_image=https://app.cloudapp.example/images/sign-in-up-left-panel-v2.svg&" +
				"code_challenge=%s&code_challenge_method=S256";

		return ServiceHosts.resolve(String.format(authUrl,
				EnvironmentManager.getInstance().isProduction() ? "" : "-qa",
				getAppUrl(),
				authHandle.toString(),
				UUID.randomUUID().toString(),
				challenge));
	}

	public Call<DibTokenModel> exchangeCodeForDibToken(String code, String challenge) {

		Retrofit.Builder builder = new Retrofit.Builder();
		builder.baseUrl(ServiceHosts.resolve(getAuthHost()));
		builder.addConverterFactory(GsonConverterFactory.create());
		builder.client(HttpClientHolder.CLIENT);
		Retrofit retrofit = builder.build();

		DibService api = retrofit.create(DibService.class);
		// The challenge argument is sent as code_verifier.
		return api.postToken("YOUR_CLIENT_ID", "authorization_code", code,
				getAppUrl(), challenge, null, null);
	}

	public Call<DibTokenModel> refreshDibToken(String refreshToken) {

		Retrofit.Builder builder = new Retrofit.Builder();
		builder.baseUrl(ServiceHosts.resolve(getAuthHost()));
		builder.addConverterFactory(GsonConverterFactory.create());
		builder.client(HttpClientHolder.CLIENT);
		Retrofit retrofit = builder.build();

		DibService api = retrofit.create(DibService.class);
		// Grant type refresh_token with scope openid; code, redirect_uri and code_verifier stay
		// null and are left out.
		return api.postToken("YOUR_CLIENT_ID", "refresh_token", null, null,
				null, refreshToken, "openid");
	}
}
