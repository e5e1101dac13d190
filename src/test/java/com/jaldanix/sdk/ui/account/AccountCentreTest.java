package com.jaldanix.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.cache.BitmapCache;
import com.jaldanix.sdk.cache.CacheManager;
import com.jaldanix.sdk.floatwindow.FloatView;
import com.jaldanix.sdk.floatwindow.RaidersButton;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.stubs.PassportStub;
import com.jaldanix.stubs.PayStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The account centre: startAccountHome → PersonHomeFragment in ActivityContainer.
 */
public class AccountCentreTest extends AccountScreenTestCase {

    @Test
    public void centreShowsTheAccountItsGamesAndLastTwoPayRecordsThenExits() {
        PassportStub.UserRecord user = newAccount("Hero");
        String avatar = server().getPassportUrl() + "/logo.png";
        user.avatar = avatar;

        // Before any login the centre does not open.
        tapLater();
        JaldaNixPlatform.getInstance().startAccountHome(game);
        assertEquals("当前没有登录的用户", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        logIn(user);
        markPaid(order("hero-order-1", 1999));
        order("hero-order-2", 500);

        ActivityContainer centre = openCentre();
        assertTrue(top(centre) instanceof PersonHomeFragment);
        assertEquals("Hero", text(centre, "lib_account_username"));
        assertEquals("UID:" + user.id, text(centre, "lib_account_uid"));

        // The avatar goes through ImageLoader into the head cache (memory and disk), and the centre
        // redraws from it.
        waitUntil("the avatar", () -> ((ImageView) view(centre, "lib_account_avatar")).getDrawable() instanceof BitmapDrawable);
        BitmapCache heads = CacheManager.getInstance(app).getCache(CacheManager.CacheType.TYPE_HEAD);
        assertNotNull(heads.loadFromMemory("head", avatar));
        assertTrue(heads.contains("head", avatar));

        // The games the account has played (/user/my_apps), one item each.
        waitUntil("the game list", () -> visible(centre, "game_layout"));
        ViewGroup games = (ViewGroup) ((ViewGroup) view(centre, "lib_game_layout")).getChildAt(0);
        assertEquals(1, games.getChildCount());
        assertEquals(CLIENT_ID, ((TextView) games.getChildAt(0).findViewById(id("lib_game_name"))).getText().toString());

        // The newest record first: 5 yuan unpaid, then 19.99 yuan paid and credited.
        waitUntil("the pay records", () -> visible(centre, "lib_business_detail_layout2"));
        assertRecord(centre, "lib_business_detail_item", "hero-order-2", "5.0元", "未完成");
        assertRecord(centre, "lib_business_detail_item2", "hero-order-1", "19.99元", "已完成");

        click(centre, "lib_account_exit");
        assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGOUT), loginCodes.get(loginCodes.size() - 1));
        assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void strategyPageGoesBackForwardRefreshesAndCloses() {
        // initAppInfo (in startGame) fetched the strategy page's URL; the float menu's item opens it.
        String strategy = server().getPassportUrl() + "/strategy.html?channel_id=" + CLIENT_ID;
        waitUntil("the strategy URL", () -> strategy.equals(FloatView.URL_CONTENT));
        new RaidersButton(game).performClick();
        ActivityContainer page = startNext(ActivityContainer.class);
        assertTrue(top(page) instanceof WebViewFragment);
        WebView webView = (WebView) view(page, "webview");
        ShadowWebView web = shadowOf(webView);
        assertEquals(strategy, web.getLastLoadedUrl());

        // The web engine's part (it does not run under Robolectric): it enters each page into its
        // history and reports it finished.
        WebViewClient engine = web.getWebViewClient();
        web.pushEntryToHistory(strategy);
        engine.onPageFinished(webView, strategy);
        assertFalse(view(page, "backward_btn").isEnabled());
        assertFalse(view(page, "forward_btn").isEnabled());
        String other = server().getPassportUrl() + "/logo.png";
        assertFalse(engine.shouldOverrideUrlLoading(webView, other));
        web.pushEntryToHistory(other);
        engine.onPageFinished(webView, other);
        assertTrue(view(page, "backward_btn").isEnabled());

        click(page, "backward_btn");
        assertEquals(strategy, webView.getUrl());
        engine.onPageFinished(webView, strategy);
        assertTrue(view(page, "forward_btn").isEnabled());
        click(page, "forward_btn");
        assertEquals(other, webView.getUrl());
        click(page, "refresh_btn");
        assertEquals(1, web.getReloadInvocations());

        // The back key leaves the screen only once no page is left to go back to.
        page.onBackPressed();
        assertEquals(strategy, webView.getUrl());
        assertFalse(page.isFinishing());
        click(page, "close_btn");
        assertTrue(page.isFinishing());
    }

    /**
     * Orders through the SDK's payment call and returns the pay server's order id; the pay screen
     * it opens is left to the pay jobs.
     */
    private long order(String orderNo, int price) {
        JaldaNixOrder order = new JaldaNixOrder();
        order.setOrderNo(orderNo);
        order.setPrice(price);
        tapLater();
        JaldaNixPlatform.getInstance().payment(game, order, code -> { });
        waitUntil("the pay screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).getNextStartedActivity();
        PayStub.Order placed = lastOrder();
        assertEquals(orderNo, placed.appOrder);
        return placed.orderId;
    }

    private static void assertRecord(ActivityContainer centre, String item, String orderNo, String amount, String status) {
        ViewGroup record = (ViewGroup) view(centre, item);
        assertEquals(orderNo, textIn(record, "lib_business_detail_pay_order_id"));
        assertEquals(amount, textIn(record, "lib_business_detail_amount"));
        assertEquals(status, textIn(record, "lib_business_detail_pay_order_state"));
    }

    private static String textIn(ViewGroup group, String name) {
        return ((TextView) group.findViewById(id(name))).getText().toString();
    }
}
