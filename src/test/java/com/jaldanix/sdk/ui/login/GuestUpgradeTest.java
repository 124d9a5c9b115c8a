/*
 * Covers the guest path. setUp logs in with quick start, waits until the upgrade tips are queued,
 * and keeps the guest account. The upgrade test goes from the tips through ActivityRegister to the
 * account centre. It then checks that the same user id now has the e-mail, is no longer temporary,
 * has login status 1, and can log in with the new password. The payment tests show that a guest
 * gets ActivityTempPayAlertDialog instead of a payment, and that the alert closes when its page
 * pauses.
 */
package com.jaldanix.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.gamedata.AccountHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: a guest is offered the upgrade, upgrades to an e-mail account, and is stopped at payment. */
@RunWith(RobolectricTestRunner.class)
public class GuestUpgradeTest {

	private Activity game;
	/**
	 * The account as it was right after quick start, kept to compare user ids after the upgrade.
	 */
	private Account guest;

	@Before
	public void setUp() throws Exception {
		game = SdkTestSupport.startGame();
		// With no listener, setUp cannot wait on results, so it waits for the started activity
		// instead.
		JaldaNixPlatform.getInstance().loginForGame(game, null);
		ActivityStartAccount start = SdkTestSupport.startedActivity(ActivityStartAccount.class);
		SdkTestSupport.view(start, "lib_quick_start_layout").performClick();
		SdkTestSupport.waitFor(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
		guest = JaldaNixPlatform.getInstance().getCurrentAccount(game);
	}

	@Test
	public void theTipsLeadToTheUpgradeWhichTurnsTheGuestIntoAnEmailAccount() throws Exception {
		ActivityContainer tips = SdkTestSupport.startedActivity(ActivityContainer.class);
		SdkTestSupport.topView(tips, "lib_complete_account_layout").performClick();
		final ActivityRegister register = SdkTestSupport.startedActivity(ActivityRegister.class);
		String email = "guest" + System.nanoTime() + "@mail.example.com";
		((EditText) SdkTestSupport.topView(register, "lib_account")).setText(email);
		((EditText) SdkTestSupport.topView(register, "lib_password")).setText("secret1");
		SdkTestSupport.topView(register, "lib_confirm").performClick();
		final int content = register.getResources().getIdentifier("content_layout", "id", register.getPackageName());
		// The upgrade is complete when the register activity replaces its content with
		// AccountHomeFragment.
		SdkTestSupport.waitFor(() -> register.getSupportFragmentManager().findFragmentById(content) instanceof AccountHomeFragment);

		Account account = JaldaNixPlatform.getInstance().getCurrentAccount(game);
		// The upgrade keeps the guest's user id and only attaches the e-mail. Status 1 is the
		// regular-account value, where QuickStartTest sees 2 for a guest.
		assertEquals(guest.getUserId(), account.getUserId());
		assertEquals(email, account.getEmail());
		assertFalse(account.isTempAccount());
		assertEquals(1, JaldaNixPlatform.getInstance().getLoginStatus(game));
		assertEquals(0, PassportClient.getInstance(game).loginByAccount(email, "secret1").getCode());
	}

	@Test
	public void paymentByAGuestOpensTheAlertInstead() throws Exception {
		// Takes the tips intent queued in setUp off the queue, so the next started activity is the
		// payment alert.
		shadowOf(game.getApplication()).getNextStartedActivity(); // the tips
		JaldaNixPlatform.getInstance().payment(game, new JaldaNixOrder(), null);
		SdkTestSupport.startedActivity(ActivityTempPayAlertDialog.class);

		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		TextView positive = (TextView) alert.findViewById(game.getResources().getIdentifier("positiveButton", "id", game.getPackageName()));
		// The alert's positive button carries the fixed upgrade label, so it leads to completing
		// the account rather than paying.
		assertEquals("完善账号", positive.getText().toString());
	}

	@Test
	public void leavingTheAlertPageClosesTheAlert() throws Exception {
		shadowOf(game.getApplication()).getNextStartedActivity(); // the tips
		JaldaNixPlatform.getInstance().payment(game, new JaldaNixOrder(), null);
		// The alert page is built and run through setup from the intent that payment queued, so
		// its dialog is showing before pause.
		ActivityController<ActivityTempPayAlertDialog> page = Robolectric.buildActivity(ActivityTempPayAlertDialog.class, shadowOf(game.getApplication()).getNextStartedActivity()).setup();
		Dialog alert = ShadowDialog.getLatestDialog();
		// Pausing the page must dismiss the dialog it showed.
		page.pause();
		assertFalse(alert.isShowing());
	}
}
