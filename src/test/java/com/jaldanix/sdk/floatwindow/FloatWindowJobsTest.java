/*
 * Covers the float window end to end: the player logs in on the SDK's screen, the game calls
 * startFloatView, and the test builds and destroys FloatService itself from the intents the SDK
 * sent, since Robolectric only records those intents. The logo and the menus are found by resource
 * id among the views held by the shadow window manager, and touches are dispatched to the logo's
 * parent window view. Each start must be followed by runStartedService and each stop or pause by
 * stopStoppedService, because both consume the next recorded intent. Time is moved with idleFor,
 * since the logo's timers keep the looper busy.
 */
package com.jaldanix.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.floatwindow.AbstractFloatView.Direction;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.account.PersonHomeFragment;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The float window: the game logs in, calls startFloatView, and the test runs the
 * FloatService the SDK asked for, as the system would; the windows are read from the window
 * manager. The logo's timers never leave the main looper idle, so time is advanced instead.
 */
public class FloatWindowJobsTest extends SdkTestCase {

    /**
     * The account created in setUpGame and used by every login in these tests.
     */
    private static final String EMAIL = "float@example.com";
    private static final String PASSWORD = "secret1";

    private final List<Integer> loginCodes = new ArrayList<Integer>();
    private Activity game;
    /**
     * The running service from the latest runStartedService; stopStoppedService destroys it, as
     * does a test that restarts it by hand.
     */
    private ServiceController<FloatService> service;

    @Before
    public void setUpGame() {
        // The strategy URL is a static that outlives each test, like the singletons.
        FloatView.URL_CONTENT = null;
        server().getPassport().addAccount(EMAIL, PASSWORD);
        game = launchGame();
    }

