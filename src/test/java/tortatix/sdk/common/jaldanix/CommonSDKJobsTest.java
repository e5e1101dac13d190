package tortatix.sdk.common.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.bean.AppInfo;
import com.jaldanix.sdk.floatwindow.FloatController;
import com.jaldanix.sdk.floatwindow.FloatService;
import com.jaldanix.sdk.floatwindow.QuitButton;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.SplashFragment;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.stubs.PassportStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The channel adapter's jobs, driven through the host framework stand-in as a game drives it:
 * init, login, pay, logout, resume and pause.
 */
public class CommonSDKJobsTest extends SdkTestCase {

    private final List<String> events = new ArrayList<String>();
    private final List<String> eventData = new ArrayList<String>();
    private Activity game;
    private CommonSDK sdk;

    @Before
    public void openGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new CommonSDK();
    }

    @Test
    public void initSetsOrientationAppInfoAndSplashAndReportsSuccess() throws Exception {
        sdk.init(game, initJson("true").toString(), this::onEvent);

        assertEquals(Arrays.asList("initSucceed"), events);
        assertEquals(JaldaNixPlatform.SCREEN_ORIENTATION_LAND, JaldaNixPlatform.getInstance().getScreenOrientation(game));
        AppInfo appInfo = CorePlatform.getInstance().getAppInfo(game);
        assertEquals(CLIENT_ID, appInfo.getAppClientId());
        assertEquals(CLIENT_SECRET, appInfo.getAppClientSecret());
        assertEquals(CHANNEL_ID, appInfo.getChannelId());
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), splash.getComponent().getClassName());
        assertEquals(JaldaNixPlatform.SPLASH_STYLE_LIGHT, splash.getIntExtra("splashStyle", -1));

        new CommonSDK().init(game, initJson("false").toString(), null);
        assertEquals(JaldaNixPlatform.SCREEN_ORIENTATION_PORT, JaldaNixPlatform.getInstance().getScreenOrientation(game));

        JSONObject noOrientation = initJson("true");
        noOrientation.remove(CommonConfigReader.CHANNEL_ORIENTATION);
        events.clear();
        new CommonSDK().init(game, noOrientation.toString(), this::onEvent);
        assertEquals(Arrays.asList("initFailed"), events);
    }

    @Test
    public void guestLoginReportsSuccessAndOpensFloatWindowWhoseQuitReportsLogout() throws Exception {
        sdk.init(game, initJson("true").toString(), this::onEvent);
        loginAsGuest();

        assertEquals(Arrays.asList("initSucceed", "loginSucceed"), events);
        JSONObject login = new JSONObject(eventData.get(1));
        PassportStub.UserRecord guest = server().getPassport().findByToken(login.getString("token"));
        assertTrue(guest.guest);
        assertEquals(String.valueOf(guest.id), login.getString("userId"));
        assertTrue(FloatController.getInstance().isOpen());
        Intent floatIntent = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), floatIntent.getComponent().getClassName());

        // the system starts the float window's service; the player opens its menu and quits
        Robolectric.buildService(FloatService.class, floatIntent).create().startCommand(0, 1);
        tap(floatWindowView(View.class, "jaldanix").getRootView());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        QuitButton quit = floatWindowView(QuitButton.class, null);
        assertTrue(quit.isShown());
        quit.performClick();

        assertEquals(Arrays.asList("initSucceed", "loginSucceed", "logoutSucceed"), events);
        assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
    }

    private void loginAsGuest() {
        sdk.login();
        ActivityStartAccount start = startNext(ActivityStartAccount.class);
        start.findViewById(id("lib_quick_start_layout")).performClick();
        waitUntil("the game's login result", () -> events.size() > 1);
    }

    /** The first view of this type (and id name, if given) shown in a window of the float window. */
    private <T extends View> T floatWindowView(Class<T> type, String idName) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windowManager.getViews()) {
            T view = find(window, type, idName == null ? View.NO_ID : id(idName));
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the float window");
    }

    private static <T extends View> T find(View view, Class<T> type, int id) {
        if (type.isInstance(view) && (id == View.NO_ID || view.getId() == id)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private JSONObject initJson(String orientation) throws Exception {
        return new JSONObject()
                .put(CommonConfigReader.CHANNEL_CLIENT_ID, CLIENT_ID)
                .put(CommonConfigReader.CHANNEL_CLIENT_SECRET, CLIENT_SECRET)
                .put(CommonConfigReader.CHANNEL_CHANNEL_ID, CHANNEL_ID)
                .put(CommonConfigReader.CHANNEL_ORIENTATION, orientation);
    }

    private void onEvent(String event, String data) {
        events.add(event);
        eventData.add(data);
    }
}
