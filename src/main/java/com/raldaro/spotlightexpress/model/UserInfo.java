/*
 * Serializable account record with plain accessors. Only the plan id is guarded against null: it
 * starts empty, and the getter turns a null field into an empty string. clearUserInfo resets the
 * record in place to a signed-out state.
 */
package com.raldaro.spotlightexpress.model;

import java.io.Serializable;

/**
 * One signed-in account. Stored as part of the Gson list in account.txt and passed between screens
 * as the "account" extra.
 */
public class UserInfo implements Serializable {

    private String userName;
    private String userId;
    private String organizationId;
    private String refreshToken;
    // Never null: callers test it with isEmpty.
    private String planID = "";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getPlanID() {
        // The field can still become null through setPlanID(null), so the getter puts the empty
        // string in its place.
        return planID == null ? "" : planID;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }

    /**
     * Forgets the account, leaving a signed-out user.
     */
    public void clearUserInfo() {
        // Fields are reset on this object itself, so every holder of it sees the signed-out state;
        // planID goes back to empty rather than null.
        userName = null;
        userId = null;
        organizationId = null;
        refreshToken = null;
        planID = "";
    }
}
