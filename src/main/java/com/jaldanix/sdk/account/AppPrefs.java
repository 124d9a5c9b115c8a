/*
 * Stores the SDK's app id, key, channel id and loose boolean and int flags in one private
 * SharedPreferences file named preference_app_info. getPreferences uses reflection to move a
 * context's preferences directory before opening a file. saveAppInfo and loadAppInfo form a pair
 * around the same three keys. The boolean and int accessors share that file, so their keys must
 * differ from those three. Only clearWebViewUrl goes through the redirected path.
 */
package com.jaldanix.sdk.account;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.bean.AppInfo;

import java.io.File;
import java.lang.reflect.Field;

public class AppPrefs {

    private static AppPrefs instance = new AppPrefs();
    /**
     * As in the other singletons here, each call replaces the instance with what DynamicFixManager
     * returns.
     */
    public static AppPrefs getInstance() {
        //加入动态修复模块
        instance = DynamicFixManager.getInstance().resolveFix(instance);
        return instance;
    }
	/**
	 * Reads ContextWrapper's private mBase field from the given context and sets that base
	 * object's mPreferencesDir to a JaldaNixLib folder inside the app's private directory, then
	 * opens the named file through the application context.
	 */
	public SharedPreferences getPreferences(Context mContext, String feature) {
        try {
            Field field = ContextWrapper.class.getDeclaredField("mBase");
            field.setAccessible(true);
            Object obj = field.get(mContext);
            field = obj.getClass().getDeclaredField("mPreferencesDir");
            field.setAccessible(true);
            // the app's own private folder: shared external storage is open to every app
            field.set(obj, new File(mContext.getDir(mContext.getPackageName(), Context.MODE_PRIVATE), "JaldaNixLib"));
        } catch (NoSuchFieldException e) {
            // Any of these failures, such as a context that is not a ContextWrapper or a base
            // class without mPreferencesDir, only prints a trace; the file is then opened from the
            // directory already in effect.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mContext.getApplicationContext().getSharedPreferences(feature, Context.MODE_PRIVATE);
    }

	public void saveAppInfo(Context context, AppInfo info) {
		final String pref_name = "preference_app_info";
		final String key_app_id = "preference_app_id";
		final String key_app_key = "preference_app_key";
		final String key_app_channel_id = "preference_app_channel_id";
		// Opened through the given context, while the readers below use the application context;
		// commit writes synchronously and its result is not checked.
		SharedPreferences sp = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key_app_id, info.getAppClientId());
		editor.putString(key_app_key, info.getAppClientSecret());
		editor.putString(key_app_channel_id, info.getChannelId());
		editor.commit();
	}

	public AppInfo loadAppInfo(Context context) {
		final String pref_name = "preference_app_info";
		final String key_app_id = "preference_app_id";
		final String key_app_key = "preference_app_key";
		final String key_app_channel_id = "preference_app_channel_id";
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
		// Only the app id key decides presence: without it null is returned, and with it the key
		// and channel id may still come back null.
		if (sp.contains(key_app_id)) {
			AppInfo info = new AppInfo();
			info.setAppClientId(sp.getString(key_app_id, null));
			info.setAppClientSecret(sp.getString(key_app_key, null));
			info.setChannelId(sp.getString(key_app_channel_id, null));
			return info;
		}
		return null;
	}

	public boolean getBooleanPref(Context context, String key, boolean defValue) {
		final String pref_name = "preference_app_info";
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	public void putBooleanPref(Context context, String key, boolean value) {
		final String pref_name = "preference_app_info";
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public int getIntPref(Context context, String key, int defValue) {
		final String pref_name = "preference_app_info";
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}

	public void putIntPref(Context context, String key, int value) {
		final String pref_name = "preference_app_info";
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

    public void clearWebViewUrl(Context context) {
        final String pref_name = "preference_app_info";
        SharedPreferences sp = getPreferences(context, pref_name);
        Editor editor = sp.edit();
        // Removes only the webview url key, through the directory set by getPreferences.
        editor.remove("preference_webview_url");
        editor.commit();
    }

}
