package com.jaldanix.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.bean.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Job 13: payment from JaldaNixPlatform.payment through the pay page and the Alipay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	private final List<Integer> results = new ArrayList<Integer>();
	private Application app;
	private Activity game;
	private ActivityController<PayActivity> screen;
	private WebView webView;

	@Before
	public void setUp() throws Exception {
		game = SdkTestSupport.startGame();
		app = game.getApplication();
		SdkTestSupport.logInNewAccount(app, "secret-1");
	}

	private void pay() {
		JaldaNixOrder order = new JaldaNixOrder();
		order.setOrderNo("game-" + System.nanoTime());
		order.setPrice(600);
		order.setServerId(3);
		JaldaNixPlatform.getInstance().payment(game, order, new JaldaNixPlatform.OnPayProcessListener() {
			@Override
			public void finishPayProcess(int responseCode) {
				results.add(responseCode);
			}
		});
	}

	/** Pays, waits for the order, and shows the pay screen the pay manager started. */
	private void openPayScreen() throws Exception {
		pay();
		SdkTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(PayActivity.class, intent).setup();
		webView = (WebView) SdkTestSupport.view(screen.get(), "lib_pay_webview");
	}

	/** What the pay page's script does: window.pay.callAlipayPlugin(orderInfo). */
	private void callAlipayPlugin() throws Exception {
		Object bridge = shadowOf(webView).getJavascriptInterface("pay");
		Method method = bridge.getClass().getMethod("callAlipayPlugin", String.class);
		method.setAccessible(true);
		method.invoke(bridge, "out_trade_no=\"1\"&subject=\"gems\"&total_fee=\"6.00\"");
	}

	private void close() {
		screen.pause().stop().destroy();
	}

	@Test
	public void unpaidAnswerShowsItsMemoAndClosingReportsNotPaid() throws Exception {
		openPayScreen();
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://pay.example/order/paypage.do?"));
		assertTrue(url, url.contains("clientId=" + SdkTestSupport.APP_ID));
		assertTrue(url, url.contains("orderId="));

		callAlipayPlugin();
		SdkTestSupport.waitFor(() -> "not paid: no payment service here".equals(ShadowToast.getTextOfLatestToast()));

		PaymentFragment fragment = (PaymentFragment) screen.get().currentPage();
		SdkTestSupport.view(screen.get(), "goback").performClick();
		assertTrue(fragment.alertDialog.isShowing());
		fragment.alertDialog.findViewById(app.getResources().getIdentifier("positiveButton", "id", app.getPackageName())).performClick();
		assertTrue(screen.get().isFinishing());
		close();
		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_ORDER_SUCCESS), results.get(0));
	}

	@Test
	public void paidAnswerLeavesTheScreenAndReportsPaySuccess() throws Exception {
		openPayScreen();
		PayTask.setPaidForTest(true);
		try {
			callAlipayPlugin();
			SdkTestSupport.waitFor(() -> screen.get().isFinishing());
		} finally {
			PayTask.setPaidForTest(false);
		}
		assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
		close();
		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_ORDER_PAY_SUCCESS), results.get(0));
	}

	@Test
	public void returnUrlWithCodeZeroEndsTheFlowPaid() throws Exception {
		openPayScreen();
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.example/order/ret.do?orderId=1&code=0"));
		assertTrue(screen.get().isFinishing());
		close();
		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_ORDER_PAY_SUCCESS), results.get(0));
	}

	@Test
	public void returnUrlWithAnotherCodeEndsTheFlowFailed() throws Exception {
		openPayScreen();
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.example/order/ret.do?orderId=1&code=7"));
		assertTrue(screen.get().isFinishing());
		close();
		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_ORDER_PAY_FAIL), results.get(0));
	}

	@Test
	public void aRecreatedPayScreenHoldsOnePage() throws Exception {
		openPayScreen();
		screen.recreate();
		assertEquals(1, ((ViewGroup) SdkTestSupport.view(screen.get(), "content_layout")).getChildCount());
	}

	@Test
	public void aPageConfirmClosedWithTheBackKeyIsAnsweredNo() throws Exception {
		openPayScreen();
		JsResult result = new JsResult(null);
		assertTrue(shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "https://pay.example/order/paypage.do", "leave?", result));
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(result).wasCancelled());
	}

	@Test
	public void noNetworkRefusesThePayment() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		pay();
		// Long enough for an order to be created and the pay screen started, had the payment gone out.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(results.isEmpty());
	}

	@Test
	public void unknownTokenLogsOut() throws Exception {
		final List<Integer> login = new ArrayList<Integer>();
		JaldaNixPlatform.getInstance().setLoginListener(new JaldaNixPlatform.OnLoginListener() {
			@Override
			public void finishLoginProgress(int responseCode) {
				login.add(responseCode);
			}
		});
		Account account = CorePlatform.getInstance().getCurrentAccount(app);
		account.setToken("never-issued");
		CorePlatform.getInstance().setCurrentAccount(account);

		pay();
		SdkTestSupport.waitFor(() -> !login.isEmpty());
		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGOUT), login.get(0));
		assertEquals(0, JaldaNixPlatform.getInstance().getLoginStatus(app));
		assertTrue(results.isEmpty());
		assertFalse(hasStarted(PayActivity.class));
	}

	private boolean hasStarted(Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (type.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}
}
