/*
 * Tests CommonSDK as a game drives it: each test builds a new activity and a new CommonSDK, calls
 * init with a JSON of channel settings, then login, pay, pause, resume or logout, and compares the
 * event names passed to the callback. onEvent appends each event name to events and its data to
 * eventData at the same index, so eventData.get(1) is the data of the second event. UI steps find
 * views in started activities, dialogs or the window manager and click them, and waitUntil polls
 * for results that come from background work. Login is only expected to succeed after a successful
 * init.
 */
package tortatix.sdk.common.jaldanix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.jaldanix.pay.net.PayConstants;
import com.jaldanix.pay.ui.PayActivity;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.bean.AppInfo;
import com.jaldanix.sdk.floatwindow.FloatController;
import com.jaldanix.sdk.floatwindow.FloatService;
import com.jaldanix.sdk.floatwindow.QuitButton;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.stubs.PassportStub;
import com.jaldanix.stubs.PayStub;
import com.jaldanix.testsupport.SdkTestCase;
import com.tortatix.sdk.core.param.OrderParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The channel adapter's jobs, driven through the host framework stand-in as a game drives it:
 * init, login, pay, logout, resume and pause.
 */
public class CommonSDKJobsTest extends SdkTestCase {

    /**
     * Filled in step with eventData by onEvent: index i of both lists belongs to the same
     * callback.
     */
    private final List<String> events = new ArrayList<String>();
    private final List<String> eventData = new ArrayList<String>();
    private Activity game;
    /**
     * Tests that need a second init build another CommonSDK rather than calling init on this one
     * again.
     */
    private CommonSDK sdk;

