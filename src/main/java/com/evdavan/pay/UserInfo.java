/*
 * Mutable holder for a user id and token, which PaymentSdk fills through setUser and drops on
 * token invalidation; the id is 0 and the token null until set.
 */
package com.evdavan.pay;

public class UserInfo {

    private long userId;
    private String userToken;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId=" + userId +
                ", userToken='" + userToken + '\'' +
                '}';
    }
}
