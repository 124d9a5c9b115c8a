package com.jaldanix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdavan.pay.PaymentSdk;
import com.jaldanix.pay.bean.JaldaNixPayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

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
