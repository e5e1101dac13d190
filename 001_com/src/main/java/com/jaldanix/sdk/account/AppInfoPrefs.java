/*
 * Persists app credentials and small settings in a private SharedPreferences file named
 * preference_app_info. saveAppInfo and loadAppInfo round-trip the client id, client secret and
 * channel id as strings. The int and bool helpers read and write caller-chosen keys in the same
 * file through the application context. Writes use commit, which stores synchronously, and its
 * returned success flag is ignored. clearWebviewUrl is the only method that opens the file through
 * getPrefs, which first tries to redirect the preferences directory by reflection.
 */
package com.jaldanix.sdk.account;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.bean.AppInfo;

import java.io.File;
import java.lang.reflect.Field;

public class AppInfoPrefs {
    private static final String PREFERENCE_APP_INFO = "preference_app_info";
    private static final String PREFERENCE_APP_KEY = "preference_app_key";
    private static final String PREFERENCE_APP_CHANNEL_ID = "preference_app_channel_id";
    private static final String PREFERENCE_WEBVIEW_URL = "preference_webview_url";
    private static final String PREFERENCE_APP_ID = "preference_app_id";

    private static AppInfoPrefs instance = new AppInfoPrefs ();

    public static AppInfoPrefs getInstance() {
        // Each call passes the stored instance through DynamicFixManager.fixObject and keeps
        // whatever it returns.
        instance = DynamicFixManager.getInstance().fixObject(instance);
        return instance;
    }

    /**
     * Removes only the webview URL key; every other value in the file stays.
     */
    public void clearWebviewUrl(Context context) {
        SharedPreferences sp = getPrefs(context, PREFERENCE_APP_INFO);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PREFERENCE_WEBVIEW_URL);
        editor.commit();
    }

    /**
     * Shares the file with the AppInfo keys, so a caller-chosen key equal to one of those names
     * reads that entry.
     */
    public int getIntPref(Context context, String pref, int defaultValue) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE)
                .getInt(pref, defaultValue);
    }

    /**
     * The three credential values are written together in a single commit.
     */
    public void saveAppInfo(Context context, AppInfo appInfo) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFERENCE_APP_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREFERENCE_APP_ID, appInfo.getAppClientId());
        editor.putString(PREFERENCE_APP_KEY, appInfo.getAppClientSecret());
        editor.putString(PREFERENCE_APP_CHANNEL_ID, appInfo.getChannelId());
        editor.commit();
    }

    public boolean getBoolPref(Context context, String pref,
                               boolean defaultValue) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE)
                .getBoolean(pref, defaultValue);
    }

    public void putIntPref(Context context, String pref, int value) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE)
                .edit();
        editor.putInt(pref, value);
        editor.commit();
    }

    public void putBoolPref(Context context, String pref, boolean value) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean(pref, value);
        editor.commit();
    }

    /**
     * Get share preference object, after pointing the base context's
     * preferences directory at the SDK root directory.
     * 
     * @param context
     *          the context of Activity.
     * @param name
     *          the name of the preferences file.
     * @return
     *          the SharedPreferences of application.
     */
	public SharedPreferences getPrefs(Context context, String name) {
        try {
            // Reads ContextWrapper's private mBase from the given context and sets that object's
            // mPreferencesDir to StoragePaths' root directory, which that call also tries to
            // create.
            Field f = ContextWrapper.class.getDeclaredField("mBase");
            f.setAccessible(true);
            Object obj = f.get(context);
            Field preferencesDir = obj.getClass()
                    .getDeclaredField("mPreferencesDir");
            preferencesDir.setAccessible(true);
            preferencesDir.set(obj, new File(StoragePaths.getRootDir(context)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The file is opened through the application context, not through the context whose base
        // was changed above.
        return context.getApplicationContext().getSharedPreferences(name,
                Context.MODE_PRIVATE);
    }

    /**
     * Load application information from SharedPreferences.
     * 
     * @param context
     *            the context of Activity.
     * @return the AppInfo object keeps application information.
     */
    public AppInfo loadAppInfo(Context context) {
        AppInfo appInfo = null;
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE);
        // Returns null unless an app id has been saved; the secret and channel id then default to
        // null when their keys are absent.
        if (sp.contains(PREFERENCE_APP_ID)) {
            appInfo = new AppInfo();
            appInfo.setAppClientId(sp.getString(PREFERENCE_APP_ID, null));
            appInfo.setAppClientSecret(sp.getString(PREFERENCE_APP_KEY, null));
            appInfo.setChannelId(sp.getString(PREFERENCE_APP_CHANNEL_ID, null));
        }
        return appInfo;
    }
}
