/*
 * Adds a temporary-account flag to the shared user info; JaldaNixPayManager copies the flag into
 * its own state whenever it applies a user.
 */
package com.jaldanix.pay.bean;

import com.evdavan.pay.UserInfo;

/**
 * 用户信息
 */
public class JaldaNixPayUser extends UserInfo {

    /**
     * False unless setTempAccount sets it.
     */
    private boolean tempAccount;

    public boolean isTempAccount() {
        return tempAccount;
    }

    public void setTempAccount(boolean tempAccount) {
        this.tempAccount = tempAccount;
    }

    @Override
    public String toString() {
        // The label reads EvdavanPayUser, not the class name.
        return "EvdavanPayUser{" +
                "isTempAccount=" + tempAccount +
                "} " + super.toString();
    }
}
