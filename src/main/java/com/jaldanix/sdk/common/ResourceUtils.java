/*
 * Looks up app resources by name at run time through Resources.getIdentifier against the app's own
 * package, and holds shared preference keys, intent extra keys and int constants. Every typed
 * helper goes through getResourceId, so a name with no matching resource yields id 0. The getColor
 * and getString variants then pass that 0 on to Resources. setAccountView fills a TextView with an
 * account's nickname and, for one platform value, an end drawable.
 */
package com.jaldanix.sdk.common;

import android.content.Context;
import android.widget.TextView;

import com.jaldanix.sdk.bean.Account;

/**
 * 资源获取工具类
 */
public class ResourceUtils {
    // ------------------------------------------------------------------------------------------------//
    public static final String PREF_APP_INFO = "preference_app_info";
    /**
     * Preference keys, one per stored value; readers and writers must use the same string or they
     * see nothing.
     */
    public static final String PREF_APP_ID = "preference_app_id";							//APP_ID
    public static final String PREF_APP_KEY = "preference_app_key";							//APP_KEY
    public static final String PREF_APP_CHANNEL_ID = "preference_app_channel_id";			//CHANNEL_ID
    public static final String PREF_TEMP_ACCOUNT_SHOWN = "is_temp_account_show";			//游客帐号开关
    public static final String PREF_WEBVIEW_URL = "preference_webview_url";					//webView
    public static final String PREF_FLOATVIEW_ALERT_STATE = "preference_floatview_setting_alert_state";

    // ------------------------------------------------------------------------------------------------//
    public static final String EXTRA_ACTION_TYPE = "action_type";							//action
    /**
     * Intent extra keys shared by the code that puts and the code that reads each extra, so
     * renaming one side alone loses the value.
     */
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_CAPTCHA = "captcha";
    public static final String EXTRA_SHOW_DIALOG = "showDialog";
    public static final String EXTRA_SPLASH_STYLE = "splashStyle";
    public static final String EXTRA_FRAGMENT_CLAZZ = "fragmentClazz";
    //游客账号改为正式
    public static final String PREF_UPDATE_TEMP_ACCOUNT_TYPE = "update_temp_account_type";
    /**
     * Bind kinds passed as ints; the two values must stay distinct so a reader can tell phone from
     * email.
     */
    public static final int TYPE_BIND_PHONE = 1;
    public static final int TYPE_BIND_EMAIL = 2;
    public static final String PREF_BIND_EMAIL_OR_PHONE_STATE = "bindEmailOrPhoneState";
    public static final String EXTRA_FROM_CANCEL_BIND = "fromCancelBind";

    public final static short SHORT_ONE = 1;

    public static final int DEFAULT_STATE = 0;
    public static final int STATE_EIGHT = 8;
    public static final int STATE_NINE = 9;
    public static final int STATE_TEN = 10;

    /**
     * Get application resource id by name and type.
     */
    public static int getResourceId(Context context, String name, String type) {
        // getIdentifier searches by name and type in this app's package and returns 0 when nothing
        // matches, so callers must treat 0 as not found.
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getColor(Context context, String name) {
        // A missing name gives id 0, and Resources.getColor then throws
        // Resources.NotFoundException instead of returning a default colour.
        return context.getResources().getColor(getResourceId(context, name, "color"));
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, name, "color");
    }

    public static String getString(Context context, String name) {
        // As with getColor, an unknown name reaches Resources.getString as id 0 and throws
        // Resources.NotFoundException.
        return context.getResources().getString(getResourceId(context, name, "string"));
    }

    /**
     * Converts a boolean to a short: -1 for true, 0 for false.
     */
    public static short booleanToShort(boolean value) {
        // true maps to -1, which has every bit of the short set, and false maps to 0.
        return (short)(value ? -1 : 0);
    }

    /**
     * Does nothing when account is null; otherwise sets the nickname, and only for platform 0 also
     * sets a drawable, so other platforms leave whatever drawables the view already had.
     */
    public static void setAccountView(TextView accountNick, Account account) {
        Context context = accountNick.getContext();
        if (account != null) {
            accountNick.setText(account.getNick());
            switch (account.getPlatform()) {
                case 0:
                    // The third argument of setCompoundDrawablesWithIntrinsicBounds is the
                    // right-hand slot, and the drawable keeps its own intrinsic size.
                    accountNick.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(getDrawableId(context, "lib_logo_star_game")), null);
                    break;
            }

        }
    }
}
