/*
 * Tests the saved-accounts screen. setUp logs two new accounts in and out, so both are stored,
 * then calls loginForGame, which opens ActivityStartAccount with the last account selected.
 * openPopup taps the selected account, runs the main looper, and returns the list from
 * SelectAccountFragment's popup. row finds a view inside a given child row. The tests log in with
 * the shown account, pick another account from the list, and delete one after confirming in the
 * dialog.
 */
package com.jaldanix.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.db.AccountDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 5: the saved-accounts screen that loginForGame opens when the database holds accounts. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

	private final List<Integer> results = new ArrayList<Integer>();
	private Activity game;
	private String first;
	private String last;
	private ActivityStartAccount start;

	@Before
	public void setUp() throws Exception {
		game = SdkTestSupport.startGame();
		// Logging out after each login keeps both accounts stored but leaves nobody logged in, so
		// loginForGame opens the selection screen.
		first = SdkTestSupport.logInNewAccount(game, "secret-1");
		JaldaNixPlatform.getInstance().logoutAccount(game);
		last = SdkTestSupport.logInNewAccount(game, "secret-1");
		JaldaNixPlatform.getInstance().logoutAccount(game);
		JaldaNixPlatform.getInstance().loginForGame(game, new JaldaNixPlatform.OnLoginListener() {
			@Override
			public void finishLoginProgress(int responseCode) {
				results.add(responseCode);
			}
		});
		start = SdkTestSupport.startedActivity(ActivityStartAccount.class);
	}

	private String shownName() {
		return ((TextView) SdkTestSupport.topView(start, "lib_name")).getText().toString();
	}

	/**
	 * The popup is shown through the main looper, so it is idled before the fragment's
	 * accountPopup is read. The fragment is found by the content_layout id.
	 */
	private ListView openPopup() {
		SdkTestSupport.topView(start, "lib_selected_account_layout").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SelectAccountFragment fragment = (SelectAccountFragment) start.getSupportFragmentManager().findFragmentById(
				start.getResources().getIdentifier("content_layout", "id", start.getPackageName()));
		assertTrue(fragment.accountPopup.isShowing());
		return fragment.accountPopup.getListView();
	}

	/**
	 * getChildAt counts visible child views, which matches list positions only while the list is
	 * not scrolled. Two rows fit here.
	 */
	private static View row(ListView list, int position, String name) {
		View row = list.getChildAt(position);
		return row.findViewById(row.getResources().getIdentifier(name, "id", row.getContext().getPackageName()));
	}

	@Test
	public void theLastAccountLogsIn() throws Exception {
		// The most recently logged-in account is shown first.
		assertEquals(last, shownName());

		SdkTestSupport.topView(start, "lib_login_layout").performClick();
		SdkTestSupport.waitFor(() -> !results.isEmpty());

		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGIN_SUCCESS), results.get(0));
		assertEquals(last, JaldaNixPlatform.getInstance().getCurrentAccount(game).getEmail());
	}

	@Test
	public void thePopupListPicksAnAccountAndDeletesOneAfterConfirming() throws Exception {
		ListView list = openPopup();
		// Rows are ordered newest first: last at 0, first at 1.
		assertEquals(last, ((TextView) row(list, 0, "lib_name")).getText().toString());
		assertEquals(first, ((TextView) row(list, 1, "lib_name")).getText().toString());
		// Position 1 with id 1 selects the first account, which then becomes the shown name.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(first, shownName());

		list = openPopup();
		// Row 1 is still first, the account now shown. Its delete asks for confirmation before
		// anything is removed.
		row(list, 1, "lib_delete").performClick();
		View ok = ShadowDialog.getLatestDialog().findViewById(start.getResources().getIdentifier("positiveButton", "id", start.getPackageName()));
		ok.performClick();

		List<Account> saved = AccountDBManager.getInstance(game).getAccountList();
		assertEquals(1, saved.size());
		assertEquals(last, saved.get(0).getEmail());
		// Deleting the shown account clears the name, and the dialog closes after the
		// confirmation.
		assertEquals("", shownName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
