/*
 * Completes an OAuth sign-in. signIn exchanges an authorization code and verifier for a token
 * through Retrofit's asynchronous enqueue, then passes the access token to AuthManager; only in
 * AuthManager's callback does onTokenReceived record the user. onTokenReceived builds the user
 * from the token's email and AuthManager's ids and makes it the current, logged-in user. It then
 * refreshes subscriptions, saves the account list and current name, notifies the listener with
 * "OK" and starts push registration. The flags tokenReceived, requestingToken and cancelled track
 * progress. Setting cancelled stops successful responses from being processed, but onFailure still
 * reports to the listener.
 */
package com.raldaro.spotlightexpress.activity.model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.http.AuthManager;
import com.raldaro.spotlightexpress.http.DibAuthApi;
import com.raldaro.spotlightexpress.http.HttpClientHolder;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.http.utils.JsonParser;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.DibTokenModel;
import com.raldaro.spotlightexpress.model.SubscriptionsModel;
import com.raldaro.spotlightexpress.model.UserInfo;
import com.raldaro.spotlightexpress.service.RegistrationIntentService;
import com.raldaro.spotlightexpress.util.FileStorage;
import com.raldaro.spotlightexpress.util.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This model handles the OAuth code response from DIB.
 */

public class DibSignInModel {
    /**
     * Receives update on success and updateException on failure. The failure paths call it without
     * a null check, so it must be non-null whenever signIn is used.
     */
    private IUpdateListerner listener;
    private boolean tokenReceived = false;
    private boolean requestingToken = false;
    private boolean cancelled = false;
    /**
     * Whether the signed-in email matched a stored user. It is set in onTokenReceived and read by
     * saveAccounts, so it must be computed first.
     */
    private boolean accountExists = false;
    /**
     * Filled in on sign-in. For a new account, this same object is added to the account model.
     */
    private UserInfo userInfo = new UserInfo();
    public SpotlightExpressApplication application = SpotlightExpressApplication.getInstance();
    /**
     * instance of account model on client.
     */
    public AccountModel accountModel = AccountModel.getInstance();

    public DibSignInModel(IUpdateListerner listener) {
        this.listener = listener;
    }

    private boolean accountExists(@Nullable String userName) {
        return findAccount(userName) != null;
    }

    /**
     * A null body is ignored and all flags are left as they were.
     */
    private void onTokenReceived(@Nullable DibTokenModel model) {
        if (model == null) {
            return;
        }
        tokenReceived = true;
        requestingToken = false;

        String userName = model.getEmail();
        accountExists = accountExists(userName);

        userInfo.setOrganizationId(AuthManager.getInstance().getOrganizationId());
        userInfo.setUserName(userName);
        userInfo.setUserId(AuthManager.getInstance().getUserId());
        userInfo.setRefreshToken(model.refresh_token);
        accountModel.setCurrentUser(userInfo);
        accountModel.setLoggedIn(true);
        SubscriptionsModel.getInstance().refreshSubscriptions();

        saveAccounts();

        // Notify the client this just happened.
        if (listener != null) {
            listener.update("", "OK");
        }

        RegistrationIntentService.fetchTokenAndRegister(userInfo.getUserName(),
                application.getApplicationContext());
    }

    /**
     * Names are compared case-insensitively, so "User@x" matches "user@x". A null name never
     * matches, so the result is null and the account counts as new.
     */
    private UserInfo findAccount(@Nullable String accountName) {
        for (UserInfo userInfo : accountModel.getUsers()) {
            if (userInfo.getUserName().equalsIgnoreCase(accountName)) {
                return userInfo;
            }
        }

        return null;
    }

    /**
     * A new user is appended to the list; an existing user only gets the new refresh token. If the
     * existing user cannot be found, nothing is written. Otherwise the whole user list is stored
     * as JSON in account.txt and the name is saved as current_account.
     */
    private void saveAccounts() {
        // Let's save the account information to a store.
        if (!accountExists) {
            accountModel.addUser(userInfo);
        } else {
            UserInfo user = findAccount(userInfo.getUserName());

            if (user == null) {
                return;
            }

            user.setRefreshToken(userInfo.getRefreshToken());
        }

        // We will store the account information in a file.
        String data = JsonParser.toJson(accountModel.getUsers());
        FileStorage.writeFile(application.getApplicationContext(), "account.txt", data);

        PreferenceStore.getInstance(application, "SpotlightFrefsFile").putString("current_account", userInfo.getUserName());
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isRequestingToken() {
        return requestingToken;
    }

    public boolean isTokenReceived() {
        return tokenReceived;
    }

    public void signIn(String code, String codeVerifier) {
        DibAuthApi dibService = new DibAuthApi();
        // Set before enqueue so isRequestingToken is true while the call is in flight. It is
        // cleared on failure, on an error response or when the token is recorded.
        requestingToken = true;

        dibService.exchangeCodeForDibToken(code, codeVerifier).enqueue(new Callback<DibTokenModel>() {

            @Override
            public void onFailure(@NonNull Call<DibTokenModel> call, @NonNull Throwable t) {
                // tokenReceived stays false and the listener is told of the failure.
                requestingToken = false;
                Log.e("DibSignInModel", "Call to DIB service failed. " + t.toString());

                t.printStackTrace();
                listener.updateException(new HttpRequestException(call.request().url().toString(), 0, "Call to DIB service failed. " + t.getMessage(), t));
            }

            @Override
            public void onResponse(Call<DibTokenModel> call, Response<DibTokenModel> response) {
                // A cancelled response is dropped, and requestingToken stays true.
                if (cancelled) {
                    return;
                }
                if (!response.isSuccessful()) {
                    requestingToken = false;
                    // The error body is read as text for both the log and the exception, together
                    // with the HTTP status code.
                    String errorJson = HttpClientHolder.bodyToString(response.errorBody());
                    Log.e("DibSignInModel", "Call to DIB failed with " + response.code() + ". " + errorJson);
                    listener.updateException(new HttpRequestException(call.request().url().toString(), response.code(), errorJson, null));
                    return;
                }

                final DibTokenModel model = response.body();

                // The token is recorded only after AuthManager's callback runs. Cancellation is
                // checked again there, because it may have been set in between.
                AuthManager.getInstance().requestTokens(model.access_token, () -> onModelReceived(model));
            }

            private void onModelReceived(DibTokenModel model) {
                if (cancelled) {
                    return;
                }

                onTokenReceived(model);
            }
        });
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
