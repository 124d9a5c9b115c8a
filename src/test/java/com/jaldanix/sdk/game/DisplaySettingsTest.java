/*
 * Checks that the full-screen and orientation settings persist across an SDK restart and are
 * applied by SDK screens that open later, and that debug mode gates the SDK's log. An SDK screen
 * is opened by asking for login while no account is logged in, which starts the login screen.
 * Debug mode is switched off after each test so logging does not carry over into later tests.
 */
package com.jaldanix.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.util.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

	private Activity game;

	@Before
	public void setUp() throws Exception {
		// startGame supplies the game Activity every test starts from.
		game = SdkTestSupport.startGame();
	}

	@After
	public void debugOff() {
		// Debug mode is left on by the second test; turning it off here keeps later tests from
		// seeing SDK logs.
		Logger.setDebugMode(false);
	}

	/** Opens an SDK screen (the login screen, as no account is logged in). */
	private ActivityStartAccount openSdkScreen() {
		JaldaNixPlatform.getInstance().loginForGame(game);
		return SdkTestSupport.startedActivity(ActivityStartAccount.class);
	}

	private static boolean fullScreenFlag(Activity a) {
		// Masks the window flags with FLAG_FULLSCREEN; any set bit means full screen is requested.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void fullScreenAndOrientationAreStoredReadBackAndAppliedByTheSdkScreens() throws Exception {
		JaldaNixPlatform platform = JaldaNixPlatform.getInstance();
		// Defaults before any setting: full screen on and no orientation chosen.
		assertTrue(platform.isFullScreen(game));
		assertEquals(JaldaNixPlatform.SCREEN_ORIENTATION_NO_SETTING, platform.getScreenOrientation(game));

		platform.setFullScreen(game, false);
		platform.setScreenOrientation(game, JaldaNixPlatform.SCREEN_ORIENTATION_PORT);
		// The values are read back after a restart, so they must be stored, not merely held in
		// memory; the instance is fetched again rather than reusing the old reference.
		SdkTestSupport.restart();
		platform = JaldaNixPlatform.getInstance();
		assertFalse(platform.isFullScreen(game));
		assertEquals(JaldaNixPlatform.SCREEN_ORIENTATION_PORT, platform.getScreenOrientation(game));
		ActivityStartAccount screen = openSdkScreen();
		// The SDK's SCREEN_ORIENTATION_PORT is applied to the screen as
		// ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		assertFalse(fullScreenFlag(screen));

		// Changed without a restart, the new values still reach the next screen opened, here as
		// sensor landscape with full screen on.
		platform.setFullScreen(game, true);
		platform.setScreenOrientation(game, JaldaNixPlatform.SCREEN_ORIENTATION_SENSOR_LAND);
		screen = openSdkScreen();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
		assertTrue(fullScreenFlag(screen));
	}

	@Test
	public void debugModeSwitchesTheSdkLogOnAndOff() {
		ShadowLog.clear();
		// Logged before debug mode is on, so it must not appear: the tag is expected to hold
		// exactly one entry, "shown".
		Logger.i("JaldaNixSDK", "hidden");
		JaldaNixPlatform.getInstance().setDebugMode(game, true);
		Logger.i("JaldaNixSDK", "shown");

		assertEquals(1, ShadowLog.getLogsForTag("JaldaNixSDK").size());
		assertEquals("shown", ShadowLog.getLogsForTag("JaldaNixSDK").get(0).msg);
	}
}