    /**
     * startFloatView starts nothing before login and, after login, refuses the application context
     * with a toast. With the game activity it shows the overlay hint once, whose positive button
     * opens this app's settings page, and starts the service; RIGHT at 0.5 places the logo at x
     * equal to the display width and at half the height, LEFT at x 0.
     */
    @Test
    public void startAfterLoginShowsLogoAtSideAndHeightAndTheOverlayHintOnce() {
        JaldaNixPlatform.getInstance().startFloatView(game, Direction.RIGHT, 0.5f, true);
        assertNull("no float window before login", shadowOf(app).getNextStartedService());

        logInOnScreen(game, EMAIL, PASSWORD, loginCodes);
        // Dialogs shown so far, taken after login, so the hint counts as exactly one new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        JaldaNixPlatform.getInstance().startFloatView(app, Direction.RIGHT, 0.5f, true);
        assertEquals("startFloatView接口传递Context参数错误！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        JaldaNixPlatform.getInstance().startFloatView(game, Direction.RIGHT, 0.5f, true);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(((TextView) hint.findViewById(id("tv_msg"))).getText().toString().contains("悬浮窗"));
        hint.findViewById(id("positiveButton")).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        runStartedService();
        WindowManager.LayoutParams params = logoParams();
        // The logo starts at x equal to the full display width on the right side.
        assertEquals(screen().getDefaultDisplay().getWidth(), params.x);
        assertEquals(heightAt(0.5f), params.y);

        JaldaNixPlatform.getInstance().stopFloatView(game, true);
        stopStoppedService();
        JaldaNixPlatform.getInstance().startFloatView(game, Direction.LEFT, 0.3f, true);
        runStartedService();
        // The count is unchanged after the second start, so no second hint appeared.
        assertEquals("the hint shows only the first time", dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, logoParams().x);
    }

    /**
     * A tap spreads the visible menu as Account, Raiders, Quit, with every other menu window
     * holding the same items reversed. A second tap folds it; after 6 s untouched the logo adsorbs
     * and switches to a bitmap background, and a drag then moves it.
     */
    @Test
    public void tapSpreadsAndFoldsTheMenuThenTheLogoAdsorbsAndMovesWithADrag() {
        showLogo(Direction.LEFT, 0.3f);
        tapLogo();
        ViewGroup menu = visibleMenu();
        assertMenuOrder(menu, AccountButton.class, RaidersButton.class, QuitButton.class);
        for (ViewGroup other : menus()) {
            if (other != menu) {
                assertMenuOrder(other, QuitButton.class, RaidersButton.class, AccountButton.class);
            }
        }

        tapLogo();
        // 600 ms more lets the fold finish, after which no menu window is visible.
        idleFor(600);
        assertNull("a second tap folds the menu", visibleMenu());

        // Six seconds with no touch moves the shared state to ADSORB_STATE.
        idleFor(6000);
        assertSame(AbstractFloatView.FloatState.ADSORB_STATE, AbstractFloatView.sCurrentState);
        assertTrue(logo().getBackground() instanceof BitmapDrawable);

        // Dropped right of the middle, the logo slides on to the right edge.
        drag(24, 165, 200, 300);
        idleFor(1000);
        WindowManager.LayoutParams params = logoParams();
        // x at or beyond the display width means the logo went on to the right edge.
        assertTrue(params.x >= screen().getDefaultDisplay().getWidth());
        // The expected y is the drop point less 24: 300 - 24 = 276.
        assertEquals(300 - 24, params.y);

        // A straight drag moves it as well.
        int x = screen().getDefaultDisplay().getWidth() - 24;
        drag(x, 300, x, 100);
        idleFor(1000);
        assertEquals(100 - 24, logoParams().y);
    }

    /**
     * With adsorb movement off, the same drag and 6 s idle change nothing: x stays 0, y stays at
     * 0.3 of the height, and the state is INACTIVE_STATE rather than ADSORB_STATE.
     */
    @Test
    public void setCanAdsorbMoveFalseKeepsTheLogoInPlace() {
        JaldaNixPlatform.getInstance().setCanAdsorbMove(false);
        showLogo(Direction.LEFT, 0.3f);

        drag(24, 165, 200, 300);
        idleFor(6000);
        WindowManager.LayoutParams params = logoParams();
        assertEquals(0, params.x);
        assertEquals(heightAt(0.3f), params.y);
        assertSame(AbstractFloatView.FloatState.INACTIVE_STATE, AbstractFloatView.sCurrentState);
    }

    /**
     * The account item must start ActivityContainer with PersonHomeFragment as its fragmentClazz
     * extra and ask the service to stop.
     */
    @Test
    public void accountItemOpensTheAccountCentre() {
        showLogo(Direction.LEFT, 0.3f);
        tapLogo();
        item(AccountButton.class).performClick();

        Intent centre = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), centre.getComponent().getClassName());
        assertEquals(PersonHomeFragment.class, centre.getSerializableExtra("fragmentClazz"));
        assertStopRequested();
    }

    /**
     * After login the static holds the stub's strategy URL; the Raiders item opens it in
     * ActivityContainer under the URL extra and stops the service. With no URL it only toasts.
     */
    @Test
    public void raidersItemOpensTheStrategyPageOrToastsWithoutOne() {
        showLogo(Direction.LEFT, 0.3f);
        String url = server().getPassportUrl() + "/strategy.html?channel_id=" + CLIENT_ID;
        assertEquals(url, FloatView.URL_CONTENT);
        tapLogo();
        item(RaidersButton.class).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("URL"));
        assertStopRequested();

        // As if initAppInfo had fetched no URL.
        service.destroy();
        FloatView.URL_CONTENT = null;
        // onResume starts the service again because it was not closed for good; the fresh service
        // sees the URL as null.
        JaldaNixPlatform.getInstance().onResume(game);
        runStartedService();
        tapLogo();
        item(RaidersButton.class).performClick();
        assertEquals("游戏资料URL错误：Url = null or \" \"", ShadowToast.getTextOfLatestToast());
        // With no URL nothing is started and no stop is requested, so the float window stays up.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    /**
     * The quit item must log the account out, leave 5 as the last code the listener got, and stop
     * the service.
     */
    @Test
    public void quitItemLogsOutAndTellsTheGame() {
        showLogo(Direction.LEFT, 0.3f);
        tapLogo();
        item(QuitButton.class).performClick();

        assertEquals(Integer.valueOf(5), loginCodes.get(loginCodes.size() - 1));
        assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
        assertStopRequested();
    }

    /**
     * onPause stops the service and the logo leaves the window manager; onResume brings it back at
     * the same height. stopFloatView with true stops it too, and a later onResume then starts
     * nothing.
     */
    @Test
    public void stopAndPauseHideTheLogoAndResumeBringsItBack() {
        showLogo(Direction.LEFT, 0.3f);

        JaldaNixPlatform.getInstance().onPause(game);
        stopStoppedService();
        assertNull(logo());
        JaldaNixPlatform.getInstance().onResume(game);
        runStartedService();
        assertEquals(heightAt(0.3f), logoParams().y);

        JaldaNixPlatform.getInstance().stopFloatView(game, true);
        stopStoppedService();
        assertNull(logo());
        JaldaNixPlatform.getInstance().onResume(game);
        assertNull("stopFloatView(true) closes it for good", shadowOf(app).getNextStartedService());
    }

    /**
     * The hint is the latest dialog after startFloatView and is dismissed before the service runs.
     */
    private void showLogo(Direction direction, float directionY) {
        logInOnScreen(game, EMAIL, PASSWORD, loginCodes);
        JaldaNixPlatform.getInstance().startFloatView(game, direction, directionY, true);
        ShadowDialog.getLatestDialog().dismiss();
        runStartedService();
    }

    /** Runs the FloatService the SDK started, as the system would. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), intent.getComponent().getClassName());
        // create then startCommand mirror the system's start; 100 ms of looper time lets the logo
        // window be added.
        service = Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1);
        idleFor(100);
        assertNotNull("logo shown", logo());
    }

    /** Destroys the FloatService the SDK stopped, as the system would. */
    private void stopStoppedService() {
        assertStopRequested();
        service.destroy();
    }

    /**
     * Consumes the next recorded stop intent, so each stop is checked only once.
     */
    private void assertStopRequested() {
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FloatService.class.getName(), stopped.getComponent().getClassName());
    }

    /**
     * Down and up at the same point 10 ms apart make a tap; 600 ms of idle then lets the posted
     * menu work run.
     */
    private void tapLogo() {
        View root = (View) logo().getParent();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 24, 165, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 24, 165, 0));
        idleFor(600);
    }

    /**
     * A single move straight to the target and then up, 100 ms apart, with no idle afterwards, so
     * callers advance time themselves.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        View root = (View) logo().getParent();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private WindowManager screen() {
        return (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The cast truncates: for example, a 1000-pixel-high display at 0.3 gives y = 300.
     */
    private int heightAt(float directionY) {
        return (int) (screen().getDefaultDisplay().getHeight() * directionY);
    }

    /**
     * Every view added to the window manager: the logo's window and the menu windows alike.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(screen())).getViews();
    }

    /**
     * Returns null when no window holds the logo id, which is how the tests check that the logo
     * was removed.
     */
    private View logo() {
        for (View window : windows()) {
            View logo = window.findViewById(id("jaldanix"));
            if (logo != null) {
                return logo;
            }
        }
        return null;
    }

    /**
     * The logo's parent is the root added to the window manager, so its layout params hold the
     * window's x and y.
     */
    private WindowManager.LayoutParams logoParams() {
        return (WindowManager.LayoutParams) ((View) logo().getParent()).getLayoutParams();
    }

    private List<ViewGroup> menus() {
        List<ViewGroup> menus = new ArrayList<ViewGroup>();
        for (View window : windows()) {
            View menu = window.findViewById(id("spread_content"));
            if (menu != null) {
                menus.add((ViewGroup) menu);
            }
        }
        return menus;
    }

    /**
     * A menu counts as shown when its parent view is VISIBLE; null means every menu is folded.
     */
    private ViewGroup visibleMenu() {
        for (ViewGroup menu : menus()) {
            if (((View) menu.getParent()).getVisibility() == View.VISIBLE) {
                return menu;
            }
        }
        return null;
    }

    /**
     * Searches only the visible menu, so the logo must be tapped first.
     */
    private View item(Class<?> type) {
        ViewGroup menu = visibleMenu();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (type.isInstance(menu.getChildAt(i))) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not in the menu");
    }

    /**
     * Five children: the three items with a SeparatorView between each pair.
     */
    private static void assertMenuOrder(ViewGroup menu, Class<?> first, Class<?> second, Class<?> third) {
        assertEquals(5, menu.getChildCount());
        assertTrue(first.isInstance(menu.getChildAt(0)));
        assertTrue(menu.getChildAt(1) instanceof SeparatorView);
        assertTrue(second.isInstance(menu.getChildAt(2)));
        assertTrue(menu.getChildAt(3) instanceof SeparatorView);
        assertTrue(third.isInstance(menu.getChildAt(4)));
    }
}
