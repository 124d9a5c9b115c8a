/*
 * Checks quick start from the start-account screen that loginForGame opens. A tap on
 * lib_quick_start_layout logs in a temporary guest account, reports success to the listener, and
 * sets the login status to 2, unlike the 1 of a regular account in the other tests. The same tap
 * queues an ActivityContainer whose fragmentClazz extra is TemporaryAccountTipsFragment, which
 * offers the upgrade to a full account.
 */
package com.jaldanix.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.bean.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickStartTest {

	private final List<Integer> results = new ArrayList<Integer>();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = SdkTestSupport.startGame();
	}

	@Test
	public void quickStartLogsInAsGuestAndOffersTheAccountUpgrade() throws Exception {
		JaldaNixPlatform.getInstance().loginForGame(game, new JaldaNixPlatform.OnLoginListener() {
			@Override
			public void finishLoginProgress(int responseCode) {
				results.add(responseCode);
			}
		});
		ActivityStartAccount start = SdkTestSupport.startedActivity(ActivityStartAccount.class);
		View quickStart = SdkTestSupport.view(start, "lib_quick_start_layout");
		quickStart.performClick();
		// The guest login runs in the background, so the test waits until the listener has
		// reported.
		SdkTestSupport.waitFor(() -> !results.isEmpty());

		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGIN_SUCCESS), results.get(0));
		Account account = JaldaNixPlatform.getInstance().getCurrentAccount(game);
		assertNotNull(account);
		assertTrue(account.isTempAccount());
		assertEquals(2, JaldaNixPlatform.getInstance().getLoginStatus(game));
		// The tips are only queued, not run. The fragmentClazz extra tells which screen the
		// container would show.
		Intent tips = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(TemporaryAccountTipsFragment.class, tips.getSerializableExtra("fragmentClazz"));
	}
}
