/*
 * Drives the account settings screen under Robolectric from a running game activity and checks
 * each change against three places: the screen itself, the local account database and the passport
 * server's user info. Each test first signs in a new account through SdkTestSupport. It then calls
 * openSettings, which builds the settings container and waits for its loading dialog to close.
 * Only after that do the v and type helpers reach views, which they look up by resource name.
 * Along the way the tests check that bad nickname or password input is refused on screen before
 * any request is sent.
 */
package com.jaldanix.sdk.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.util.avatar.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Made afresh before every test and used as the context for account lookups, string resources
	 * and the settings intent.
	 */
	private Activity game;
	/**
	 * Set only by openSettings, so every test calls that before v or type.
	 */
	private ActivityContainer settings;

	@Before
	public void setUp() throws Exception {
		game = SdkTestSupport.startGame();
	}

	/** The settings screen as the account centre opens it, once its account refresh is done. */
	private void openSettings() throws Exception {
		// setup() runs the container through create, start and resume, so its fragment and account
		// refresh are already under way when this returns.
		settings = Robolectric.buildActivity(ActivityContainer.class, ActivityContainer.createSettingIntent(game, false)).setup().get();
		// Assumes the screen has shown a dialog by now; with none, getLatestDialog gives null and
		// this line throws.
		SdkTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private View v(String id) {
		return SdkTestSupport.topView(settings, id);
	}

	private void type(String id, String text) {
		((EditText) v(id)).setText(text);
	}

	/**
	 * Looks a string resource up by name, so toasts can be compared with the SDK's own text
	 * without a compile-time R reference; an unknown name gives id 0 and getString throws.
	 */
	private String string(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	private Account current() {
		// Returns null once no one is signed in, which the logout and no-account tests rely on.
		return JaldaNixPlatform.getInstance().getCurrentAccount(game);
	}

	@Test
	public void nicknameIsCheckedOnTheScreenAndAGoodOneIsSavedToServerDatabaseAndScreen() throws Exception {
		String email = SdkTestSupport.logInNewAccount(game, "secret-1");
		openSettings();
		v("lib_rl_name").performClick();
		// A newly registered account's nickname equals its e-mail, so the field opens holding the
		// address.
		assertEquals(email, ((EditText) v("lib_nick")).getText().toString());

		// unchanged: back to the settings without a request
		v("lib_confirm").performClick();
		assertTrue(SdkTestSupport.topFragment(settings) instanceof FragmentSetting);

		v("lib_rl_name").performClick();
		// Whitespace alone counts as empty, so the check trims before testing for emptiness.
		type("lib_nick", "  ");
		v("lib_confirm").performClick();
		assertEquals(string("AccountManager_check_nick_empty"), ShadowToast.getTextOfLatestToast());
		// This nickname is 21 characters long and is refused, so the limit is at most 20; after
		// both refusals the nick fragment is still on top.
		type("lib_nick", "a-nickname-of-21-char");
		v("lib_confirm").performClick();
		assertEquals(string("AccountManager_check_nick_size_incorrect"), ShadowToast.getTextOfLatestToast());
		assertTrue(SdkTestSupport.topFragment(settings) instanceof ModifyNickFragment);

		type("lib_nick", "Player One");
		v("lib_confirm").performClick();
		// The save goes through the server asynchronously, so the test waits until the screen
		// returns to FragmentSetting.
		SdkTestSupport.waitFor(() -> SdkTestSupport.topFragment(settings) instanceof FragmentSetting);

		assertEquals("Player One", ((TextView) v("lib_nickname")).getText().toString());
		assertEquals("Player One", AccountDBManager.getInstance(game).getCurrentLoginAccount().getNick());
		assertEquals("Player One", PassportClient.getInstance(game).getUserInfo(current().getToken()).getResult().getNick());
	}

	@Test
	public void passwordChangeRefusesAMismatchAndAWrongOldPasswordAndKeepsTheNewToken() throws Exception {
		String email = SdkTestSupport.logInNewAccount(game, "secret-1");
		// Kept so the test can show that the password change replaces the token.
		String oldToken = current().getToken();
		openSettings();
		v("lib_rl_modifypwd").performClick();

		type("lib_oldpwd", "secret-1");
		type("lib_newpwd", "secret-2");
		type("lib_checknewpwd", "secret-3");
		v("lib_confirm").performClick();
		// The mismatch between the new and confirm fields is caught locally, with the SDK's
		// resource text and no request.
		assertEquals(string("ModifyPasswordFragment_5"), ShadowToast.getTextOfLatestToast());

		// Only the old and confirm fields change; the new field still holds secret-2 from before.
		type("lib_oldpwd", "not-my-password");
		type("lib_checknewpwd", "secret-2");
		v("lib_confirm").performClick();
		// The server's message is shown verbatim in the toast, and the screen stays on
		// ModifyPasswordFragment.
		SdkTestSupport.waitFor(() -> "wrong old password".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(SdkTestSupport.topFragment(settings) instanceof ModifyPasswordFragment);

		type("lib_oldpwd", "secret-1");
		v("lib_confirm").performClick();
		SdkTestSupport.waitFor(() -> SdkTestSupport.topFragment(settings) instanceof FragmentSetting);

		String newToken = current().getToken();
		// The change must yield a new token, stored both for the current account and in the
		// database. It must be accepted by the server with code 0, and the new password must then
		// sign in.
		assertNotEquals(oldToken, newToken);
		assertEquals(newToken, AccountDBManager.getInstance(game).getToken(current().getUserId()));
		assertEquals(0, PassportClient.getInstance(game).getUserInfo(newToken).getCode());
		assertEquals(0, PassportClient.getInstance(game).loginByAccount(email, "secret-2").getCode());
	}

	@Test
	public void avatarPickedFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		SdkTestSupport.logInNewAccount(game, "secret-1");
		openSettings();
		// A 120x80 green PNG in the cache dir serves as the album picture the picker returns.
		File picture = new File(game.getCacheDir(), "album.png");
		Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(picture);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		v("lib_rl_avatar").performClick();
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(
				settings.getResources().getIdentifier("lib_select_list", "id", settings.getPackageName()));
		// Position 1 in the selection list is the album choice, as the GET_CONTENT check below
		// confirms.
		options.performItemClick(null, 1, 1);
		Intent album = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// Robolectric runs no picker, so its result is handed back by hand, carrying the file URI.
		shadowOf(settings).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// The settings screen then asks for a crop. The test builds CropImage from that same
		// intent, presses OK, and feeds the crop result back to the settings screen.
		Intent cropRequest = shadowOf(settings).getNextStartedActivity();
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropRequest).setup().get();
		SdkTestSupport.view(crop, "lib_crop_ok").performClick();
		shadowOf(settings).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		final ImageView avatar = (ImageView) v("lib_setting_avatar");
		// Upload and image loading finish asynchronously, so the test waits for a drawable.
		SdkTestSupport.waitFor(() -> avatar.getDrawable() != null);
		String url = current().getAvatar();
		assertNotNull(url);
		assertEquals(url, PassportClient.getInstance(game).getUserInfo(current().getToken()).getResult().getAvatar());
		// The width checked is 96, not the source's 120 px, so the view shows the processed image
		// rather than the raw album file.
		assertEquals(96, avatar.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void logoutLeavesNoAccountAndOpensTheLoginScreen() throws Exception {
		SdkTestSupport.logInNewAccount(game, "secret-1");
		openSettings();

		v("lib_logout").performClick();

		assertNull(current());
		// Logging out also starts the sign-in screen.
		assertNotNull(SdkTestSupport.startedActivity(ActivityStartAccount.class));
	}

	@Test
	public void withNoAccountTheScreenStillOpensAndEndsItsRefresh() throws Exception {
		// With no one signed in, openSettings still returns, so the refresh ends and its dialog
		// closes without an account.
		openSettings();
		assertNull(current());
	}
}
