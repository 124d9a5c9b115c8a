/*
 * Tests registration by e-mail. setUp opens the login page through doJaldaNixLogin with a
 * recording listener and taps lib_register, which starts ActivityRegister. submit fills the e-mail
 * and password and presses lib_confirm. A new address logs in at once, giving status 1. A
 * malformed address or empty password is refused by a fixed toast, and an address already
 * registered gets the server's refusal. None of the refusals calls the listener.
 */
package com.jaldanix.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.http.PassportClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 6: registering by e-mail from the login screen's register button. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private final List<Integer> results = new ArrayList<Integer>();
	private Activity game;
	private ActivityRegister register;

	@Before
	public void setUp() throws Exception {
		game = SdkTestSupport.startGame();
		// Registration logs the account in through this listener, so results shows whether it
		// succeeded.
		JaldaNixPlatform.getInstance().doJaldaNixLogin(game, new JaldaNixPlatform.OnLoginListener() {
			@Override
			public void finishLoginProgress(int responseCode) {
				results.add(responseCode);
			}
		});
		ActivityLogin login = SdkTestSupport.startedActivity(ActivityLogin.class);
		SdkTestSupport.topView(login, "lib_register").performClick();
		register = SdkTestSupport.startedActivity(ActivityRegister.class);
	}

	/**
	 * Fills both fields and presses lib_confirm. Checks and the request start from that click.
	 */
	private void submit(String email, String password) {
		((EditText) SdkTestSupport.topView(register, "lib_account")).setText(email);
		((EditText) SdkTestSupport.topView(register, "lib_password")).setText(password);
		SdkTestSupport.topView(register, "lib_confirm").performClick();
	}

	@Test
	public void registeringLogsTheNewAccountIn() throws Exception {
		// A nanoTime suffix keeps the address new on every run.
		String email = "reg" + System.nanoTime() + "@mail.example.com";
		submit(email, "secret1");
		SdkTestSupport.waitFor(() -> !results.isEmpty());

		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGIN_SUCCESS), results.get(0));
		assertEquals(email, JaldaNixPlatform.getInstance().getCurrentAccount(game).getEmail());
		assertEquals(1, JaldaNixPlatform.getInstance().getLoginStatus(game));
	}

	@Test
	public void aMalformedEmailIsRefusedOnTheScreen() throws Exception {
		// An address ending "@mail" has no dot after the @, so it fails the format check.
		submit("reg" + System.nanoTime() + "@mail", "secret1");
		// The condition is true at once. The toast is read only after this call.
		SdkTestSupport.waitFor(() -> true);

		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
	}

	@Test
	public void anEmptyPasswordIsRefusedOnTheScreen() throws Exception {
		// A password of a single space is treated as empty.
		submit("reg" + System.nanoTime() + "@mail.example.com", " ");
		SdkTestSupport.waitFor(() -> true);

		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
	}

	@Test
	public void aKnownEmailGetsTheServersRefusal() throws Exception {
		String email = "reg" + System.nanoTime() + "@mail.example.com";
		// Registering the address first through the client makes the screen's attempt a duplicate.
		assertEquals(0, PassportClient.getInstance(game).registerByEmail(email, "first1").getCode());
		submit(email, "secret1");
		SdkTestSupport.waitFor(() -> "e-mail already registered".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(results.isEmpty());
		// Status 0 shows that the refused registration left nobody logged in.
		assertEquals(0, JaldaNixPlatform.getInstance().getLoginStatus(game));
	}
}
