/*
 * Swaps selected classes at runtime for classes loaded from downloaded dex files, following a list
 * of ConfigEntry rules. init must run first: it keeps the application context, this client's
 * identity (client id, channel, numeric version) and a config type, then reads the locally saved
 * rules. applyFixAsync refreshes the rules off the main thread, downloads the dex of each matching
 * rule and then reports back on the main thread. createFragment and fixObject look for a rule
 * whose old class equals the requested class, compare the dex digest with the rule's check code
 * through a native routine, and return the default whenever a step fails.
 */
package com.lanbedor.main;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lanbedor.config.ConfigEntry;
import com.lanbedor.config.ConfigLoader;
import com.lanbedor.net.ConfigDownloader;
import com.lanbedor.storage.FileDigest;
import com.lanbedor.storage.FixerPaths;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DynamicFixManager {
    private static final String TAG = DynamicFixManager.class.getSimpleName();

    /**
     * Rules in file order; loadFixes replaces the whole list with whatever ConfigLoader returns,
     * which is why readers check it for null.
     */
    private List<ConfigEntry> fixes = new ArrayList<ConfigEntry>();
    private Context mContext;
    private String clientId;
    private String channel;
    private String versionCode;
    private static DynamicFixManager sInstance = null;

    /**
     * Passed to ConfigLoader to choose which rule set to read.
     */
    private int configType;

    /**
     * Runs applyFixes in the background and then calls the callback on the main thread, whether or
     * not anything was updated or downloaded.
     */
    private class FixTask extends AsyncTask<Object, Object, Object> {
        private String configUrl;
        private LoadCallback callback;

        public FixTask(String configUrl, LoadCallback callback) {
            this.configUrl = configUrl;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Starts at attempt 0, so up to MAX_LOAD_ATTEMPTS config update tries can run.
            applyFixes(this.configUrl, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            this.callback.onFixApplied();
            super.onPostExecute(result);
        }
    }

    public interface LoadCallback {

        void onFixApplied();
    }

    static {
        // Runs once when the class initializes, before any instance exists, because processEncrypt
        // is implemented in this native library.
        System.loadLibrary("fixer");
    }

    /**
     * Builds the fragment from the named class in the dex file when that file exists. If the file
     * is missing, or loading or instantiation fails, it instantiates the default class with the
     * same args. No digest check is done here; createFragment calls isDexVerified before calling
     * this.
     */
    private Fragment loadFragmentFromDex(Class<? extends Fragment> defaultFragmentClass, String dexFileName, String className,
                                         Activity context, Bundle args) {
        File dexFile = new File(FixerPaths.getDexDir(mContext), dexFileName);
        Fragment fragment = null;
        if (!dexFile.exists()) {
            fragment = Fragment.instantiate(context, defaultFragmentClass.getCanonicalName(), args);
        } else {
            File cacheDir = new File(FixerPaths.getCacheDir(mContext));
            // The output folder for optimized dex must exist before the DexClassLoader is built.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The parent is the activity's class loader, so classes that the dex uses but does not
            // contain, such as Fragment, resolve to the app's own copies.
            DexClassLoader dexClassLoader = new DexClassLoader(dexFile.getAbsolutePath(),
                    FixerPaths.getCacheDir(mContext), null, context.getClassLoader());
            try {
                Class<?> fixClass = dexClassLoader.loadClass(className);
                try {
                    // newInstance needs a public no-argument constructor; the args are then
                    // attached, as Fragment.instantiate would do.
                    fragment = (Fragment) (fixClass.newInstance());
                    fragment.setArguments(args);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    fragment = Fragment.instantiate(context, defaultFragmentClass.getCanonicalName(), args);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                fragment = Fragment.instantiate(context, defaultFragmentClass.getCanonicalName(), args);
            }
        }
        return fragment;
    }

    /**
     * Returns a new instance of the rule's new class only when the dex exists, its uppercased
     * digest run through processEncrypt equals the check code ignoring case, and that class is
     * assignable to defaultObject's runtime class. Otherwise the same defaultObject comes back.
     */
    private <T> T loadInstanceFromDex(T defaultObject, ConfigEntry fix, Object... args) {
        File dexFile = new File(FixerPaths.getDexDir(mContext), fix.getDexFileName());
        if (!dexFile.exists() || !processEncrypt(FileDigest.digest(dexFile).toUpperCase()).equalsIgnoreCase(fix.getCheckCode())) {
            return defaultObject;
        }
        File cacheDir = new File(FixerPaths.getCacheDir(mContext));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        DexClassLoader dexClassLoader = new DexClassLoader(dexFile.getAbsolutePath(),
                FixerPaths.getCacheDir(mContext), null, mContext.getClassLoader());
        try {
            Class<?> fixClass = dexClassLoader.loadClass(fix.getNewClass());
            try {
                // If the loaded class is not a subtype of the default's class, nothing is built
                // and the default is kept.
                if (defaultObject.getClass().isAssignableFrom(fixClass)) {
                    if (args.length != 0) {
                        // The constructor is looked up by each argument's runtime class, except
                        // that any Context subclass is widened to Context. For example, args
                        // (Activity, String) need a constructor (Context, String), and an int
                        // argument arrives boxed, so it needs Integer, not int.
                        Class[] types = new Class[args.length];
                        for (int i = 0; i < args.length; i++) {
                            if (Context.class.isAssignableFrom(args[i].getClass())) {
                                types[i] = Context.class;
                            } else {
                                types[i] = args[i].getClass();
                            }
                        }

                        Constructor<?> constructor = fixClass.getDeclaredConstructor(types);
                        // Lets the loaded class keep its constructor non-public.
                        constructor.setAccessible(true);
                        defaultObject = (T) constructor.newInstance(args);
                    } else {
                        defaultObject = (T) fixClass.newInstance();
                    }
                }
            } catch (InstantiationException e) {
                // Each reflection failure is only printed, and the unchanged defaultObject is
                // returned.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return defaultObject;
    }

    /**
     * Asks ConfigDownloader for a fresh config and handles three results. On update it reloads the
     * rules, deletes old local dex and cache files, then downloads the dex for every rule that
     * matches this client. On not-modified it only reloads the rules. On failure it calls itself
     * with count + 1, so at most MAX_LOAD_ATTEMPTS (3) tries run; any other result ends the
     * method.
     */
    private void applyFixes(String configUrl, int count) {
        if (count < FixerPaths.MAX_LOAD_ATTEMPTS) {
            Short updateStatus = ConfigDownloader.getInstance(this.mContext).updateConfig(false, configUrl);

            if (updateStatus == ConfigDownloader.RESULT_UPDATED) {
                loadFixes();
                // Cleaning happens before the downloads, so afterwards the dex folder holds only
                // files fetched for the new rules.
                cleanLocalDex();
                if (fixes != null) {
                    Iterator<ConfigEntry> iter = fixes.iterator();
                    while (iter.hasNext()) {
                        ConfigEntry fix = iter.next();
                        // A non-empty client id or channel must equal ours exactly, and a
                        // non-empty min or max version bounds our version inclusively as integers.
                        // For example, version 12 passes min 10 and max 12 but fails max 11. Empty
                        // fields match every client, and the same four checks repeat in
                        // createFragment and fixObject.
                        if (!TextUtils.isEmpty(fix.getClientId()) && !fix.getClientId().equals(clientId))
                            continue;
                        if (!TextUtils.isEmpty(fix.getChannelId()) && !fix.getChannelId().equals(channel))
                            continue;

                        if (!TextUtils.isEmpty(fix.getSdkVersionMin())
                                && Integer.parseInt(versionCode) < Integer.parseInt(fix.getSdkVersionMin()))
                            continue;
                        if (!TextUtils.isEmpty(fix.getSdkVersionMax())
                                && Integer.parseInt(versionCode) > Integer.parseInt(fix.getSdkVersionMax()))
                            continue;

                        // Downloads run one after another on this background thread; a download
                        // that finally fails does not stop the rest.
                        downloadDex(fix.getDexFileName(), fix.getRemoteDexPath(), 0);
                    }
                }

            } else if (updateStatus == ConfigDownloader.RESULT_NOT_MODIFIED) {
                // Dex files already on disk are kept; only the rules are read again.
                loadFixes();

            } else if (updateStatus == ConfigDownloader.RESULT_FAILED) {
                applyFixes(configUrl, count + 1);
            }

        }
    }

    /**
     * Calls itself until a download succeeds or MAX_RETRY_COUNT (3) attempts have failed; giving
     * up after the last attempt is silent.
     */
    private void downloadDex(String dexFileName, String url, int attempt) {
        if (attempt < FixerPaths.MAX_RETRY_COUNT) {
            if (!ConfigDownloader.getInstance(this.mContext).downloadFile(dexFileName, url)) {
                downloadDex(dexFileName, url, attempt + 1);
            }
        }
    }

    private void setIdentity(String clientId, String channel, String version) {
        this.clientId = clientId;
        this.channel = channel;
        this.versionCode = version;
    }

    /**
     * One shared instance, created on the first call.
     */
    public static DynamicFixManager getInstance() {
        if (sInstance == null)
            sInstance = new DynamicFixManager();
        return sInstance;
    }

    private void loadFixes() {
        fixes = ConfigLoader.load(mContext, configType);
    }

    /**
     * Deletes plain files, not subfolders, in the cache and dex folders. If the dex folder is
     * missing, listFiles gives null and the resulting exception is only logged.
     */
    private void cleanLocalDex() {
        File dexDir = new File(FixerPaths.getDexDir(mContext));
        File cacheDir = new File(FixerPaths.getCacheDir(mContext));
        try {
            // Made if missing, as before a dex is loaded, so the dex folder below is cleaned too.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            for (File file : cacheDir.listFiles()) {
                if (file.isFile())
                    file.delete();
            }

            for (File file : dexDir.listFiles()) {
                if (file.isFile())
                    file.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "cleanLocalDex failed:" + e.getMessage());
        }
    }

    /**
     * Implemented in the native library loaded above; its result is compared, ignoring case, with
     * a rule's check code.
     */
    private native String processEncrypt(String hexDigest);

    /**
     * Also requires a non-empty check code, so a rule without one never passes.
     */
    private boolean isDexVerified(ConfigEntry fix) {
        File dexFile = new File(FixerPaths.getDexDir(mContext), fix.getDexFileName());
        return dexFile.exists() && !TextUtils.isEmpty(fix.getCheckCode())
                && processEncrypt(FileDigest.digest(dexFile).toUpperCase()).equalsIgnoreCase(fix.getCheckCode());
    }

    /**
     * Uses only the first rule whose old class equals the default class's canonical name and that
     * names both a new class and a dex file. If that rule's dex fails verification, the default is
     * returned without trying later rules. With no rules, no match, or any exception such as a
     * non-numeric version, the default class is instantiated with args.
     */
    public Fragment createFragment(Class<? extends Fragment> defaultFragmentClass, Activity context,
                                   Bundle args) {
        Fragment fragment = null;
        if (fixes == null) {
            fragment = Fragment.instantiate(context, defaultFragmentClass.getCanonicalName(), args);
        } else {
            try {
                String className = defaultFragmentClass.getCanonicalName();
                Iterator<ConfigEntry> iter = fixes.iterator();

                while (iter.hasNext()) {
                    ConfigEntry fix = iter.next();
                    if (!TextUtils.isEmpty(fix.getClientId()) && !fix.getClientId().equals(clientId))
                        continue;
                    if (!TextUtils.isEmpty(fix.getChannelId()) && !fix.getChannelId().equals(channel))
                        continue;
                    if (!TextUtils.isEmpty(fix.getSdkVersionMin())
                            && Integer.parseInt(versionCode) < Integer.parseInt(fix.getSdkVersionMin()))
                        continue;
                    if (!TextUtils.isEmpty(fix.getSdkVersionMax())
                            && Integer.parseInt(versionCode) > Integer.parseInt(fix.getSdkVersionMax()))
                        continue;

                    // Only canonical names are compared, so a nested class must be written as
                    // Outer.Inner in the rule.
                    if (!TextUtils.isEmpty(fix.getOldClass()) && fix.getOldClass().equals(className)) {
                        if (!TextUtils.isEmpty(fix.getNewClass())) {
                            if (!TextUtils.isEmpty(fix.getDexFileName())) {
                                if (!isDexVerified(fix)) {
                                    return Fragment.instantiate(context, defaultFragmentClass.getCanonicalName(), args);
                                }
                                return loadFragmentFromDex(defaultFragmentClass, fix.getDexFileName(), fix.getNewClass(),
                                        context, args);
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            fragment = Fragment.instantiate(context, defaultFragmentClass.getCanonicalName(), args);
        }
        return fragment;
    }

    /**
     * Works like createFragment, but the first matching rule that also has a check code decides,
     * and loadInstanceFromDex does the verification and fallback itself. Rules with an empty check
     * code are skipped here instead of ending the search.
     */
    public <T> T fixObject(T defaultObject, Object... args) {
        if (fixes == null) {
            return defaultObject;
        }

        try {
            // A null defaultObject throws here; the exception is caught and null is returned.
            String className = defaultObject.getClass().getCanonicalName();
            Iterator<ConfigEntry> iter = fixes.iterator();
            while (iter.hasNext()) {
                ConfigEntry fix = iter.next();
                if (!TextUtils.isEmpty(fix.getClientId()) && !fix.getClientId().equals(clientId))
                    continue;
                if (!TextUtils.isEmpty(fix.getChannelId()) && !fix.getChannelId().equals(channel))
                    continue;
                if (!TextUtils.isEmpty(fix.getSdkVersionMin())
                        && Integer.parseInt(versionCode) < Integer.parseInt(fix.getSdkVersionMin()))
                    continue;
                if (!TextUtils.isEmpty(fix.getSdkVersionMax())
                        && Integer.parseInt(versionCode) > Integer.parseInt(fix.getSdkVersionMax()))
                    continue;

                if (!TextUtils.isEmpty(fix.getOldClass()) && fix.getOldClass().equals(className)) {
                    if (!TextUtils.isEmpty(fix.getNewClass())) {
                        if (!TextUtils.isEmpty(fix.getDexFileName())) {
                            if (!TextUtils.isEmpty(fix.getCheckCode())) {
                                return loadInstanceFromDex(defaultObject, fix, args);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultObject;
    }

    /**
     * Must run before the other public methods: it sets the context that the path helpers and
     * ConfigLoader need and the identity that rule filters compare against. sdkVersionCode must
     * parse as an integer whenever a rule sets a version bound.
     */
    public void init(Context context, String clientId, String channel, String sdkVersionCode, int configType) {
        this.configType = configType;
        mContext = context.getApplicationContext();
        setIdentity(clientId, channel, sdkVersionCode);
        loadFixes();
    }

    public void applyFixAsync(String configUrl, LoadCallback callback) {
        // Returns at once; the callback fires on the main thread after applyFixes finishes.
        new FixTask(configUrl, callback).execute(0);
    }
}
