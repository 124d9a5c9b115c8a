package com.jaldanix.pay.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * One Toast is shared. It is created with the application context of the first context passed,
	 * and later calls only change its text and show it again.
	 */
	private static Toast toast;

	public static void show(Context context, String text) {

		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
		}
		toast.setText(text);

		toast.show();
	}
}
