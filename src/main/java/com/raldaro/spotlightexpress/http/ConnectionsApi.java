/*
 * Builds a Retrofit call that lists an organization's connections from the metadata service, with
 * AuthInterceptor adding the bearer token when the call is sent. The call is returned unexecuted,
 * so the caller chooses whether to execute or enqueue it.
 */
package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.application.EnvironmentManager;
import com.raldaro.spotlightexpress.model.ConnectionModel;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

public class ConnectionsApi {

	private static String getBaseUrl() {
		switch (EnvironmentManager.getInstance().getEnvironment()) {
			case Development:
				return "https://dsmetadata-dev.monitoring.example";
			case Test:
				return "https://dsmetadata-test.monitoring.example";
			default:
				return "https://dsmetadata.monitoring.example";
		}
	}

	/**
	 * Retrofit leaves out a query parameter whose value is null, so a null sinceTimestamp sends
	 * the request without ts.
	 */
	private interface ConnectionsService {
		@GET("/api/organizations/{organizationId}/connections")
		Call<List<ConnectionModel>>
		listConnections(@Path("organizationId") String organizationId, @Query("ts") Long sinceTimestamp);
	}

	public Call<List<ConnectionModel>> getConnections(String organizationId, Long sinceTimestamp) {
		// A new client and Retrofit instance are built on every call; this one carries
		// AuthInterceptor, unlike the token APIs, which use HttpClientHolder.CLIENT.
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		clientBuilder.interceptors().add(new AuthInterceptor());

		Retrofit.Builder builder = new Retrofit.Builder();
		builder.baseUrl(ServiceHosts.resolve(getBaseUrl()));
		builder.addConverterFactory(GsonConverterFactory.create());
		builder.client(clientBuilder.build());
		Retrofit retrofit = builder.build();

		ConnectionsService api = retrofit.create(ConnectionsService.class);
		return api.listConnections(organizationId, sinceTimestamp);
	}
}
