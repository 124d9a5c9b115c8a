package com.jaldanix.pay.http;

import com.jaldanix.sdk.SdkTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.bean.ApiResponse;
import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.pay.bean.JaldaNixPayConfig;
import com.jaldanix.pay.bean.JaldaNixPayUser;
import com.jaldanix.pay.bean.OrderResult;
import com.jaldanix.pay.bean.PayRecord;
import com.jaldanix.pay.bean.PayRecordList;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.http.PassportClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void createdOrderIsListedUnpaid() throws Exception {
		SdkTestSupport.reset();
		CorePlatform.getInstance().initAppInfo(context, "app-pay", "key-pay", "ch-1");
		PassportClient passport = PassportClient.getInstance(context);
		String email = "buyer" + System.nanoTime() + "@mail.example.com";
		String token = passport.registerByEmail(email, "secret-1").getResult().getToken();
		Account account = passport.getUserInfo(token).getResult();
		JaldaNixPayUser user = new JaldaNixPayUser();
		user.setUserId(account.getUserId());
		user.setUserToken(token);

		JaldaNixPayManager manager = JaldaNixPayManager.getInstance(context);
		JaldaNixPayConfig config = new JaldaNixPayConfig();
		config.setClientId("app-pay");
		config.setSGChannelId("ch-1");
		manager.applyConfig(config);
		JaldaNixOrder order = new JaldaNixOrder();
		order.setOrderNo("game-order-" + System.nanoTime());
		order.setPrice(600);
		order.setServerId(3);
		manager.setOrder(order);

		ApiRequest api = ApiRequest.getInstance(context);
		ApiResponse<OrderResult> created = api.queryPayInfo(user, 1);
		assertEquals(0, created.getCode());
		assertTrue(created.getResult().getOrderId() > 0);

		ApiResponse<PayRecordList> list = api.queryOrders(user, 1);
		assertEquals(0, list.getCode());
		assertEquals(1, list.getResult().getCount());
		PayRecord record = list.getResult().getRecords().get(0);
		assertEquals(order.getOrderNo(), record.getOrderNo());
		assertEquals(600, record.getPrice());
		assertEquals(PayRecord.STATUS_PENDING, record.getPayStatus());
	}
}
