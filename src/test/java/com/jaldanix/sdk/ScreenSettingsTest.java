/*
 * Checks that orientation, full-screen and debug settings made through JaldaNixPlatform on the
 * game activity reach both the SDK's login screen and the pay screen. The single test sets them,
 * logs in on ActivityLogin, then opens PayActivity after a payment call, and the shared helper
 * reads each screen's requested orientation and window attributes. Debug mode is judged from
 * Robolectric's captured log, and the @After hook turns the static Logger flag off so later tests
 * stay quiet.
 */
package com.jaldanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.pay.ui.PayActivity;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen settings: what the game sets through JaldaNixPlatform after initAppInfo
 * reaches the SDK's screens and the pay screens.
 */
public class ScreenSettingsTest extends SdkTestCase {

    @After
    public void quietLog() {
        Logger.setDebugEnabled(false);
    }

    @Test
    public void orientationFullScreenAndDebugModeReachTheScreens() {
        server().getPassport().addAccount("screen@example.com", "secret1");
        Activity game = launchGame();
        JaldaNixPlatform platform = JaldaNixPlatform.getInstance();
        platform.setScreenOrientation(game, JaldaNixPlatform.SCREEN_ORIENTATION_PORT);
        platform.setFullScreen(game, false);
        platform.setDebugMode(game, true);
        // The getters must return what was just set, before any screen is opened.
        assertEquals(JaldaNixPlatform.SCREEN_ORIENTATION_PORT, platform.getScreenOrientation(game));
        assertFalse(platform.isFullScreen(game));

        List<Integer> loginCodes = new ArrayList<Integer>();
        platform.doJaldaNixLogin(game, loginCodes::add);
        ActivityLogin login = startNext(ActivityLogin.class);
        assertPortraitWithoutFullScreen(login);
        submitLogin(login, "screen@example.com", "secret1");
        // A LOGIN_SUCCESS code in the list proves the login finished, so the log line below has
        // been written.
        waitUntil("the login", () -> loginCodes.contains(ResponseCode.PLATFORM_LOGIN_SUCCESS));
        // Debug mode lets the SDK's log through.
        assertTrue(ShadowLog.getLogsForTag("CorePlatform").stream()
                .anyMatch(entry -> "ResponseCode.PLATFORM_LOGIN_SUCCES".equals(entry.msg)));

        JaldaNixOrder order = new JaldaNixOrder();
        order.setOrderNo("screen-order");
        order.setPrice(600);
        order.setServerId(7);
        order.setDescription("60 gems");
        // The pay callback does nothing: only the screen's window setup is checked, on a
        // PayActivity that launch builds directly.
        platform.payment(game, order, code -> { });
        assertPortraitWithoutFullScreen(launch(PayActivity.class).get());
    }

    private static void assertPortraitWithoutFullScreen(Activity screen) {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        WindowManager.LayoutParams window = screen.getWindow().getAttributes();
        // A clear FLAG_FULLSCREEN bit masks to 0; the soft input mode is masked to its adjust bits
        // so other state bits do not affect the comparison.
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                window.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    }
}
