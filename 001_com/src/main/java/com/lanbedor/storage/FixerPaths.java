/*
 * Holds constants for the fixer: folder locations under the app's private files folder, the config
 * file and class names, and the attempt limits DynamicFixManager uses. Paths are built by string
 * concatenation, so each result is an absolute path such as <filesDir>/fixer/dex, with no trailing
 * separator on the folders.
 */
package com.lanbedor.storage;

import android.content.Context;

public class FixerPaths {
    public static final String CONFIG_MODIFIED_TIME_KEY = "fixer_config_modified_time";
    public final static int TYPE_DEX = 1;
    private static final String CONFIG_DIR = "/fixer/config/";
    private static final String CONFIG_FILE_NAME = "tortatix.sdk.JaldaNixDynamicConfig.xml";
    private static final String CONFIG_CLASS_NAME = "tortatix.sdk.JaldaNixDynamicConfig";
    private static final String DEX_DIR = "/fixer/dex";
    public final static String CACHE_NAME = "fixer_cache";
    private static final String CACHE_DIR = "/fixer/cache";
    /**
     * Total config update tries in applyFixes, counting the first one.
     */
    public static final int MAX_LOAD_ATTEMPTS = 3;
    /**
     * Total tries per dex download in downloadDex, counting the first one.
     */
    public static final int MAX_RETRY_COUNT = 3;
    /**
     * Every type, TYPE_DEX included, maps to the same class name, because the switch has only a
     * default branch.
     */
    public static String getConfigClassName(int type) {
        String configClassName = null;
        switch (type) {
            default:
                configClassName = CONFIG_CLASS_NAME;
                break;
        }
        return configClassName;
    }

    public static String getDexDir(Context context) {
        return context.getApplicationContext().getFilesDir() + DEX_DIR;
    }

    public static String getCacheDir(Context context) {
        return context.getApplicationContext().getFilesDir() + CACHE_DIR;
    }

    public static String getConfigFilePath(Context context) {
        return context.getApplicationContext().getFilesDir() + CONFIG_DIR + CONFIG_FILE_NAME;
    }
}
