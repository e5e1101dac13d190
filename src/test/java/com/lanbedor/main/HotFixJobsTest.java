package com.lanbedor.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.SplashFragment;
import com.jaldanix.stubs.StaticFileStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The hot fix as a game starts it: initAppInfo, then setSplashStyle opens the splash, whose
 * DynamicFixManager.applyFixAsync downloads the fix config from the static file stand-in, parses
 * it and downloads the dex of each entry meant for this app (client id, channel 56, SDK version
 * code 1). Later fragments (createFragment) and singletons (fixObject) take a fix only from a
 * verified dex.
 * <p>
 * DexClassLoader reads no dex on the JVM, but it asks its parent class loader first, as it does on
 * Android: a fix class that the test itself holds (FixedSplashFragment, FixedPassportClient) is
 * loaded through it, a class that only a dex could hold is not found.
 */
public class HotFixJobsTest extends SdkTestCase {

    private static final String CONFIG_PATH = "/sdkfix/sdk.DynamicConfig.xml";
    private static final String SPLASH = SplashFragment.class.getName();
    private static final String PASSPORT = PassportClient.class.getName();
    private static final byte[] DEX = "dex\n035\0 a hot fix".getBytes(StandardCharsets.UTF_8);

    /** The fragment a fix hands over instead of the splash. */
    public static class FixedSplashFragment extends Fragment {
    }

    /** The PassportClient a fix hands over, built with the Context that getInstance passes. */
    public static class FixedPassportClient extends PassportClient {
        public FixedPassportClient(Context context) {
            super(context);
        }
    }

    private StaticFileStub files;
    private Activity game;
    /** The stand-in serves every test of the JVM: each test publishes its dex under its own path. */
    private String dexPath = "/sdkfix/fix" + System.nanoTime() + ".dex";
    private String dexUrl;
    private String checkCode;
    private int configDownloads;

    @Before
    public void startGame() throws Exception {
        files = server().getFiles();
        dexUrl = files.publish(dexPath, DEX);
        configDownloads = files.getDownloadCount(CONFIG_PATH);
        checkCode = md5(md5(DEX).toUpperCase().getBytes(StandardCharsets.UTF_8));
        game = launchGame();
    }

    @Test
    public void splashDownloadsAndParsesTheConfigAndA304KeepsIt() throws Exception {
        // the parser hands the text over in pieces at the entity; the whole URL is kept
        dexUrl += "?rev=3&amp;ch=56";
        files.publish(CONFIG_PATH, config(entry("", "", "", "", SPLASH, "fix.NewSplash", "fix.dex", checkCode)));
        File configFile = new File(app.getFilesDir(), "fixer/config/tortatix.sdk.JaldaNixDynamicConfig.xml");

        runSplash();
        assertEquals(configDownloads + 1, files.getDownloadCount(CONFIG_PATH));
        // the entry was read: its dex is downloaded
        assertEquals(1, files.getDownloadCount(dexPath));
        byte[] stored = Files.readAllBytes(configFile.toPath());

        runSplash();
        // If-Modified-Since is answered 304: the stored config and its dex stay
        assertEquals(configDownloads + 1, files.getDownloadCount(CONFIG_PATH));
        assertEquals(1, files.getDownloadCount(dexPath));
        assertArrayEquals(stored, Files.readAllBytes(configFile.toPath()));
        assertArrayEquals(new String[] {"fix.dex"}, dexFolder().list());
    }

    @Test
    public void aChunkedConfigIsStoredWhileACutConfigOrDexIsNotKept() throws Exception {
        File configFile = new File(app.getFilesDir(), "fixer/config/tortatix.sdk.JaldaNixDynamicConfig.xml");
        byte[] first = config(entry("", "", "", "", SPLASH, "fix.NewSplash", "fix.dex", checkCode));
        files.publish(CONFIG_PATH, first);
        files.setDelivery(CONFIG_PATH, StaticFileStub.Delivery.CHUNKED);
        runSplash();
        assertArrayEquals(first, Files.readAllBytes(configFile.toPath()));
        assertEquals(1, files.getDownloadCount(dexPath));

        // a newer config is cut off: the stored one stays whole
        files.publish(CONFIG_PATH, config(entry("", "", "", "", SPLASH, "fix.NewSplash", "cut.dex", checkCode)));
        files.setDelivery(CONFIG_PATH, StaticFileStub.Delivery.CUT);
        runSplash();
        assertArrayEquals(first, Files.readAllBytes(configFile.toPath()));

        // sent whole it is stored, and its dex, cut off each time, is tried again and not kept
        files.setDelivery(CONFIG_PATH, StaticFileStub.Delivery.WHOLE);
        files.setDelivery(dexPath, StaticFileStub.Delivery.CUT);
        runSplash();
        assertEquals(4, files.getDownloadCount(dexPath));
        assertArrayEquals(new String[0], dexFolder().list());
    }

