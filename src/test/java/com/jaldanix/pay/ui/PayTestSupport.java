package com.jaldanix.pay.ui;

import android.content.Context;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.http.PassportClient;

/** Set-up shared by the pay screen tests. */
final class PayTestSupport {

	private PayTestSupport() {
	}

	/** Registers a new e-mail account at the stand-in and signs it in: a logged-in, non-guest account. */
	static Account loginNewUser(Context context) {
		String email = "payer" + System.nanoTime() + "@mail.example.com";
		PassportClient.getInstance(context).registerByEmail(email, "secret-1");
		LoginHelper.getInstance().loginByPassword(context, email, "secret-1");
		return CorePlatform.getInstance().getCurrentAccount(context);
	}

	static int id(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
