/*
 * Account model shared by ORMLite and Gson: @DatabaseField fields are table columns, and @Expose
 * fields are read from JSON under the server's names (nickname, mobile and so on). isGuest and
 * isTempAccount answer guest status from two different sources.
 */
package com.jaldanix.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * One account: a row of the account table, the user read from /user/me and the account kept in
 * memory. token and platform are set locally; platform -1 marks a guest (temp) account, 0 a
 * registered one.
 */
public class Account {

    /**
     * Set by the database when the row is inserted; it stays 0 on an object that was never saved.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    @SerializedName("userId")
    @Expose
    private long userId;

    @DatabaseField
    @SerializedName("nickname")
    @Expose
    private String nick;

    /**
     * Carries no Gson annotations, unlike the server fields, and is given through setToken.
     */
    @DatabaseField
    private String token;

    @DatabaseField
    private short platform;

    @DatabaseField
    @SerializedName("email")
    @Expose
    private String email;

    @DatabaseField
    @SerializedName("mobile")
    @Expose
    private String phone;

    @DatabaseField
    @SerializedName("avatar")
    @Expose
    private String avatar;

    @DatabaseField
    @SerializedName("sex")
    @Expose
    private int sex;

    /**
     * Not a database column, so an account read back from the table always has isGuest false.
     */
    @SerializedName("isGuest")
    @Expose
    private boolean isGuest;

    @DatabaseField
    private short isCurrentLoginAccount;

    @DatabaseField
    private short isLastLoginAccount;

    /**
     * A copy of the given account, or null when it is null.
     */
    public static Account newAccount(Account a) {
        if (a == null) {
            return null;
        }
        // Each field is copied one by one, id included, so the copy names the same row. A field
        // added to the class must also be added here, or copies lose it.
        Account copy = new Account();
        copy.id = a.id;
        copy.userId = a.userId;
        copy.nick = a.nick;
        copy.token = a.token;
        copy.platform = a.platform;
        copy.email = a.email;
        copy.phone = a.phone;
        copy.avatar = a.avatar;
        copy.sex = a.sex;
        copy.isGuest = a.isGuest;
        copy.isCurrentLoginAccount = a.isCurrentLoginAccount;
        copy.isLastLoginAccount = a.isLastLoginAccount;
        return copy;
    }

    public long getUserId() {
        return userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public short getPlatform() {
        return platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public boolean isGuest() {
        return isGuest;
    }

    /**
     * Tests the local platform column, not the server's isGuest flag, so the two can disagree: a
     * stored row with platform -1 reads isGuest false.
     */
    public boolean isTempAccount() {
        return platform == -1;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setIsCurrentLoginAccount(short isCurrentLoginAccount) {
        this.isCurrentLoginAccount = isCurrentLoginAccount;
    }
}
