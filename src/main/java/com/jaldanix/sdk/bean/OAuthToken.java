/*
 * Gson model with the single field token, which is null when the answer has no "token" key.
 */
package com.jaldanix.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The token returned by login, register and the password changes.
 */
public class OAuthToken {

    @SerializedName("token")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }
}
