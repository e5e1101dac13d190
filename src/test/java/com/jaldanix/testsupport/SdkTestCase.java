package com.jaldanix.testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.util.AppStateUtil;
import com.jaldanix.stubs.PayStub;
import com.jaldanix.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Base of the SDK's job tests. One stand-in server (stubs/) runs for the whole JVM on a free port
 * of 127.0.0.1; its URLs are set as system properties before PassportUrls and PayConstants load.
 * The SDK keeps its state in singletons, which outlive Robolectric's per-test Application: each
 * test starts with them cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    public static final String CLIENT_ID = "game-client";
    public static final String CLIENT_SECRET = "game-secret";
    public static final String CHANNEL_ID = "56";

    private static StubServer server;

    /** The SDK singletons that hold a context, an account or a listener between calls. */
    private static final String[] SINGLETONS = {
            "com.lanbedor.main.DynamicFixManager",
            "com.lanbedor.net.ConfigDownloader",
            "com.jaldanix.sdk.JaldaNixPlatform",
            "com.jaldanix.sdk.CorePlatform",
            "com.jaldanix.sdk.account.AccountManager",
            "com.jaldanix.sdk.account.AccountSessionHelper",
            "com.jaldanix.sdk.account.AppInfoPrefs",
            "com.jaldanix.sdk.net.PassportClient",
            "com.jaldanix.sdk.db.AccountDBManager",
            "com.jaldanix.sdk.db.AccountDao",
            "com.jaldanix.sdk.util.NetworkUtil",
            "com.jaldanix.sdk.ui.ActivityTracker",
            "com.jaldanix.sdk.floatwindow.FloatController",
            "com.jaldanix.sdk.report.CrashHandler",
            // its device id comes from a random ANDROID_ID here: each test is a new device
            "com.jaldanix.sdk.report.ParamsCollector",
            "com.jaldanix.pay.JaldaNixPayManager",
            "com.jaldanix.pay.net.PayClient",
            "com.evdavan.pay.ActivityStack",
            "com.jaldanix.sdk.util.AppStateUtil",
            "com.jaldanix.sdk.util.ToastUtils",
            "com.jaldanix.pay.util.ToastUtil",
            "com.jaldanix.pay.util.NetworkHelper",
    };

    /** The singletons that their classes create when they load. */
    private static final List<String> EAGER = Arrays.asList(
            "com.jaldanix.sdk.JaldaNixPlatform",
            "com.jaldanix.sdk.CorePlatform",
            "com.jaldanix.sdk.account.AccountManager",
            "com.jaldanix.sdk.account.AccountSessionHelper",
            "com.jaldanix.sdk.account.AppInfoPrefs");

    private static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    protected Application app;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer();
                server.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (Map.Entry<String, String> property : server.getSdkProperties().entrySet()) {
                System.setProperty(property.getKey(), property.getValue());
            }
            server.getPassport().registerClient(CLIENT_ID, CLIENT_SECRET);
        }
        return server;
    }

    /** initAppInfo installs the SDK's crash handler, which ends the JVM: each test puts the default back. */
    @After
    public void restoreUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(DEFAULT_HANDLER);
    }

    @Before
    public void setUpSdk() throws Exception {
        server();
        app = RuntimeEnvironment.getApplication();
        for (String name : SINGLETONS) {
            clearStatics(Class.forName(name));
        }
    }

    /** Clears a class's static references; a singleton that its class creates eagerly is made anew. */
    private static void clearStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == long.class) {
                // AppStateUtil's last click time: a click in the test before is no rapid click
                field.setAccessible(true);
                field.setLong(null, 0L);
            } else if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                    && !field.getType().isPrimitive() && field.getType() != String.class) {
                field.setAccessible(true);
                Object fresh = null;
                if (field.getType() == type && EAGER.contains(type.getName())) {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    fresh = constructor.newInstance();
                }
                field.set(null, fresh);
            }
        }
    }

    /** The billing stand-in leaves every order unpaid: only a test marks one paid and credited. */
    public static void markPaid(long orderId) {
        for (PayStub.Order order : server().getPay().getOrders()) {
            if (order.orderId == orderId) {
                order.payStatus = 1;
                order.chargeStatus = 1;
            }
        }
    }

    /** Runs the main looper and lets background work go on until the condition holds (10 s at most). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the next activity the SDK asked for, as the system would, and runs it to resumed. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity the SDK starts and runs it to resumed, as the system would. */
    public <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // an earlier start (the splash, say) may still be on record: wait for this one on top
        waitUntil(type.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A game's activity, started, that has called initAppInfo with this client and channel. */
    public static Activity launchGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        JaldaNixPlatform.getInstance().initAppInfo(game, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        return game;
    }

    /**
     * Logs in as the game asks (doJaldaNixLogin) through the login screen the SDK opens, as a player
     * would; waits until the game's listener, which adds each code to loginCodes, got the success.
     */
    public void logInOnScreen(Activity game, String account, String password, List<Integer> loginCodes) {
        JaldaNixPlatform.getInstance().doJaldaNixLogin(game, loginCodes::add);
        submitLogin(startNext(ActivityLogin.class), account, password);
        waitUntil("the login", () -> loginCodes.contains(ResponseCode.PLATFORM_LOGIN_SUCCESS));
    }

    /** Fills the login screen's account and password and taps its login button. */
    public static void submitLogin(ActivityLogin login, String account, String password) {
        type(login, "lib_account", account);
        type(login, "lib_password", password);
        view(login, "lib_login_button").performClick();
    }

    /** Taps quick start on the start screen the SDK asked for; returns that screen. */
    public ActivityStartAccount quickStart() {
        ActivityStartAccount start = startNext(ActivityStartAccount.class);
        view(start, "lib_quick_start_layout").performClick();
        return start;
    }

    /** The id of the SDK's view with this name. */
    public static int id(String name) {
        Application application = RuntimeEnvironment.getApplication();
        return application.getResources().getIdentifier(name, "id", application.getPackageName());
    }

    /** The view with this id name in the activity; it must be there. */
    public static View view(Activity activity, String name) {
        View view = activity.findViewById(id(name));
        assertNotNull(name, view);
        return view;
    }

    /** The view with this id name in the fragment's views; it must be there. */
    public static View view(Fragment fragment, String name) {
        View view = fragment.getView().findViewById(id(name));
        assertNotNull(name, view);
        return view;
    }

    /** The fragment on top of an SDK activity's stack (in its content_layout). */
    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(id("content_layout"));
    }

    /** Types the text into the field with this id name, as a player would. */
    public static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    public static void type(Fragment fragment, String name, String text) {
        ((TextView) view(fragment, name)).setText(text);
    }

    /** The text the view with this id name shows. */
    public static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    public static String text(Fragment fragment, String name) {
        return ((TextView) view(fragment, name)).getText().toString();
    }

    /** The shown TextView (or Button) with this text in root's tree, or null. */
    public static View findText(View root, String text) {
        return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** The first shown view in root's tree that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (root.isShown() && match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The player's next tap comes after the 500 ms in which AppStateUtil.isRapidClick ignores a
     * repeated tap (the tests themselves run faster than a player).
     */
    public static void tapLater() {
        try {
            Field lastClickTime = AppStateUtil.class.getDeclaredField("lastClickTime");
            lastClickTime.setAccessible(true);
            lastClickTime.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The order the pay server stand-in got last. */
    public static PayStub.Order lastOrder() {
        List<PayStub.Order> orders = server().getPay().getOrders();
        return orders.get(orders.size() - 1);
    }
}
