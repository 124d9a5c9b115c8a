/*
 * Checks the splash screen the SDK opens through ActivityContainer when a game sets a splash
 * style. The first test checks the style's background colour, a minimum two-second display and the
 * fix config being saved. The second test checks that the patch file is downloaded unchanged and
 * that the next splash runs the patch loader yet keeps the SDK's own fragment. Each test starts
 * from a fresh game.
 */
package com.jaldanix.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {

	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = SdkTestSupport.startGame();
	}

	private ActivityContainer openSplash(int style) {
		// Setting a splash style also starts the splash, which the helper then returns as the
		// running ActivityContainer.
		JaldaNixPlatform.getInstance().setSplashStyle(game, style);
		return SdkTestSupport.startedActivity(ActivityContainer.class);
	}

	/**
	 * Resolves a resource id by name and type, giving 0 for an unknown name.
	 */
	private static int id(Activity a, String name, String type) {
		return a.getResources().getIdentifier(name, type, a.getPackageName());
	}

	@Test
	public void splashShowsTheStyleColourLoadsTheFixConfigAndClosesAfterTwoSeconds() throws Exception {
		// Taken before the splash opens, so the two-second check covers the whole time it is
		// shown.
		long start = System.currentTimeMillis();
		final ActivityContainer splash = openSplash(JaldaNixPlatform.SPLASH_STYLE_DARK);

		View bg = SdkTestSupport.view(splash, "lib_splash_bg");
		// The dark style paints the splash background with the lib_splash_bg_dark colour.
		assertEquals(splash.getResources().getColor(id(splash, "lib_splash_bg_dark", "color")), ((ColorDrawable) bg.getBackground()).getColor());
		SdkTestSupport.waitFor(() -> splash.isFinishing());
		// The splash finishes on its own no earlier than 2000 ms after it was opened.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		// The fix config is saved under the app's files directory by the time the splash closes.
		assertTrue(new File(game.getFilesDir(), "fixer/config/wanmei.sdk.JaldaNixDynamicConfig.xml").isFile());
	}

	@Test
	public void splashDownloadsThePatchWhichPassesItsCheckCodeThenTheSdkKeepsItsOwnFragment() throws Exception {
		final ActivityContainer first = openSplash(JaldaNixPlatform.SPLASH_STYLE_LIGHT);
		SdkTestSupport.waitFor(() -> first.isFinishing());
		File patch = new File(game.getFilesDir(), "fixer/dex/splash-fix.dex");
		// The downloaded patch must match the local file at this path byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/static/sdkfix/splash-fix.dex").toPath()), Files.readAllBytes(patch.toPath()));
		File loaderCache = new File(game.getFilesDir(), "fixer/cache");
		// After the first splash the loader cache does not exist yet, so a cache found later shows
		// that the loader ran on the second splash.
		assertFalse(loaderCache.exists());

		// the config names SplashFragment: the next splash's fragment goes through the check code,
		// and the loader, which finds no class on this machine, leaves the SDK's own SplashFragment
		final ActivityContainer second = openSplash(JaldaNixPlatform.SPLASH_STYLE_LIGHT);
		assertTrue(loaderCache.isDirectory());
		View bg = SdkTestSupport.view(second, "lib_splash_bg");
		// The light colour shows the SDK's own SplashFragment built this screen.
		assertEquals(second.getResources().getColor(id(second, "lib_splash_bg_light", "color")), ((ColorDrawable) bg.getBackground()).getColor());
		SdkTestSupport.waitFor(() -> second.isFinishing());
	}
}
