/*
 * Gson model of the guest-login answer. Either field is null when the server leaves out its key,
 * so callers test which one came back.
 */
package com.jaldanix.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The result of a guest login: the guest's token, or the e-mail the guest was upgraded to.
 */
public class GuestResult {

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("email")
    @Expose
    private String email;

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }
}
