/*
 * Drives the account centre that startAccountHome opens, under Robolectric. With a logged-in
 * account, the screen shows the avatar, nick, UID and the game row with its icon, opens the
 * settings screen, and logs out on exit. Without an account, only a toast appears. Every test
 * starts from SdkTestSupport.startGame in setUp. One test calls ImageLoader directly to check that
 * the later of two adapters waiting on the same icon URL is still notified.
 */
package com.jaldanix.sdk.ui.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jaldanix.sdk.SdkTestSupport.text;
import static com.jaldanix.sdk.SdkTestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.http.ImageLoader;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.imagecache.BitmapCacheManager;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.ui.setting.FragmentSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountHomeTest {

	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = SdkTestSupport.startGame();
	}

	/**
	 * Returns the ActivityContainer that the platform started. The caller must log in first,
	 * because without an account no activity starts, as the last test shows.
	 */
	private ActivityContainer openAccountHome() {
		JaldaNixPlatform.getInstance().startAccountHome(game);
		return SdkTestSupport.startedActivity(ActivityContainer.class);
	}

	@Test
	public void showsAvatarNickUidAndGamesWithTheirIcons() throws Exception {
		SdkTestSupport.logInNewAccount(game, "secret-1");
		Account account = JaldaNixPlatform.getInstance().getCurrentAccount(game);
		// Gives the account an avatar: a 40×40 PNG filled with red is written to the cache
		// directory and uploaded with the account's token. A code of 0 means the upload succeeded.
		File picture = new File(game.getCacheDir(), "avatar.png");
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals(0, PassportClient.getInstance(game).uploadAvatar(account.getToken(), picture.getPath()).getCode());
		// After logging in again, the account is read a second time so that account.getAvatar
		// below refers to the uploaded picture.
		LoginHelper.getInstance().autoLogin(game);
		account = JaldaNixPlatform.getInstance().getCurrentAccount(game);

		final ActivityContainer home = openAccountHome();
		final ImageView avatar = (ImageView) view(home, "lib_account_avatar");
		// The wait ends only when the avatar has a drawable, the game row is visible and its
		// icon's bitmap is set, so the assertions below read a finished screen.
		SdkTestSupport.waitFor(() -> {
			// the game row's icon, once the stand-in's image has come through the head cache
			ImageView icon = (ImageView) view(home, "lib_game_avatar");
			return avatar.getDrawable() != null && view(home, "game_layout").getVisibility() == View.VISIBLE
					&& icon != null && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null;
		});
		// The avatar must also be in the TYPE_HEAD cache under the key "head" plus the avatar URL.
		assertNotNull(BitmapCacheManager.getInstance(game).getCache(BitmapCacheManager.CacheType.TYPE_HEAD).get("head", account.getAvatar()));

		assertEquals(account.getNick(), ((TextView) view(home, "lib_account_username")).getText().toString());
		// The UID label is the user id with "UID:" in front, so user id 42 shows as "UID:42".
		assertEquals("UID:" + account.getUserId(), ((TextView) view(home, "lib_account_uid")).getText().toString());
		// The game row is named after SdkTestSupport.APP_ID.
		assertEquals(SdkTestSupport.APP_ID, text(view(home, "game_layout"), "lib_game_name"));

		// a user's tap comes later than the double-click guard's 500 ms after startAccountHome
		Thread.sleep(600);
		view(home, "lib_set_account").performClick();
		// The tap starts another ActivityContainer whose fragmentClazz extra names
		// FragmentSetting. getNextStartedActivity reads that intent without running it.
		Intent settings = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(FragmentSetting.class, settings.getSerializableExtra("fragmentClazz"));
	}

	/** An adapter that notes being told its data changed. */
	private class Rows extends ArrayAdapter<String> {
		/**
		 * Set by notifyDataSetChanged, which here skips ArrayAdapter's own behaviour and only
		 * records the call. The test polls this flag through waitFor.
		 */
		boolean told;

		Rows() {
			super(game, 0);
		}

		@Override
		public void notifyDataSetChanged() {
			told = true;
		}
	}

	@Test
	public void aGameListRebuiltWhileAnIconLoadsIsToldWhenTheIconArrives() throws Exception {
		// the account centre rebuilds its game list when the avatar arrives, maybe while an icon loads
		String icon = "https://static.sdk-host.example/icons/game.png";
		// Two adapters ask for the same URL in turn. Only the second one's flag is awaited, so the
		// test passes whether or not the first is also told.
		Rows first = new Rows();
		final Rows rebuilt = new Rows();
		ImageLoader.getInstance(game).loadImage(new ImageView(game), icon, first);
		ImageLoader.getInstance(game).loadImage(new ImageView(game), icon, rebuilt);
		SdkTestSupport.waitFor(() -> rebuilt.told);
	}

	@Test
	public void exitLogsOutAndOpensTheLoginScreen() throws Exception {
		SdkTestSupport.logInNewAccount(game, "secret-1");
		ActivityContainer home = openAccountHome();

		view(home, "lib_account_exit").performClick();

		// Exit clears the current account and opens the start-account screen.
		assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
		assertNotNull(SdkTestSupport.startedActivity(ActivityStartAccount.class));
	}

	@Test
	public void withoutAnAccountOnlyAToastShows() {
		// No login happened in this test, so there is no current account.
		JaldaNixPlatform.getInstance().startAccountHome(game);

		// Nothing is started. The toast text comes from the lib_no_user_login string resource.
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		assertEquals(game.getString(game.getResources().getIdentifier("lib_no_user_login", "string", game.getPackageName())),
				ShadowToast.getTextOfLatestToast());
	}
}
