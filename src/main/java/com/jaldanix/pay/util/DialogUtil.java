/*
 * Hands its arguments straight to the sdk DialogUtils, so the dialog comes back built but not
 * shown: the caller calls show(), and its onCancel listener must dismiss it.
 */
package com.jaldanix.pay.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jaldanix.sdk.util.DialogUtils;

/**
 * The pay module's loading dialogs are the sdk's (com.jaldanix.sdk.util.DialogUtils): a message
 * and a cancel control that calls onCancel.
 */
public class DialogUtil {

	public static Dialog createLoadingDialog(Context context, String message, View.OnClickListener onCancel) {
		return DialogUtils.createLoadingDialog(context, message, onCancel);
	}
}
