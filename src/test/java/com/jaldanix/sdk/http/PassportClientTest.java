package com.jaldanix.sdk.http;

import com.jaldanix.sdk.SdkTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.bean.OAuthToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassportClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registersLogsInAndReadsTheAccountOverHttps() throws Exception {
        SdkTestSupport.reset();
        CorePlatform.getInstance().initAppInfo(context, "app-passport", "key-passport", "ch-1");
        PassportClient client = PassportClient.getInstance(context);
        String email = "reader" + System.nanoTime() + "@mail.example.com";

        assertEquals(0, client.registerByEmail(email, "secret-1").getCode());
        ApiResult<OAuthToken> login = client.loginByAccount(email, "secret-1");
        assertEquals(0, login.getCode());

        ApiResult<Account> me = client.getUserInfo(login.getResult().getToken());
        assertEquals(0, me.getCode());
        assertEquals(email, me.getResult().getEmail());
        assertFalse(me.getResult().isGuest());
        // the server's "tokenError" body
        assertEquals(10004, client.getUserInfo("never-issued").getCode());
    }
}
