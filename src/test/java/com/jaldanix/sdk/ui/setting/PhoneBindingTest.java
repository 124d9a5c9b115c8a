/*
 * Tests phone binding in the settings screen that a logged-in account opens in an
 * ActivityContainer. The helpers find views in the top fragment, type, and press lib_confirm until
 * an expected fragment is on top. One test binds the device's own number, returns to settings,
 * then changes the binding to a second number. Both numbers must be confirmed with codes from
 * StandInServer, and the result is checked on screen, in the current account and through
 * getUserInfo. Other tests check that a wrong code binds nothing and that an incoming SMS matching
 * the code pattern fills the code field.
 */
package com.jaldanix.sdk.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.SdkTestSupport;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindingTest {

	private Activity game;
	private ActivityContainer settings;

	@Before
	public void setUp() throws Exception {
		game = SdkTestSupport.startGame();
		SdkTestSupport.logInNewAccount(game, "secret-1");
	}

	/** A mobile number no other test has bound. */
	private static String newNumber() {
		// The remainder keeps eight digits, zero-padded, after "139". For example, a remainder of
		// 56789012 gives "13956789012", and 42 gives "13900000042".
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/**
	 * Builds the settings screen from createSettingIntent, then waits until the latest dialog is
	 * no longer showing before any view is used.
	 */
	private void openSettings() throws Exception {
		settings = Robolectric.buildActivity(ActivityContainer.class, ActivityContainer.createSettingIntent(game, false)).setup().get();
		SdkTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private View v(String id) {
		return SdkTestSupport.topView(settings, id);
	}

	private String text(String id) {
		return ((TextView) v(id)).getText().toString();
	}

	private void type(String id, String text) {
		((EditText) v(id)).setText(text);
	}

	/** Clicks lib_confirm and waits until the given screen is on top. */
	private void confirmUntil(final Class<? extends Fragment> next) throws Exception {
		v("lib_confirm").performClick();
		SdkTestSupport.waitFor(() -> next.isInstance(SdkTestSupport.topFragment(settings)));
	}

	@Test
	public void bindsTheDeviceNumberShowsItBoundAndChangesIt() throws Exception {
		String first = newNumber();
		// The device line number carries "+86", and the bind field is expected to show the number
		// without that prefix.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+86" + first);
		openSettings();
		v("lib_rl_phone").performClick();
		assertEquals(first, text("lib_bind_account"));
		confirmUntil(BindCodeFragment.class);
		type("lib_verification_code", StandInServer.lastSmsCode(first));
		v("lib_confirm").performClick();
		// After the code is accepted, CancelBindFragment shows the bound number.
		SdkTestSupport.waitFor(() -> SdkTestSupport.topFragment(settings) instanceof CancelBindFragment);
		assertEquals(first, text("lib_bind_account"));
		// Right after a binding, lib_change_bind returns straight to FragmentSetting, which now
		// shows the number.
		v("lib_change_bind").performClick();
		assertTrue(SdkTestSupport.topFragment(settings) instanceof FragmentSetting);
		assertEquals(first, text("lib_phone"));

		// bound: the phone row now leads to the change-binding screen
		v("lib_rl_phone").performClick();
		assertTrue(SdkTestSupport.topFragment(settings) instanceof CancelBindFragment);
		assertEquals(first, text("lib_bind_account"));
		v("lib_change_bind").performClick();
		// From the settings row, the same button starts the change, which asks for a code sent to
		// the current number first.
		SdkTestSupport.waitFor(() -> SdkTestSupport.topFragment(settings) instanceof CancelBindCodeFragment);
		type("lib_verification_code", StandInServer.lastSmsCode(first));
		confirmUntil(BindPhoneFragment.class);
		// Once the old number is confirmed, the binding screen opens with an empty number field.
		assertEquals("", text("lib_bind_account"));
		String second = newNumber();
		type("lib_bind_account", second);
		confirmUntil(BindCodeFragment.class);
		type("lib_verification_code", StandInServer.lastSmsCode(second));
		confirmUntil(CancelBindFragment.class);
		// As after the first binding, this returns to settings, where the second number must now
		// appear.
		v("lib_change_bind").performClick();

		assertEquals(second, text("lib_phone"));
		assertEquals(second, JaldaNixPlatform.getInstance().getCurrentAccount(game).getPhone());
		String token = JaldaNixPlatform.getInstance().getCurrentAccount(game).getToken();
		// The server's user info must agree with the screen and the current account.
		assertEquals(second, PassportClient.getInstance(game).getUserInfo(token).getResult().getPhone());
	}

	@Test
	public void aWrongCodeIsRefusedAndNothingIsBound() throws Exception {
		String number = newNumber();
		openSettings();
		v("lib_rl_phone").performClick();
		type("lib_bind_account", number);
		confirmUntil(BindCodeFragment.class);

		// The extra leading "1" makes the code one digit longer, so it can never match.
		type("lib_verification_code", "1" + StandInServer.lastSmsCode(number));
		v("lib_confirm").performClick();
		String refused = game.getString(game.getResources().getIdentifier("SendEmailOrPhone_check_code_fail", "string", game.getPackageName()));
		SdkTestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

		// A refused code keeps the code screen on top, and the server still has no phone for the
		// account.
		assertTrue(SdkTestSupport.topFragment(settings) instanceof BindCodeFragment);
		String token = JaldaNixPlatform.getInstance().getCurrentAccount(game).getToken();
		assertNull(PassportClient.getInstance(game).getUserInfo(token).getResult().getPhone());
	}

	/** A GSM SMS-DELIVER PDU from 10086 with the body in UCS-2. */
	private static byte[] smsPdu(String body) throws Exception {
		// UTF-16BE gives two bytes per character for these characters, the UCS-2 body the header
		// announces.
		byte[] text = body.getBytes("UTF-16BE");
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The last header byte is the body length in bytes, cast to byte.
		pdu.write(new byte[] {0x00, 0x04, 0x05, (byte) 0x81, 0x01, 0x68, (byte) 0xF0, 0x00, 0x08,
				0x52, 0x20, 0x11, 0x21, 0x43, 0x65, 0x00, (byte) text.length});
		pdu.write(text);
		return pdu.toByteArray();
	}

	@Test
	public void anIncomingSmsOfThePatternFillsTheCode() throws Exception {
		String number = newNumber();
		openSettings();
		v("lib_rl_phone").performClick();
		type("lib_bind_account", number);
		confirmUntil(BindCodeFragment.class);

		// The broadcast carries the PDU in the "pdus" extra as SMS_RECEIVED does. The main looper
		// is idled so that the receiver runs before the field is read.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {smsPdu("Stargame提醒您：472913是您的验证码")});
		game.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();

		// Only the six-digit code is taken from the message body.
		assertEquals("472913", text("lib_verification_code"));
	}
}