    @Before
    public void openGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new CommonSDK();
    }

    @Test
    public void initSetsOrientationAppInfoAndSplashAndReportsSuccess() throws Exception {
        // The events are checked right after init with no waiting, so init reports its result
        // before it returns.
        sdk.init(game, initJson("true").toString(), this::onEvent);

        assertEquals(Arrays.asList("initSucceed"), events);
        // "true" for the orientation setting gives landscape, "false" gives portrait, as the
        // second init below shows.
        assertEquals(JaldaNixPlatform.SCREEN_ORIENTATION_LAND, JaldaNixPlatform.getInstance().getScreenOrientation(game));
        AppInfo appInfo = CorePlatform.getInstance().getAppInfo(game);
        assertEquals(CLIENT_ID, appInfo.getAppClientId());
        assertEquals(CLIENT_SECRET, appInfo.getAppClientSecret());
        assertEquals(CHANNEL_ID, appInfo.getChannelId());
        // init also starts the splash activity, with the light splash style passed as the int
        // extra splashStyle.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), splash.getComponent().getClassName());
        assertEquals(JaldaNixPlatform.SPLASH_STYLE_LIGHT, splash.getIntExtra("splashStyle", -1));

        // A null callback is accepted; this init only serves to switch the orientation.
        new CommonSDK().init(game, initJson("false").toString(), null);
        assertEquals(JaldaNixPlatform.SCREEN_ORIENTATION_PORT, JaldaNixPlatform.getInstance().getScreenOrientation(game));

        JSONObject noOrientation = initJson("true");
        // Without the orientation key init reports initFailed, so that key is required.
        noOrientation.remove(CommonConfigReader.CHANNEL_ORIENTATION);
        events.clear();
        new CommonSDK().init(game, noOrientation.toString(), this::onEvent);
        assertEquals(Arrays.asList("initFailed"), events);
    }

    @Test
    public void guestLoginReportsSuccessAndOpensFloatWindowWhoseQuitReportsLogout() throws Exception {
        sdk.init(game, initJson("true").toString(), this::onEvent);
        // loginAsGuest waits for a second event, so events holds exactly the init and login
        // results here.
        loginAsGuest();

        assertEquals(Arrays.asList("initSucceed", "loginSucceed"), events);
        JSONObject login = new JSONObject(eventData.get(1));
        // The login data is JSON whose token maps back to a guest record in the passport stub, and
        // whose userId is that record's id as a string.
        PassportStub.UserRecord guest = server().getPassport().findByToken(login.getString("token"));
        assertTrue(guest.guest);
        assertEquals(String.valueOf(guest.id), login.getString("userId"));
        assertTrue(FloatController.getInstance().isOpen());
        // Robolectric records the request to start FloatService but does not create the service
        // itself.
        Intent floatIntent = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), floatIntent.getComponent().getClassName());

        // the system starts the float window's service; the player opens its menu and quits
        Robolectric.buildService(FloatService.class, floatIntent).create().startCommand(0, 1);
        // Tapping the root of the view whose id name is jaldanix opens the menu; a second of
        // looper time lets it appear before the quit button is looked up.
        tap(floatWindowView(View.class, "jaldanix").getRootView());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        floatWindowView(QuitButton.class, null).performClick();

        assertEquals(Arrays.asList("initSucceed", "loginSucceed", "logoutSucceed"), events);
        // Quitting from the float window logs out: no current account is left.
        assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
    }

    @Test
    public void loginFailsWhenInitFailedAndIsCancelledFromTheAutoLoginDialog() throws Exception {
        // A missing client id makes init fail, and a login after a failed init reports
        // loginFailed.
        JSONObject noClientId = initJson("true");
        noClientId.remove(CommonConfigReader.CHANNEL_CLIENT_ID);
        sdk.init(game, noClientId.toString(), this::onEvent);
        sdk.login();
        assertEquals(Arrays.asList("initFailed", "loginFailed"), events);

        events.clear();
        sdk = new CommonSDK();
        sdk.init(game, initJson("true").toString(), this::onEvent);
        loginAsGuest();
        // with a cached account the next login is automatic, behind a dialog the player can cancel
        sdk.login();
        // The auto login dialog's cancel button reports loginCancelled to the game.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        assertEquals(Arrays.asList("initSucceed", "loginSucceed", "loginCancelled"), events);
        // let the cancelled auto login's background check end before the next test
        AtomicBoolean checked = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this task runs only after the
        // tasks queued before it have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
        waitUntil("the cancelled auto login's check", checked::get);
    }

    @Test
    public void payReportsPaidFailedAndOrderedByHowThePayPageEnds() throws Exception {
        sdk.init(game, initJson("true").toString(), this::onEvent);
        // An email account is registered in the passport stub and logged in through the account
        // pages rather than as a guest.
        server().getPassport().addAccount("payer@example.com", "secret1");
        loginWithAccount("payer@example.com", "secret1");

        // Amount 600, description, server id 3 and extension role-7, which the order checks below
        // read back from the pay stub.
        ActivityController<PayActivity> page = openPayPage(new OrderParams(600, "60 gems", 3, "role-7"));
        // set before initAppInfo, the landscape orientation still reaches the pay page
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.get().getRequestedOrientation());
        PayStub.Order order = lastOrder();
        assertEquals(600, order.amount);
        assertEquals("60 gems", order.desc);
        assertEquals("3", order.serverId);
        assertEquals("role-7", order.ext);
        // The SDK makes its own app order id of 32 lowercase hex digits; the second pay shows a
        // new id per order.
        assertTrue(order.appOrder, order.appOrder.matches("[0-9a-f]{32}"));
        // Code 0 ends in paySucceed.
        followPayPageLink(page, order, 0);
        assertEquals("paySucceed", events.get(events.size() - 1));

        page = openPayPage(new OrderParams(100, "10 gems", 3, "role-7"));
        assertFalse(lastOrder().appOrder.equals(order.appOrder));
        // Code 1 ends in payFailed.
        followPayPageLink(page, lastOrder(), 1);
        assertEquals("payFailed", events.get(events.size() - 1));

        // the pay server refuses the order
        tapLater();
        // A negative amount is refused by the pay server; no pay page is launched here.
        sdk.pay(new OrderParams(-100, "10 gems", 3, "role-7"));
        // Five events: init, login, paid, failed and this refusal.
        waitUntil("the refused order's result", () -> events.size() == 5);
        assertEquals("payFailed", events.get(4));

        // the player goes back to the game without paying
        page = openPayPage(new OrderParams(100, "10 gems", 3, "role-7"));
        // Back opens a confirm dialog; confirming finishes the page, which the game hears as
        // payOrdered.
        page.get().onBackPressed();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertTrue(page.get().isFinishing());
        // The page is taken through pause, stop and destroy, as a finished activity would be,
        // before the events are compared.
        page.pause().stop().destroy();
        assertEquals(Arrays.asList("initSucceed", "loginSucceed", "paySucceed", "payFailed", "payFailed", "payOrdered"), events);
    }

    @Test
    public void pauseStopsFloatWindowResumeRestartsItAndLogoutClosesIt() throws Exception {
        sdk.init(game, initJson("true").toString(), this::onEvent);
        loginAsGuest();
        // Login started the float window service.
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<String> completed = new ArrayList<String>();

        // onPause stops the float window service and runs the given callback; onResume starts the
        // service again and runs its callback.
        sdk.onPause(() -> completed.add("pause"));
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sdk.onResume(() -> completed.add("resume"));
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Arrays.asList("pause", "resume"), completed);

        // logout reports logoutSucceed, clears the current account, stops the service and closes
        // the float window.
        sdk.logout();
        assertEquals(Arrays.asList("initSucceed", "loginSucceed", "logoutSucceed"), events);
        assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(FloatController.getInstance().isOpen());
    }

    /**
     * quickStart takes the guest path; the wait for more than one event assumes the init event is
     * already recorded.
     */
    private void loginAsGuest() {
        sdk.login();
        quickStart();
        waitUntil("the game's login result", () -> events.size() > 1);
    }

    /**
     * The account button on the start page opens ActivityLogin, where the email and password are
     * submitted.
     */
    private void loginWithAccount(String email, String password) {
        sdk.login();
        view(startNext(ActivityStartAccount.class), "lib_sg_account_start_layout").performClick();
        submitLogin(startNext(ActivityLogin.class), email, password);
        waitUntil("the game's login result", () -> events.size() > 1);
    }

    /** Pays as a game does and opens the pay page that the SDK starts. */
    private ActivityController<PayActivity> openPayPage(OrderParams order) {
        tapLater();
        sdk.pay(order);
        return launch(PayActivity.class);
    }

    /**
     * The pay page's return to order/ret.do, "paid" (code 0, which only a test gives: the billing
     * stand-in leaves orders unpaid) or "failed" (code 1), handed to the page's WebViewClient as
     * the WebView would; the SDK then closes the page.
     */
    private void followPayPageLink(ActivityController<PayActivity> page, PayStub.Order order, int code) {
        // The WebView that find locates in the pay page's view tree.
        WebView webView = (WebView) find(page.get().getWindow().getDecorView(), view -> view instanceof WebView);
        // For example, code 0 for an order with id 12 gives HOST followed by
        // /order/ret.do?orderId=12&code=0.
        String ret = PayConstants.HOST + "/order/ret.do?orderId=" + order.orderId + "&code=" + code;
        // True means the page's client handled the URL itself instead of letting the WebView load
        // it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ret));
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
    }

    /** The view of this type (and id name, if given) that the float window shows. */
    private <T extends View> T floatWindowView(Class<T> type, String idName) {
        // Every view added to the window manager is searched in turn, the float window's among
        // them.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windowManager.getViews()) {
            // With idName null only the type counts; otherwise the view's id must equal the
            // resource id of that name.
            View view = find(window, v -> type.isInstance(v) && (idName == null || v.getId() == id(idName)));
            if (view != null) {
                return type.cast(view);
            }
        }
        // Reached only when no window holds a matching view.
        throw new AssertionError("the float window shows no " + type.getSimpleName());
    }

    private static void tap(View view) {
        // Down and up share one timestamp, at 10,10 relative to the view, with meta state 0 so no
        // keys are held.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private JSONObject initJson(String orientation) throws Exception {
        // The four channel settings init reads; orientation is put in as the given string, not as
        // a boolean.
        return new JSONObject()
                .put(CommonConfigReader.CHANNEL_CLIENT_ID, CLIENT_ID)
                .put(CommonConfigReader.CHANNEL_CLIENT_SECRET, CLIENT_SECRET)
                .put(CommonConfigReader.CHANNEL_CHANNEL_ID, CHANNEL_ID)
                .put(CommonConfigReader.CHANNEL_ORIENTATION, orientation);
    }

    /**
     * Records one callback: its name to events and its data to eventData.
     */
    private void onEvent(String event, String data) {
        events.add(event);
        eventData.add(data);
    }
}
