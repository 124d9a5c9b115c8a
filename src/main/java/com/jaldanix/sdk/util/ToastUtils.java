package com.jaldanix.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain toasts go through com.jaldanix.pay.util.ToastUtils. The welcome toast shown after a login
 * is kept so that it can be dismissed early.
 */
public class ToastUtils {

    private static Toast welcomeToast;

    public static void showToast(Context context, String text) {
        com.jaldanix.pay.util.ToastUtils.show(context, text);
    }

    public static void showWelcomeToast(Context context, String nick) {
        dismissWelcomeToast(context);
        welcomeToast = Toast.makeText(context, "欢迎您，" + nick, Toast.LENGTH_LONG);
        welcomeToast.show();
    }

    public static void dismissWelcomeToast(Context context) {
        if (welcomeToast != null) {
            welcomeToast.cancel();
            welcomeToast = null;
        }
    }
}
