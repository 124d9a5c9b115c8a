/*
 * Tests the platform's login entry points and the login status. setUp resets the SDK and uses a
 * plain Activity without initApp, so each test calls SdkTestSupport.initApp itself, and one test
 * checks the failure when it is skipped. A single recording listener collects response codes:
 * success, failure and logout. Tests check them against the current account, the started
 * activities, the toasts and getLoginStatus, which reads 1 when logged in and 0 after logout.
 * Token auto-login after a restart, account-and-password login, quick start of an upgraded guest,
 * and a token the passport refuses are covered.
 */
package com.jaldanix.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.ActivityContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 2, 4 and 9: loginForGame, the account and password page, logout and the login status. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final List<Integer> results = new ArrayList<Integer>();
	/**
	 * Shared by every path here. Some tests register it through setLoginListener, because the
	 * login that SdkTestSupport.logInNewAccount performs does not use it.
	 */
	private final JaldaNixPlatform.OnLoginListener listener = new JaldaNixPlatform.OnLoginListener() {
		@Override
		public void finishLoginProgress(int responseCode) {
			results.add(responseCode);
		}
	};
	private Activity game;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
		// A plain Activity is used rather than SdkTestSupport.startGame, so the app info is not
		// initialised until a test asks for it.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Looks up a string resource by name, because the tests refer to the SDK's resources by name
	 * rather than by R constant.
	 */
	private String string(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	/**
	 * Opens the login page through doJaldaNixLogin, fills in the account and password, and presses
	 * login. Validation and the request start from that click.
	 */
	private ActivityLogin loginPage(String account, String password) {
		JaldaNixPlatform.getInstance().doJaldaNixLogin(game, listener);
		ActivityLogin page = SdkTestSupport.startedActivity(ActivityLogin.class);
		((EditText) SdkTestSupport.topView(page, "lib_account")).setText(account);
		((EditText) SdkTestSupport.topView(page, "lib_password")).setText(password);
		SdkTestSupport.topView(page, "lib_login_button").performClick();
		return page;
	}

	@Test
	public void aStoredTokenLogsInAutomaticallyAfterARestart() throws Exception {
		SdkTestSupport.initApp(game);
		String email = SdkTestSupport.logInNewAccount(game, "secret-1");
		// restart, followed by a fresh initApp, leaves only what was stored, so the login below
		// must come from the saved token.
		SdkTestSupport.restart();
		SdkTestSupport.initApp(game);

		JaldaNixPlatform.getInstance().loginForGame(game, listener);
		SdkTestSupport.waitFor(() -> !results.isEmpty());

		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGIN_SUCCESS), results.get(0));
		// Auto-login starts no activity. The welcome toast ends with the account's e-mail.
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		assertEquals(email, JaldaNixPlatform.getInstance().getCurrentAccount(game).getEmail());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(email));
	}

	@Test
	public void loginBeforeInitAppInfoFails() {
		JaldaNixPlatform.getInstance().loginForGame(game, listener);

		assertEquals(string("lib_init_app_error"), ShadowToast.getTextOfLatestToast());
		// The failure is read without waiting, so loginForGame reports it before returning.
		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGIN_FAIL), results.get(0));
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
	}

	@Test
	public void accountAndPasswordLogIn() throws Exception {
		SdkTestSupport.initApp(game);
		String email = "login" + System.nanoTime() + "@mail.example.com";
		PassportClient.getInstance(game).registerByEmail(email, "secret-1");

		ActivityLogin page = loginPage(email, "secret-1");
		SdkTestSupport.waitFor(() -> !results.isEmpty());

		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGIN_SUCCESS), results.get(0));
		assertEquals(email, JaldaNixPlatform.getInstance().getCurrentAccount(game).getEmail());
		assertTrue(page.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		SdkTestSupport.initApp(game);
		String email = "login" + System.nanoTime() + "@mail.example.com";
		PassportClient.getInstance(game).registerByEmail(email, "secret-1");

		ActivityLogin page = loginPage(email, "secret-2");
		// The toast shows the server's own message, the listener is not called, and the login page
		// stays open.
		SdkTestSupport.waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(results.isEmpty());
		assertFalse(page.isFinishing());
		assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
	}

	@Test
	public void anEmptyPasswordIsRefusedBeforeAnyRequest() {
		SdkTestSupport.initApp(game);

		// A password made only of a space counts as empty.
		loginPage("someone@mail.example.com", " ");

		assertEquals(string("LocalLoginFragment_2"), ShadowToast.getTextOfLatestToast());
		// No dialog was ever shown, which shows that the refusal came before any request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void logoutEndsTheLoginAndTheStatusFollows() {
		SdkTestSupport.initApp(game);
		String email = SdkTestSupport.logInNewAccount(game, "secret-1");
		JaldaNixPlatform.getInstance().setLoginListener(listener);
		assertEquals(1, JaldaNixPlatform.getInstance().getLoginStatus(game));
		assertEquals(email, JaldaNixPlatform.getInstance().getCurrentAccount(game).getEmail());

		JaldaNixPlatform.getInstance().logoutAccount(game);

		// The logout code is read at once, without waiting.
		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGOUT), results.get(0));
		assertEquals(0, JaldaNixPlatform.getInstance().getLoginStatus(game));
		assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
	}

	@Test
	public void quickStartOfAnUpgradedGuestOpensTheLoginPageWithItsEmail() throws Exception {
		// A fresh ANDROID_ID for this run is set before initApp and the guest login below.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "upgraded-guest-" + System.nanoTime());
		SdkTestSupport.initApp(game);
		PassportClient client = PassportClient.getInstance(game);
		String email = "upgraded" + System.nanoTime() + "@mail.example.com";
		// The guest is upgraded through the client directly, bypassing the screens.
		client.guestToUser(email, "secret-1", client.guestLogin().getResult().getToken());

		JaldaNixPlatform.getInstance().loginForGame(game, listener);
		ActivityStartAccount start = SdkTestSupport.startedActivity(ActivityStartAccount.class);
		SdkTestSupport.topView(start, "lib_quick_start_layout").performClick();
		SdkTestSupport.waitFor(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);

		ActivityLogin page = SdkTestSupport.startedActivity(ActivityLogin.class);
		assertEquals(email, ((TextView) SdkTestSupport.topView(page, "lib_account")).getText().toString());
		// Quick start for an upgraded guest only prefills the login page. It logs nobody in and
		// does not call the listener.
		assertTrue(results.isEmpty());
		assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
	}

	@Test
	public void aTokenThePassportRefusesLogsOut() throws Exception {
		SdkTestSupport.initApp(game);
		SdkTestSupport.logInNewAccount(game, "secret-1");
		Account account = JaldaNixPlatform.getInstance().getCurrentAccount(game);
		// Changing the password makes the token held by the current account one that the passport
		// refuses.
		PassportClient.getInstance(game).changePassword("secret-1", "secret-2", account.getToken());
		JaldaNixPlatform.getInstance().setLoginListener(listener);

		// Opening the account centre checks the token. The refusal turns into a logout that
		// reaches the listener.
		JaldaNixPlatform.getInstance().startAccountHome(game);
		SdkTestSupport.startedActivity(ActivityContainer.class);
		SdkTestSupport.waitFor(() -> !results.isEmpty());

		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGOUT), results.get(0));
		assertEquals(0, JaldaNixPlatform.getInstance().getLoginStatus(game));
		// The saved token reads back as an empty string.
		assertEquals("", AccountDBManager.getInstance(game).getToken(account.getUserId()));
	}
}
