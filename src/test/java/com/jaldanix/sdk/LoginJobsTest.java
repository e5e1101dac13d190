package com.jaldanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.sdk.account.AppInfoPrefs;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.AppInfo;
import com.jaldanix.sdk.floatwindow.FloatView;
import com.jaldanix.sdk.report.CrashHandler;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.stubs.PassportStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The login jobs of issue 7, each started as a game starts it (JaldaNixPlatform) and carried on
 * through the SDK's own screens against the account server stand-in.
 */
public class LoginJobsTest extends SdkTestCase {

    private Thread.UncaughtExceptionHandler defaultHandler;
    /** The codes the game's OnLoginListener got. */
    private final List<Integer> loginCodes = new ArrayList<Integer>();

    @Before
    public void keepDefaultHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        FloatView.URL_CONTENT = null;
    }

    @After
    public void restoreDefaultHandler() {
        // initAppInfo installs the SDK's crash handler, which kills the process on any crash.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    @Test
    public void initAppInfoSavesTheAppConfiguresPayAndFetchesTheStrategyUrl() {
        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, "");

        assertEquals("渠道号为空，请检查初始化参数", ShadowToast.getTextOfLatestToast());

        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);

        AppInfo saved = AppInfoPrefs.getInstance().loadAppInfo(app);
        assertEquals(CLIENT_ID, saved.getAppClientId());
        assertEquals(CLIENT_SECRET, saved.getAppClientSecret());
        assertEquals(CHANNEL_ID, saved.getChannelId());
        JaldaNixPayManager pay = JaldaNixPayManager.getInstance(app);
        assertEquals(CLIENT_ID, pay.getClientId());
        assertEquals(CHANNEL_ID, pay.getSGChannelId());
        assertEquals(CLIENT_SECRET, pay.getAppKey());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The strategy request sends the app id as its channel_id (runtime-gaps §3).
        final String strategyUrl = server().getPassportUrl() + "/strategy.html?channel_id=" + CLIENT_ID;
        waitUntil("the strategy URL", () -> strategyUrl.equals(FloatView.URL_CONTENT));
    }

    @Test
    public void loginForGameWithoutSavedAccountStartsAsGuest() {
        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        JaldaNixPlatform.getInstance().loginForGame(app, loginCodes::add);
        ActivityStartAccount start = startNext(ActivityStartAccount.class);

        view(start, "lib_quick_start_layout").performClick();

        waitUntil("the login result", () -> !loginCodes.isEmpty());
        assertEquals(List.of(ResponseCode.PLATFORM_LOGIN_SUCCESS), loginCodes);
        Account account = JaldaNixPlatform.getInstance().getCurrentAccount(app);
        PassportStub.UserRecord guest = server().getPassport().findByToken(account.getToken());
        assertTrue(guest.guest);
        assertEquals(guest.id, account.getUserId());
        assertEquals(Account.PLATFORM_TEMP, account.getPlatform());
        assertTrue(start.isFinishing());
    }

    private View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }
}
