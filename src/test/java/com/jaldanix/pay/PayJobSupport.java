package com.jaldanix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.util.AppStateUtil;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the pay job tests share: a game activity that initialises the SDK and logs in through the
 * SDK's own screens, the game's listeners, and the game's call to JaldaNixPlatform.payment.
 */
public abstract class PayJobSupport extends SdkTestCase {

    protected static final String PASSWORD = "secret123";
    private static int accounts;

    /** The codes the game's OnLoginListener and OnPayProcessListener got. */
    protected final List<Integer> loginCodes = new ArrayList<Integer>();
    protected final List<Integer> payCodes = new ArrayList<Integer>();
    protected Activity game;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void startGame() throws Exception {
        // Each test is a fresh launch: the rapid-click guard that payment and the account centre
        // share has seen no click yet.
        Field lastClick = AppStateUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        JaldaNixPlatform.getInstance().initAppInfo(game, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
    }

    @After
    public void restoreDefaultHandler() {
        // initAppInfo installs the SDK's crash handler, which kills the process on any crash.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** Logs a new full account in with its e-mail and password (doJaldaNixLogin → LocalLoginFragment). */
    protected void logIn() {
        String email = "payer" + (++accounts) + "@example.com";
        server().getPassport().addAccount(email, PASSWORD);
        JaldaNixPlatform.getInstance().doJaldaNixLogin(game, loginCodes::add);
        ActivityLogin login = startNext(ActivityLogin.class);
        ((EditText) view(login, "lib_account")).setText(email);
        ((EditText) view(login, "lib_password")).setText(PASSWORD);
        view(login, "lib_login_button").performClick();
        waitUntil("the login", () -> loginCodes.contains(ResponseCode.PLATFORM_LOGIN_SUCCESS));
        shadowOf(app).clearNextStartedActivities();
    }

    /** Logs a temporary account in with quick start (loginForGame → StartAccountFragment). */
    protected void logInAsGuest() {
        JaldaNixPlatform.getInstance().loginForGame(game, loginCodes::add);
        ActivityStartAccount start = startNext(ActivityStartAccount.class);
        view(start, "lib_quick_start_layout").performClick();
        waitUntil("the login", () -> loginCodes.contains(ResponseCode.PLATFORM_LOGIN_SUCCESS));
        shadowOf(app).clearNextStartedActivities();
    }

    /** The game pays for an order of this price (fen). */
    protected void payment(int price) {
        JaldaNixOrder order = new JaldaNixOrder();
        order.setOrderNo("game-order-" + price);
        order.setPrice(price);
        order.setServerId(7);
        order.setDescription("60 gems");
        order.setExt("ext-1");
        JaldaNixPlatform.getInstance().payment(game, order, payCodes::add);
    }

    /** Waits for the next activity the SDK starts and runs it to resumed, as the system would. */
    protected <T extends Activity> ActivityController<T> launch(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected View view(Activity activity, String id) {
        View view = activity.findViewById(id(id));
        assertNotNull(id, view);
        return view;
    }

    protected int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The body the stand-in serves for a GET of this URL. */
    protected static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
