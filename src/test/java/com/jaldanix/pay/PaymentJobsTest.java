package com.jaldanix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldanix.pay.ui.PayActivity;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.floatwindow.AbstractFloatView;
import com.jaldanix.sdk.floatwindow.FloatService;
import com.jaldanix.sdk.ui.login.ActivityRegister;
import com.jaldanix.sdk.ui.login.ActivityTempPayAlertDialog;
import com.jaldanix.stubs.PayStub;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pay job: JaldaNixPlatform.payment → order/pay.do → PayActivity with
 * PaymentFragment on the pay page → the result the game's OnPayProcessListener gets when the
 * screen closes. Robolectric's WebView loads nothing, so each test fetches the page PaymentFragment
 * loads from the stand-in and drives the WebView's client and JS bridge as that page would.
 */
public class PaymentJobsTest extends PayJobSupport {

    @Test
    public void paidOrderGivesTwoAndTheFloatWindowComesBack() throws Exception {
        logIn();
        JaldaNixPlatform.getInstance().startFloatView(game, AbstractFloatView.Direction.LEFT, 0.3f, true);
        assertFloatService(shadowOf(app).getNextStartedService());

        payment(600);
        // The float window stops when the game pays and again as the pay screen opens
        // (PayStateListener.onPaySuccess).
        assertFloatService(shadowOf(app).getNextStoppedService());
        ActivityController<PayActivity> screen = launch(PayActivity.class);
        assertFloatService(shadowOf(app).getNextStoppedService());

        PayStub.Order order = lastOrder();
        assertEquals("game-order-600", order.appOrder);
        assertEquals(600, order.amount);
        assertEquals("7", order.serverId);
        assertEquals("60 gems", order.desc);
        assertEquals("ext-1", order.ext);
        assertEquals(CLIENT_ID, order.clientId);
        assertEquals(CHANNEL_ID, order.channelId);
        String page = fetch(loadedUrl(screen));
        assertTrue(page, page.contains("订单 " + order.orderId));

        // The billing stand-in's page only fails: the test itself returns the paid answer (code 0)
        // as the real pay page does once the player has paid.
        assertTrue(navigate(screen, link(screen, page, "failed").replace("code=1", "code=0")));

        // Closing brings the float window back and tells the game (onPayClosed).
        assertTrue(screen.get().isFinishing());
        assertEquals(ResponseCode.PLATFORM_HIDDEN, (int) loginCodes.get(loginCodes.size() - 1));
        assertFloatService(shadowOf(app).getNextStartedService());
        screen.pause().stop().destroy();
        assertEquals(List.of(2), payCodes);
    }

    @Test
    public void failedReturnCodeGivesThree() throws Exception {
        logIn();
        payment(600);
        ActivityController<PayActivity> screen = launch(PayActivity.class);

        assertTrue(navigate(screen, link(screen, fetch(loadedUrl(screen)), "failed")));

        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(List.of(3), payCodes);
    }

    @Test
    public void alipayAnswersUnpaidAndClosingWithoutResultGivesZero() throws Exception {
        logIn();
        payment(600);
        ActivityController<PayActivity> screen = launch(PayActivity.class);
        String orderInfo = attribute(fetch(loadedUrl(screen)), "alipay", "data-order");

        callJs(screen, "callAlipayPlugin", orderInfo);

        waitUntil("the plug-in's answer", () -> "支付插件在此环境中不可用".equals(ShadowToast.getTextOfLatestToast()));
        view(screen.get(), "goback").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("支付订单还未完成，确定要返回游戏？", ((TextView) confirm.findViewById(id("tv_msg"))).getText().toString());
        confirm.findViewById(id("positiveButton")).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(List.of(0), payCodes);
    }

    @Test
    public void refusedOrderGivesOne() {
        logIn();
        int orders = server().getPay().getOrders().size();

        payment(0);

        waitUntil("the pay result", () -> !payCodes.isEmpty());
        assertEquals(List.of(1), payCodes);
        assertEquals("金额错误", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server().getPay().getOrders().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void invalidTokenLogsTheAccountOut() {
        logIn();
        server().getPassport().revokeToken(JaldaNixPlatform.getInstance().getCurrentAccount(game).getToken());

        payment(600);

        waitUntil("the logout", () -> loginCodes.contains(ResponseCode.PLATFORM_LOGOUT));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(payCodes.isEmpty());
    }

    @Test
    public void temporaryAccountGetsThePayAlertInsteadOfPaying() {
        logInAsGuest();
        int orders = server().getPay().getOrders().size();

        payment(600);

        ActivityTempPayAlertDialog alert = startNext(ActivityTempPayAlertDialog.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("为了保证你的财产安全，建议完善此账号的密码、手机号或邮箱。",
                ((TextView) dialog.findViewById(id("tv_msg"))).getText().toString());
        assertEquals(orders, server().getPay().getOrders().size());
        // The player reads the alert: the account centre ignores a tap within 500 ms of the payment.
        tapLater();
        dialog.findViewById(id("positiveButton")).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityRegister.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("update_temp_account_type", 0));
        assertTrue(alert.isFinishing());
        assertTrue(payCodes.isEmpty());
    }

    private static void assertFloatService(Intent intent) {
        assertNotNull("no float service call", intent);
        assertEquals(FloatService.class.getName(), intent.getComponent().getClassName());
    }

    private WebView webView(ActivityController<PayActivity> screen) {
        return (WebView) view(screen.get(), "lib_pay_webview");
    }

    /** The URL PaymentFragment loaded into its WebView. */
    private String loadedUrl(ActivityController<PayActivity> screen) {
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    /** The page navigates to a URL: the WebView asks its client first. */
    private boolean navigate(ActivityController<PayActivity> screen, String url) {
        WebView webView = webView(screen);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The absolute URL of the link with this id on the page. */
    private String link(ActivityController<PayActivity> screen, String page, String id) throws Exception {
        return new URL(new URL(loadedUrl(screen)), attribute(page, id, "href")).toString();
    }

    /** The page's JS calls a method of the object PaymentFragment registered as window.pay. */
    private void callJs(ActivityController<PayActivity> screen, String name, String argument) throws Exception {
        Object pay = shadowOf(webView(screen)).getJavascriptInterface("pay");
        Method method = pay.getClass().getMethod(name, String.class);
        assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
        method.setAccessible(true);
        method.invoke(pay, argument);
    }

    private static String attribute(String page, String id, String attribute) {
        Matcher matcher = Pattern.compile("id=\"" + id + "\"[^>]*? " + attribute + "=\"([^\"]*)\"").matcher(page);
        assertTrue(id + " on " + page, matcher.find());
        return matcher.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
