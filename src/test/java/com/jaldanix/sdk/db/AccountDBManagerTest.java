package com.jaldanix.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.http.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountDBManagerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = SdkTestSupport.reset();
    }

    /** An account as LoginHelper makes it from a /user/me answer. */
    private Account login(String user, String token) throws Exception {
        ApiResult<Account> result = JsonHelper.parse("{\"code\":0,\"result\":" + user + "}",
                new TypeToken<ApiResult<Account>>() {
                });
        Account a = result.getResult();
        a.setToken(token);
        a.setPlatform(ResourceUtils.booleanToShort(a.isGuest()));
        a.setIsCurrentLoginAccount((short) 1);
        return a;
    }

    private Account find(long userId) {
        for (Account a : AccountDBManager.getInstance(context).getAccountList()) {
            if (a.getUserId() == userId) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void savedAccountsAreReadBackAndOnlyTheLastIsCurrent() throws Exception {
        AccountDBManager db = AccountDBManager.getInstance(context);
        assertTrue(db.saveAccount(login("{\"userId\":9007,\"nickname\":\"seven\",\"email\":\"seven@example.com\","
                + "\"mobile\":\"13800000007\",\"avatar\":\"https://static.sdk-host.example/a.png\",\"sex\":1,"
                + "\"isGuest\":false}", "token-7")));
        assertTrue(db.saveAccount(login("{\"userId\":9008,\"isGuest\":true}", "token-8")));

        Account current = db.getCurrentLoginAccount();
        assertEquals(9008, current.getUserId());
        assertTrue(current.isTempAccount());
        assertEquals(9008, db.getTempAccount().getUserId());

        Account first = find(9007);
        assertEquals("seven", first.getNick());
        assertEquals("seven@example.com", first.getEmail());
        assertEquals("13800000007", first.getPhone());
        assertEquals("https://static.sdk-host.example/a.png", first.getAvatar());
        assertEquals(1, first.getSex());
        assertFalse(first.isTempAccount());
        assertEquals("token-7", db.getToken(9007));

        assertTrue(db.setAccountLogout(current));
        assertNull(db.getCurrentLoginAccount());
        assertEquals(9008, db.getLastLoginAccount().getUserId());
    }
}
