/*
 * Singleton HTTP listener that turns subscription responses into the current user's plan ID.
 * refreshSubscriptions requests the user's organization; the billingAccountID in that reply drives
 * requestOrganization, which requests subscriptions. The subscriptions reply is parsed into a plan
 * string and stored on the current user. Responses are routed by URL substring, and the other
 * listener callbacks do nothing.
 */
package com.raldaro.spotlightexpress.model;

import android.text.TextUtils;

import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.usage.UsageTracker;
import com.raldaro.spotlightexpress.http.SubscriptionApi;
import com.raldaro.spotlightexpress.http.UserApiUrls;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.util.NetworkUtil;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsModel implements IHttpListener<String> {

	private static SubscriptionsModel subInstance = new SubscriptionsModel();
	protected AccountModel accountModel = AccountModel.getInstance();

	/**
	 * Returns "" when the JSON is malformed or has no billingAccountID.
	 */
	public static String parseBillingAccountId(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			return jsonObject.getString("billingAccountID");
		} catch (JSONException e) {
			return "";
		}
	}

	public static SubscriptionsModel getInstance() {
		return subInstance;
	}

	/**
	 * Joins the PlanID of every subscription whose Status is "Active" (in any case), with no
	 * separator, adding "_InTrial" when InTrial is true. For example, active "ab" and trial "cd"
	 * give "abcd_InTrial". Any malformed entry makes the result "" and skips the usage update.
	 */
	public static String parsePlanIds(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("Subscriptions");
			StringBuffer planIds = new StringBuffer();
			for (int ii = 0; jsonArray != null && ii < jsonArray.length(); ++ii) {
				JSONObject subscriptionsObj = jsonArray.getJSONObject(ii);
				String status = subscriptionsObj.getString("Status");
				String planId = subscriptionsObj.getString("PlanID");
				if (status != null && status.equalsIgnoreCase("Active")) {
					planIds.append(planId);
					if (subscriptionsObj.getBoolean("InTrial")) {
						planIds.append("_InTrial");
					}

				}
			}
			UsageTracker.getInstance().updateEdition(planIds.toString());
			return planIds.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public static boolean isCloudConnectPlan(String planId) {
		if (planId == null) {
			return false;
		}
		if (planId.contains("sc_cloud_connect")) {
			return true;
		}
		return false;
	}

	public static boolean isSqlPlan(String planId) {
		if (planId == null) {
			return false;
		}
		return planId.contains("sc_sql_pro") || planId.contains("sc_sql_basic")
				|| planId.contains("sc_sql_prem");
	}

	private IUpdateListerner<Object> updateListener;

	private SubscriptionsModel() {
	}

	@Override
	public void handleCancelResponse() {
	}

	@Override
	public void handleExceptionResponse(HttpRequestException exception) {

	}

	@Override
	public void handlePreExecuteRequest() {

	}

	@Override
	public void handleProgressUpdate(int progress) {

	}

	@Override
	public void handleRequestResponse(String serverResponse, String url) {
		// The subscriptions check is made first, so a URL matching both substrings goes there. An
		// empty plan string leaves the user's existing plan unchanged.
		if (url.contains("/subscriptions")) {
			String planid = parsePlanIds(serverResponse);
			if (planid != null && !planid.isEmpty()) {
				accountModel.getCurrentUser().setPlanID(planid);
			}
		} else if (url.contains("/api/organizations/")) {
			String billingAccountId = parseBillingAccountId(serverResponse);
			if (!TextUtils.isEmpty(billingAccountId)) {
				// Passes this object as the listener so the subscriptions reply comes back through
				// this method.
				requestOrganization(this, billingAccountId);
			}
		}
	}

	public void refreshSubscriptions() {
		UserInfo userInfo = accountModel.getCurrentUser();
		// Without a current user, no request is sent.
		if (userInfo != null) {
			UserApiUrls userModel = new UserApiUrls();
			userModel.requestUserOrganization(this, userInfo.getOrganizationId());
		}
	}

	public void requestOrganization(IHttpListener httpListener, String organizationID) {
		// Does nothing when logged out or when no network is available.
		if (AccountModel.getInstance().isLoggedIn()
				&& NetworkUtil.isNetworkAvailable(SpotlightExpressApplication.getInstance())) {
			SubscriptionApi subscriptionApi = new SubscriptionApi();
			subscriptionApi.requestSubscriptions(httpListener, organizationID);
		}
	}

	public void setUpdateListener(IUpdateListerner<Object> updateListener) {
		this.updateListener = updateListener;
	}
}
