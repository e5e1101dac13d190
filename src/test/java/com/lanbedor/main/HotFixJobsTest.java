package com.lanbedor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.SplashFragment;
import com.jaldanix.stubs.StaticFileStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The hot fix as a game starts it: initAppInfo, then setSplashStyle opens the splash, whose
 * DynamicFixManager.applyFixAsync downloads the fix config from the static file stand-in, parses
 * it and downloads the dex of each entry that matches the app. The next splash, and every
 * getInstance of a singleton, asks DynamicFixManager for a fix.
 */
public class HotFixJobsTest extends SdkTestCase {

    private static final String CONFIG_PATH = "/sdkfix/sdk.DynamicConfig.xml";
    private static final String SPLASH = SplashFragment.class.getName();
    private static final byte[] DEX = "dex\n035\0 a fixed splash".getBytes(StandardCharsets.UTF_8);

    /** The fragment a verified fix names; the dex loader finds it through its parent loader. */
    public static class FixedSplashFragment extends SplashFragment {
    }

    /** The PassportClient a verified fix names; built with the Context that getInstance passes. */
    public static class FixedPassportClient extends PassportClient {
        public FixedPassportClient(Context context) {
            super(context);
        }
    }

    private StaticFileStub files;
    private Activity game;

    @Before
    public void startGame() {
        org.robolectric.shadows.ShadowLog.stream = System.out; System.out.println("T0 " + System.nanoTime()/1000000);
        files = server().getFiles();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        JaldaNixPlatform.getInstance().initAppInfo(game, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
    }

    @Test
    public void splashDownloadsTheConfigAndA304KeepsIt() throws Exception {
        String dexUrl = files.publish("/sdkfix/job1.dex", DEX);
        files.publish(CONFIG_PATH, config(entry("", "", "", "", SPLASH, FixedSplashFragment.class.getName(),
                "job1.dex", dexUrl, checkCode(DEX))));
        File configFile = new File(app.getFilesDir(), "fixer/config/tortatix.sdk.JaldaNixDynamicConfig.xml");
        File dex = new File(app.getFilesDir(), "fixer/dex/job1.dex");

        System.out.println("T1 " + System.nanoTime()/1000000);
        runSplash();
        System.out.println("T2 " + System.nanoTime()/1000000);
        // the parser read the entry: its dex was downloaded
        assertEquals(1, files.getDownloadCount(CONFIG_PATH));
        assertEquals(1, files.getDownloadCount("/sdkfix/job1.dex"));
        assertTrue(dex.exists());
        byte[] stored = Files.readAllBytes(configFile.toPath());

        runSplash();
        // If-Modified-Since: answered 304, the stored config and its dex stay
        assertEquals(1, files.getDownloadCount(CONFIG_PATH));
        assertEquals(1, files.getDownloadCount("/sdkfix/job1.dex"));
        assertTrue(dex.exists());
        assertEquals(new String(stored, StandardCharsets.UTF_8),
                new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
    }

    /** Opens the splash as setSplashStyle does and waits until it has handled the fix config and closed. */
    private Fragment runSplash() {
        JaldaNixPlatform.getInstance().setSplashStyle(game, JaldaNixPlatform.SPLASH_STYLE_LIGHT);
        final ActivityContainer splash = startNext(ActivityContainer.class);
        Fragment shown = splash.getSupportFragmentManager().findFragmentById(
                splash.getResources().getIdentifier("content_layout", "id", splash.getPackageName()));
        waitUntil("the splash to close", () -> splash.isFinishing());
        return shown;
    }

    private static byte[] config(String... entries) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configs>\n" + String.join("", entries)
                + "</configs>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String entry(String clientId, String channelId, String versionMin, String versionMax,
                                String oldClass, String newClass, String dexFileName, String remoteDexPath,
                                String checkCode) {
        return "  <tortatix.sdk.JaldaNixDynamicConfig>\n"
                + "    <clientId>" + clientId + "</clientId><channelId>" + channelId + "</channelId>\n"
                + "    <sdkVersionMin>" + versionMin + "</sdkVersionMin><sdkVersionMax>" + versionMax + "</sdkVersionMax>\n"
                + "    <oldClass>" + oldClass + "</oldClass><newClass>" + newClass + "</newClass>\n"
                + "    <dexFileName>" + dexFileName + "</dexFileName><remoteDexPath>" + remoteDexPath + "</remoteDexPath>\n"
                + "    <checkCode>" + checkCode + "</checkCode>\n"
                + "  </tortatix.sdk.JaldaNixDynamicConfig>\n";
    }

    /** The config's check code of a dex: the native processEncrypt (upper-case MD5 hex) of its upper-case MD5 hex. */
    private static String checkCode(byte[] dex) throws Exception {
        return md5(md5(dex).toUpperCase().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
