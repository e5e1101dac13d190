/*
 * Saves an SdkConfig as one JSON string under a single key in private SharedPreferences, using
 * Gson both ways. Both save and load go through the application context.
 */
package com.evdavan.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ConfigStorage {
    private static final String PREFS_NAME = "config";
    private static final String KEY = "config";

    public static void save(Context context, SdkConfig config) {
        // A null context or config is ignored, so a stored config can never be cleared through
        // this method.
        if (context == null || config == null) {
            return;
        }

        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // commit writes synchronously, so a load right after this call already sees the new value.
        settings.edit().putString(KEY, gson.toJson(config)).commit();
    }

    public static SdkConfig load(Context context) {
        SdkConfig config = null;
        if (context != null) {
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // A missing key gives an empty string, which leaves config null; PaySdk treats null as
            // "not configured" and falls back to defaults.
            String s = settings.getString(KEY, "");
            if (!TextUtils.isEmpty(s)) {
                Gson gson = new Gson();
                Type type = new TypeToken<SdkConfig>() {
                }.getType();
                config = gson.fromJson(s, type);
            }
        }
        return config;
    }
}
