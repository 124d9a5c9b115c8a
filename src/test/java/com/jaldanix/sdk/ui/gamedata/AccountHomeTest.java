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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.pay.bean.JaldaNixPayUser;
import com.jaldanix.pay.http.ApiRequest;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.bean.Account;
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

	private ActivityContainer openAccountHome() {
		JaldaNixPlatform.getInstance().startAccountHome(game);
		return SdkTestSupport.startedActivity(ActivityContainer.class);
	}

	/** An order created at the pay stand-in for the current account, as the pay page does. */
	private void order(Account account, String orderNo, int price) {
		JaldaNixOrder order = new JaldaNixOrder();
		order.setOrderNo(orderNo);
		order.setPrice(price);
		JaldaNixPayManager.getInstance(game).setOrder(order);
		JaldaNixPayUser user = new JaldaNixPayUser();
		user.setUserId(account.getUserId());
		user.setUserToken(account.getToken());
		assertEquals(0, ApiRequest.getInstance(game).queryPayInfo(user, 1).getCode());
	}

	@Test
	public void showsAvatarNickUidGamesAndTheTwoNewestRecords() throws Exception {
		SdkTestSupport.logInNewAccount(game, "secret-1");
		Account account = JaldaNixPlatform.getInstance().getCurrentAccount(game);
		File picture = new File(game.getCacheDir(), "avatar.png");
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals(0, PassportClient.getInstance(game).uploadAvatar(account.getToken(), picture.getPath()).getCode());
		LoginHelper.getInstance().autoLogin(game);
		account = JaldaNixPlatform.getInstance().getCurrentAccount(game);
		order(account, "first-order", 100);
		order(account, "second-order", 200);
		order(account, "third-order", 650);

		final ActivityContainer home = openAccountHome();
		final ImageView avatar = (ImageView) view(home, "lib_account_avatar");
		final View records = view(home, "lib_my_business_layout");
		SdkTestSupport.waitFor(() -> avatar.getDrawable() != null && records.getVisibility() == View.VISIBLE
				&& view(home, "game_layout").getVisibility() == View.VISIBLE);
		assertNotNull(BitmapCacheManager.getInstance(game).getCache(BitmapCacheManager.CacheType.TYPE_HEAD).getObject2("head", account.getAvatar()));

		assertEquals(account.getNick(), ((TextView) view(home, "lib_account_username")).getText().toString());
		assertEquals("UID:" + account.getUserId(), ((TextView) view(home, "lib_account_uid")).getText().toString());
		assertEquals(SdkTestSupport.APP_ID, text(view(home, "game_layout"), "lib_game_name"));
		View newest = view(home, "lib_business_detail_item");
		View second = view(home, "lib_business_detail_item2");
		assertEquals("third-order", text(newest, "lib_business_detail_pay_order_id"));
		assertEquals("6.5元", text(newest, "lib_business_detail_amount"));
		assertEquals("second-order", text(second, "lib_business_detail_pay_order_id"));
		String unfinished = home.getString(home.getResources().getIdentifier("lib_pay_order_unfinished", "string", home.getPackageName()));
		assertEquals(unfinished, text(newest, "lib_business_detail_pay_order_state"));
		assertEquals(unfinished, text(second, "lib_business_detail_pay_order_state"));

		// a user's tap comes later than the double-click guard's 500 ms after startAccountHome
		Thread.sleep(600);
		view(home, "lib_set_account").performClick();
		Intent settings = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(FragmentSetting.class, settings.getSerializableExtra("fragmentClazz"));
	}

	@Test
	public void exitLogsOutAndOpensTheLoginScreen() throws Exception {
		SdkTestSupport.logInNewAccount(game, "secret-1");
		ActivityContainer home = openAccountHome();

		view(home, "lib_account_exit").performClick();

		assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
		assertNotNull(SdkTestSupport.startedActivity(ActivityStartAccount.class));
	}

	@Test
	public void withoutAnAccountOnlyAToastShows() {
		JaldaNixPlatform.getInstance().startAccountHome(game);

		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		assertEquals(game.getString(game.getResources().getIdentifier("lib_no_user_login", "string", game.getPackageName())),
				ShadowToast.getTextOfLatestToast());
	}
}