    @Test
    public void matchingEntriesGetTheirDexDownloadedAndVerified() throws Exception {
        files.publish(CONFIG_PATH, config(
                entry(CLIENT_ID, CHANNEL_ID, "1", "1", SPLASH, FixedSplashFragment.class.getName(), "splash.dex", checkCode),
                entry("", "", "", "", PASSPORT, FixedPassportClient.class.getName(), "passport.dex", checkCode),
                notForThisApp(SPLASH, FixedSplashFragment.class.getName(), "other.dex", checkCode),
                entry("", "", "", "", SPLASH, FixedSplashFragment.class.getName(), "../outside.dex", checkCode)));

        runSplash();
        assertEquals(2, files.getDownloadCount(dexPath));
        String[] downloaded = dexFolder().list();
        Arrays.sort(downloaded);
        assertArrayEquals(new String[] {"passport.dex", "splash.dex"}, downloaded);
        assertFalse(new File(dexFolder(), "../outside.dex").exists());

        // FileDigest and processEncrypt verify both dex files against their check codes
        assertSame(FixedSplashFragment.class, top(openSplash()).getClass());
        assertSame(FixedPassportClient.class, PassportClient.getInstance(app).getClass());
    }

    @Test
    public void fixesThatDoNotApplyHandBackTheDefaults() throws Exception {
        String wrongCode = md5("another dex".getBytes(StandardCharsets.UTF_8));
        files.publish(CONFIG_PATH, config(
                notForThisApp(SPLASH, FixedSplashFragment.class.getName(), "fix.dex", checkCode),
                entry("", "", "", "", SPLASH, FixedSplashFragment.class.getName(), "fix.dex", wrongCode),
                notForThisApp(PASSPORT, FixedPassportClient.class.getName(), "fix.dex", checkCode),
                entry("", "", "", "", PASSPORT, FixedPassportClient.class.getName(), "fix.dex", wrongCode),
                // verified, but its class is only in the dex
                entry("", "", "", "", CorePlatform.class.getName(), "fix.CorePlatformFix", "fix.dex", checkCode)));

        runSplash();
        assertEquals(1, files.getDownloadCount(dexPath));

        assertSame(SplashFragment.class, runSplash().getClass());
        assertSame(PassportClient.class, PassportClient.getInstance(app).getClass());
        assertSame(CorePlatform.class, CorePlatform.getInstance().getClass());
    }

    /**
     * Opens the splash as setSplashStyle does and waits until it has handled the fix config and
     * closed. Returns the fragment it showed.
     */
    private Fragment runSplash() {
        ActivityContainer splash = openSplash();
        Fragment shown = top(splash);
        waitUntil("the splash to close", () -> splash.isFinishing());
        return shown;
    }

    private ActivityContainer openSplash() {
        JaldaNixPlatform.getInstance().setSplashStyle(game, JaldaNixPlatform.SPLASH_STYLE_LIGHT);
        return startNext(ActivityContainer.class);
    }

    private File dexFolder() {
        return new File(app.getFilesDir(), "fixer/dex");
    }

    private static byte[] config(String... entries) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configs>\n" + String.join("", entries)
                + "</configs>\n").getBytes(StandardCharsets.UTF_8);
    }

    /** A verified fix of oldClass for another client id, another channel, and SDK versions above and below 1. */
    private String notForThisApp(String oldClass, String newClass, String dexFileName, String checkCode) {
        return entry("other-client", "", "", "", oldClass, newClass, dexFileName, checkCode)
                + entry("", "57", "", "", oldClass, newClass, dexFileName, checkCode)
                + entry("", "", "2", "", oldClass, newClass, dexFileName, checkCode)
                + entry("", "", "", "0", oldClass, newClass, dexFileName, checkCode);
    }

    private String entry(String clientId, String channelId, String versionMin, String versionMax,
                         String oldClass, String newClass, String dexFileName, String checkCode) {
        return "  <tortatix.sdk.JaldaNixDynamicConfig>\n"
                + "    <clientId>" + clientId + "</clientId><channelId>" + channelId + "</channelId>\n"
                + "    <sdkVersionMin>" + versionMin + "</sdkVersionMin><sdkVersionMax>" + versionMax + "</sdkVersionMax>\n"
                + "    <oldClass>" + oldClass + "</oldClass><newClass>" + newClass + "</newClass>\n"
                + "    <dexFileName>" + dexFileName + "</dexFileName><remoteDexPath>" + dexUrl + "</remoteDexPath>\n"
                + "    <checkCode>" + checkCode + "</checkCode>\n"
                + "  </tortatix.sdk.JaldaNixDynamicConfig>\n";
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
