/*
 * Walks the forgot-password flow from the login screen's link. setUp registers a fresh e-mail
 * account with an old password, opens the login page with a recording listener, and taps the link
 * to reach ActivityRegister. The helpers type into its fields, press lib_confirm, and wait until a
 * given fragment fills content_layout. A full reset logs the account in with the new password.
 * Lengths outside six to twenty, mismatched repeats, malformed accounts and wrong codes are each
 * refused with a toast. Leaving the code screen stops its resend countdown.
 */
package com.jaldanix.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 7: forgot password, from the login screen's link through the code to a new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	/**
	 * Response codes passed to the login listener. Staying empty means the listener was never
	 * called.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private Activity game;
	private ActivityRegister register;
	private String email;

	@Before
	public void setUp() throws Exception {
		game = SdkTestSupport.startGame();
		// The nanoTime suffix makes each run register an address the server has not seen, so
		// registerByEmail returns 0.
		email = "forgot" + System.nanoTime() + "@mail.example.com";
		assertEquals(0, PassportClient.getInstance(game).registerByEmail(email, "oldpass1").getCode());
		// The login is opened through doJaldaNixLogin with this listener, so a successful reset
		// shows up in results.
		JaldaNixPlatform.getInstance().doJaldaNixLogin(game, new JaldaNixPlatform.OnLoginListener() {
			@Override
			public void finishLoginProgress(int responseCode) {
				results.add(responseCode);
			}
		});
		ActivityLogin login = SdkTestSupport.startedActivity(ActivityLogin.class);
		SdkTestSupport.topView(login, "lib_forget_password").performClick();
		register = SdkTestSupport.startedActivity(ActivityRegister.class);
	}

	private void type(String id, String text) {
		((EditText) SdkTestSupport.topView(register, id)).setText(text);
	}

	private void confirm() {
		SdkTestSupport.topView(register, "lib_confirm").performClick();
	}

	/**
	 * Polls until the fragment in content_layout is of the given class, because the switch to the
	 * next screen can finish later than the click.
	 */
	private void waitForScreen(final Class<? extends Fragment> screen) throws Exception {
		final int content = register.getResources().getIdentifier("content_layout", "id", register.getPackageName());
		SdkTestSupport.waitFor(() -> screen.isInstance(register.getSupportFragmentManager().findFragmentById(content)));
	}

	/** Account entered, then the code the stand-in sent. */
	private void verify() throws Exception {
		type("lib_account", email);
		confirm();
		waitForScreen(ForgotVerificationFragment.class);
		// The code entered is the one that StandInServer last recorded for this address.
		type("lib_verification_code", StandInServer.lastSmsCode(email));
		confirm();
		waitForScreen(ResetPasswordFragment.class);
	}

	@Test
	public void theSentCodeSetsANewPasswordAndTheOldOneNoLongerLogsIn() throws Exception {
		verify();
		type("lib_new_pwd", "newpass1");
		type("lib_check_pwd", "newpass1");
		confirm();
		// Setting the new password ends the login that setUp began, so the listener fires.
		SdkTestSupport.waitFor(() -> !results.isEmpty());

		assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGIN_SUCCESS), results.get(0));
		assertEquals(email, JaldaNixPlatform.getInstance().getCurrentAccount(game).getEmail());
		PassportClient client = PassportClient.getInstance(game);
		// Any non-zero code counts as a refusal of the old password.
		assertNotEquals(0, client.loginByAccount(email, "oldpass1").getCode());
		assertEquals(0, client.loginByAccount(email, "newpass1").getCode());
	}

	@Test
	public void aNewPasswordOutsideSixToTwentyCharactersIsRefused() throws Exception {
		verify();
		// "abc12" is five characters, one short of the minimum.
		type("lib_new_pwd", "abc12");
		type("lib_check_pwd", "abc12");
		confirm();
		// The condition is already true, so the wait returns at its first check. The toast is read
		// only after that call.
		SdkTestSupport.waitFor(() -> true);

		assertEquals("密码长度应为6到20位", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
	}

	@Test
	public void twoDifferentNewPasswordsAreRefused() throws Exception {
		verify();
		type("lib_new_pwd", "abc123");
		// The two passwords differ only in the last character.
		type("lib_check_pwd", "abc124");
		confirm();
		SdkTestSupport.waitFor(() -> true);

		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
	}

	@Test
	public void anAccountThatIsNeitherEmailNorMobileIsRefusedOnTheScreen() throws Exception {
		// The account has neither an @ nor digits only, so it is refused before the screen
		// changes.
		type("lib_account", "forgot-user");
		confirm();
		SdkTestSupport.waitFor(() -> true);

		assertEquals("格式不正确，请输入邮箱或手机号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheCodeScreenStopsItsResendCountdown() throws Exception {
		type("lib_account", email);
		confirm();
		waitForScreen(ForgotVerificationFragment.class);
		TextView resend = (TextView) SdkTestSupport.topView(register, "lib_again_send");
		// Back opens a confirm dialog. Its positive button accepts leaving, which returns to
		// RegisterResetFragment.
		register.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(register.getResources().getIdentifier("positiveButton", "id", register.getPackageName())).performClick();
		waitForScreen(RegisterResetFragment.class);
		// The resend text is captured, then the main looper is run 3 seconds ahead. A countdown
		// still running would have changed the text.
		String shown = resend.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, resend.getText().toString());
	}

	@Test
	public void aWrongCodeShowsTheFixedFailureText() throws Exception {
		type("lib_account", email);
		confirm();
		waitForScreen(ForgotVerificationFragment.class);
		String code = StandInServer.lastSmsCode(email);
		// The code typed is sure to differ from the one sent: "000001" if the sent code is
		// "000000", and "000000" otherwise.
		type("lib_verification_code", code.equals("000000") ? "000001" : "000000");
		confirm();
		SdkTestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}
}
