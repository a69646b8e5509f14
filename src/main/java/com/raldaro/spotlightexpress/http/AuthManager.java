/*
 * Holds the Spotlight Cloud access and refresh tokens in one process-wide instance and derives the
 * organization id, user id and feature permissions from the access token's compressed zdata claim.
 * getAccessToken renews synchronously: it either fetches a DIB token with the current user's
 * stored refresh token and exchanges it through SpotlightTokenApi, or refreshes with the stored
 * token pair. requestTokens does the same exchange asynchronously from a DIB token the caller
 * already holds. Token writes go through the synchronized storeTokens and clearTokens, and every
 * permission or id query decodes whatever access token is stored at that moment.
 */
package com.raldaro.spotlightexpress.http;

import android.util.Base64;
import android.util.Log;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.JWT;
import com.google.gson.Gson;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.DibTokenModel;
import com.raldaro.spotlightexpress.model.SpotlightAuthorizationModel;
import com.raldaro.spotlightexpress.model.SpotlightCloudTokenModel;
import com.raldaro.spotlightexpress.model.UserInfo;
import com.raldaro.spotlightexpress.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class AuthManager {
    /**
     * Created eagerly, so every caller shares the same token state for the life of the process.
     */
    private static AuthManager instance = new AuthManager();

    private String accessToken;
    private String refreshToken;

    /**
     * Epoch-millisecond deadlines set by storeTokens; both start at zero, so before the first
     * store any refresh token counts as expired.
     */
    private long accessExpiresAt;
    private long refreshExpiresAt;

    public static AuthManager getInstance() {
        return instance;
    }

    private String fetchDibToken() throws HttpRequestException {
        // Uses the refresh token saved on the current user to get a new DIB access token
        // synchronously; a network failure is reported with code 0 and an HTTP failure with the
        // returned status and error body.
        UserInfo userInfo = AccountModel.getInstance().getCurrentUser();
        DibAuthApi service = new DibAuthApi();
        Call<DibTokenModel> getDibAccessToken = service.refreshDibToken(userInfo.getRefreshToken());
        Response<DibTokenModel> response;
        try {
            response = getDibAccessToken.execute();
        } catch (IOException e) {
            throw new HttpRequestException(getDibAccessToken.request().url().toString(), 0,
                    "Call to DIB service failed. " + e.getMessage(), e);
        }

        if (!response.isSuccessful()) {
            throw new HttpRequestException(getDibAccessToken.request().url().toString(), response.code(), "DIB service returned status code " + response.code() + ". " + HttpClientHolder.bodyToString(response.errorBody()), null);
        }

        DibTokenModel dibToken = response.body();

        return dibToken.access_token;
    }

    /**
     * The claim is decoded again on every call rather than cached, so the result always matches
     * the token stored now; it returns null when there is no token or no usable claim.
     */
    private SpotlightAuthorizationModel getAuthorization() {
        if (StringUtils.isEmpty(accessToken)) {
            return null;
        }

        String zdata = decodeZData(accessToken);
        if (StringUtils.isEmpty(zdata)) {
            return null;
        }

        return new Gson().fromJson(zdata, SpotlightAuthorizationModel.class);
    }

    private boolean hasPermission(String feature) {
        SpotlightAuthorizationModel authorization = getAuthorization();
        return authorization != null && authorization.hasFeature(feature);
    }

    private synchronized void storeTokens(SpotlightCloudTokenModel tokenModel) {
        accessToken = tokenModel.sc_access_token;
        refreshToken = tokenModel.sc_refresh_token;

        long now = System.currentTimeMillis();
        // The access token is renewed after half of its lifetime.
        accessExpiresAt = now + tokenModel.expires_in_sec * 1000 / 2;
        refreshExpiresAt = now + tokenModel.refresh_expires_in_sec * 1000;
    }

    /**
     * Only the tokens are nulled; the next getAccessToken then finds no refresh token and takes
     * the DIB exchange path.
     */
    public synchronized void clearTokens() {
        accessToken = null;
        refreshToken = null;
    }

    public String getOrganizationId() {
        SpotlightAuthorizationModel authorization = getAuthorization();
        return authorization != null ? authorization.context.org_id : null;
    }

    public String getUserId() {
        SpotlightAuthorizationModel authorization = getAuthorization();
        return authorization != null ? authorization.context.user_id : null;
    }

    public boolean canAccessAlarmInfo() {
        return hasPermission("AS-AI");
    }

    public boolean canAccessWebAlarms() {
        return hasPermission("WB-AAH");
    }

    public boolean canAccessDiagnostics() {
        // Diagnostics require WB-ADCC and neither WB-ADS nor WB-ADB; each check decodes the token
        // again.
        return hasPermission("WB-ADCC")
                && !hasPermission("WB-ADS")
                && !hasPermission("WB-ADB");
    }

    public boolean canAccessSamples() {
        return hasPermission("WB-SMPL");
    }

    /**
     * Blocking. It returns the cached token before its half-life mark. Otherwise it does a full
     * exchange through a new DIB token if the refresh token is missing or expired, or refreshes if
     * not. One caller renews at a time; the others then get the token it stored.
     */
    public synchronized String getAccessToken() throws HttpRequestException {
        if (!StringUtils.isEmpty(accessToken) && System.currentTimeMillis() < accessExpiresAt) {
            return accessToken;
        }

        SpotlightTokenApi service = new SpotlightTokenApi();

        // This branch is also taken on first use, when refreshExpiresAt is still zero.
        if (StringUtils.isEmpty(refreshToken) || System.currentTimeMillis() >= refreshExpiresAt) {
            // No usable refresh token: exchange a fresh DIB token for new tokens.
            Call<SpotlightCloudTokenModel> getSpotlightTokens = service.exchangeCode(fetchDibToken());
            Response<SpotlightCloudTokenModel> response;
            try {
                response = getSpotlightTokens.execute();
            } catch (IOException e) {
                throw new HttpRequestException(getSpotlightTokens.request().url().toString(), 0, "Call to AZP service failed. " + e.getMessage(), e);
            }

            if (!response.isSuccessful()) {
                throw new HttpRequestException(getSpotlightTokens.request().url().toString(), response.code(), "AZP service returned status code " + response.code() + ". " + HttpClientHolder.bodyToString(response.errorBody()), null);
            }

            SpotlightCloudTokenModel spotlightTokens = response.body();
            storeTokens(spotlightTokens);
            return accessToken;
        }
        Call<SpotlightCloudTokenModel> refreshSpotlightTokens = service.refreshTokens(accessToken, refreshToken);
        Response<SpotlightCloudTokenModel> response;
        try {
            response = refreshSpotlightTokens.execute();
        } catch (IOException e) {
            throw new HttpRequestException(refreshSpotlightTokens.request().url().toString(), 0, "Call to AZP service failed. " + e.getMessage(), e);
        }

        if (!response.isSuccessful()) {
            // A 401 means the refresh token was rejected. Clearing it and calling again sends the
            // retry down the DIB exchange path, because accessExpiresAt has already passed. Java
            // locks are reentrant, so the nested synchronized call does not block on itself.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                refreshToken = null;
                return getAccessToken();
            } else {
                throw new HttpRequestException(refreshSpotlightTokens.request().url().toString(), response.code(), "AZP service returned status code " + response.code() + ". " + HttpClientHolder.bodyToString(response.errorBody()), null);
            }
        }

        SpotlightCloudTokenModel spotlightTokens = response.body();
        storeTokens(spotlightTokens);
        return accessToken;
    }

    public interface TokenCallback {
        void onTokenReady();
    }

    /**
     * The tokens are stored before the callback runs. On a network error or a non-success status
     * the failure is only logged, and the callback is not invoked.
     */
    public void requestTokens(String dibAccessToken, final TokenCallback callback) {
        SpotlightTokenApi service = new SpotlightTokenApi();

        service.exchangeCode(dibAccessToken).enqueue(new Callback<SpotlightCloudTokenModel>() {
            @Override
            public void onFailure(Call<SpotlightCloudTokenModel> call, Throwable t) {
                Log.e("Auth", "Call to AZP service failed. " + t.toString());
                t.printStackTrace();

            }

            @Override
            public void onResponse(Call<SpotlightCloudTokenModel> call, Response<SpotlightCloudTokenModel> response) {
                if (!response.isSuccessful()) {
                    Log.e("Auth", "Call to AZP service failed with " + response.code() + ". " + HttpClientHolder.bodyToString(response.errorBody()));
                    return;
                }

                SpotlightCloudTokenModel spotlightTokens = response.body();
                storeTokens(spotlightTokens);
                callback.onTokenReady();
            }
        });
    }

    /**
     * Base64-decodes the zdata claim and inflates it with zlib into a UTF-8 JSON string; a single
     * inflate call fills at most the 20 KB buffer.
     */
    private static String decodeZData(String accessToken) {
        JWT jwt = new JWT(accessToken);
        Claim claim = jwt.getClaim("zdata");
        if (claim == null) {
            return null;
        }

        // Claim has a compact zlib-compressed JSON.
        byte[] compressed = Base64.decode(claim.asString(), Base64.NO_WRAP);

        Inflater decompressor = new Inflater();
        decompressor.setInput(compressed);
        byte[] data = new byte[20 * 1024];
        try {
            int len = decompressor.inflate(data);
            // len is the number of bytes actually inflated, so only that prefix of the buffer
            // becomes the string.
            return new String(data, 0, len, "UTF-8");
        } catch (DataFormatException e) {
            e.printStackTrace();
            Log.e("Auth", "Failed to decompress zdata from Spotlight Cloud JWT");
            return null;
        } catch (UnsupportedEncodingException e) {
            Log.e("Auth", "Failed to convert decompressed zdata to UTF-8 string.");
            e.printStackTrace();
            return null;
        }
    }
}
