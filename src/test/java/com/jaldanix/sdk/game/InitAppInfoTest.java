/*
 * Checks what initAppInfo sets up: a CrashHandler as the JVM default, the client and channel ids
 * in the pay and fix managers, the strategy address fetched for the float view, and app info that
 * outlives an SDK restart. A second test checks that an empty channel id produces the init toast.
 * The JVM handler is captured at construction and restored after each test, since init replaces
 * it.
 */
package com.jaldanix.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.bean.AppInfo;
import com.jaldanix.sdk.device.CrashHandler;
import com.jaldanix.sdk.floatwindow.FloatView;
import com.lanbedor.main.DynamicFixManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InitAppInfoTest {

	/**
	 * Captured when JUnit builds the test instance, before setUp and before initAppInfo can
	 * replace it.
	 */
	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Cleared so the wait below can only end once this test's init has fetched the address.
		FloatView.URL_CONTENT = null;
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	@Test
	public void initSavesAppInfoConfiguresPayFixAndCrashHandlerAndFetchesTheStrategyUrl() throws Exception {
		JaldaNixPlatform.getInstance().initAppInfo(game, SdkTestSupport.APP_ID, SdkTestSupport.APP_KEY, SdkTestSupport.CHANNEL_ID);

		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		JaldaNixPayManager pay = JaldaNixPayManager.getInstance(game);
		assertEquals(SdkTestSupport.APP_ID, pay.getClientId());
		assertEquals(SdkTestSupport.CHANNEL_ID, pay.getSGChannelId());
		// The fix manager's clientId field is read by reflection to confirm init passed it the app
		// id.
		Field fixClient = DynamicFixManager.class.getDeclaredField("clientId");
		fixClient.setAccessible(true);
		assertEquals(SdkTestSupport.APP_ID, fixClient.get(DynamicFixManager.getInstance()));
		// The address arrives asynchronously, so the test waits for it before comparing.
		SdkTestSupport.waitFor(() -> FloatView.URL_CONTENT != null);
		assertEquals("http://static.sdk-host.example/strategy/index.html", FloatView.URL_CONTENT);

		// Reading the app info back after a restart shows that the id, key and channel were
		// stored, not only kept in memory.
		SdkTestSupport.restart();
		AppInfo info = CorePlatform.getInstance().getAppInfo(game);
		assertEquals(SdkTestSupport.APP_ID, info.getAppClientId());
		assertEquals(SdkTestSupport.APP_KEY, info.getAppClientSecret());
		assertEquals(SdkTestSupport.CHANNEL_ID, info.getChannelId());
	}

	@Test
	public void anEmptyChannelIdShowsTheInitToast() {
		// An empty channel id is enough for init to show the toast, with the same app id and key
		// that pass in the other test.
		JaldaNixPlatform.getInstance().initAppInfo(game, SdkTestSupport.APP_ID, SdkTestSupport.APP_KEY, "");

		assertEquals(game.getString(game.getResources().getIdentifier("init_toast", "string", game.getPackageName())),
				ShadowToast.getTextOfLatestToast());
	}
}
