package com.jaldanix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdavan.pay.PaymentSdk;
import com.google.gson.reflect.TypeToken;
import com.jaldanix.pay.bean.AlipayPluginResult;
import com.jaldanix.pay.bean.ApiResponse;
import com.jaldanix.pay.bean.JaldaNixPayConfig;
import com.jaldanix.pay.bean.OrderResult;
import com.jaldanix.pay.http.ResponseParser;
import com.jaldanix.pay.http.ResultCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

	@Test
	public void payResultIsPaidOnlyFor9000() {
		AlipayPluginResult paid = ResponseParser.parsePayResult("resultStatus={9000};memo={};result={}");
		assertTrue(paid.isSuccess());
		AlipayPluginResult unpaid = ResponseParser.parsePayResult("resultStatus={6001};memo={cancelled};result={}");
		assertFalse(unpaid.isSuccess());
		assertEquals("cancelled", unpaid.getMsg());
	}

	@Test
	public void envelopeReadsAgreedNamesAndStaysUnsetWithoutCode() throws Exception {
		TypeToken<ApiResponse<OrderResult>> type = new TypeToken<ApiResponse<OrderResult>>() {
		};
		ApiResponse<OrderResult> ok = ResponseParser.parseResponse("{\"code\":0,\"message\":\"ok\",\"result\":{\"orderId\":42}}", type);
		assertEquals(0, ok.getCode());
		assertEquals("ok", ok.getMessage());
		assertEquals(42, ok.getResult().getOrderId());
		assertEquals(ResultCodes.CODE_UNSET, ResponseParser.parseResponse("{}", type).getCode());
	}

	@Test
	public void paymentSdkDefaultsThenConfigSurvivesRestart() {
		Context context = RuntimeEnvironment.getApplication();
		PaymentSdk sdk = new PaymentSdk(context) {
		};
		assertTrue(sdk.isFullScreen());
		assertEquals(PaymentSdk.SCREEN_ORIENTATION_NO_SETTING, sdk.getScreenOrientation());
		assertEquals("", sdk.getAppKey());

		JaldaNixPayConfig config = new JaldaNixPayConfig();
		config.setAppKey("key-1");
		config.setFullScreen(false);
		sdk.applyConfig(config);
		sdk.setScreenOrientation(PaymentSdk.SCREEN_ORIENTATION_PORT);

		PaymentSdk restarted = new PaymentSdk(context) {
		};
		assertEquals("key-1", restarted.getAppKey());
		assertFalse(restarted.isFullScreen());
		assertEquals(PaymentSdk.SCREEN_ORIENTATION_PORT, restarted.getScreenOrientation());
	}
}
