/*
 * Saves one GameConfig as a Gson JSON string under a single key in private shared preferences, and
 * reads it back. Each save overwrites the last one, and load returns null when nothing was stored.
 */
package com.evdavan.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ConfigStore {

    private static final String PREFS_NAME = "config";
    private static final String KEY = "config";

    public static void save(Context context, GameConfig config) {
        if (context == null || config == null) {
            return;
        }
        // The application context reaches the same preferences file whichever Activity or Service
        // is passed in.
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(config);
        // commit writes synchronously, so a load that follows sees the new JSON.
        sharedPreferences.edit().putString(KEY, json).commit();
    }

    public static GameConfig load(Context context) {
        if (context == null) {
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(KEY, "");
        // A missing key yields the empty default, which becomes null here.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = new Gson();
        GameConfig config = gson.fromJson(json, new TypeToken<GameConfig>() {
        }.getType());
        return config;
    }

}
