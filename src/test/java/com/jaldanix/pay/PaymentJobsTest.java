package com.jaldanix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.pay.ui.PayActivity;
import com.jaldanix.pay.ui.PaymentFragment;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.stubs.PayStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class PaymentJobsTest extends SdkTestCase {

    private static final String PASSWORD = "secret123";
    private static int accounts;

    private final List<Integer> loginCodes = new ArrayList<Integer>();
    private final List<Integer> payCodes = new ArrayList<Integer>();
    private Activity game;

    @Test
    public void paidReturnPageGivesTwo() {
        logIn();
        PayActivity payScreen = pay(600).get();
        PaymentFragment fragment = fragment(payScreen, PaymentFragment.class);
        WebView webView = (WebView) payScreen.findViewById(id("lib_pay_webview"));
        System.out.println("LOADED " + shadowOf(webView).getLastLoadedUrl());
        PayStub.Order order = server().getPay().getOrders().get(server().getPay().getOrders().size() - 1);
        boolean consumed = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                server().getPayHost() + "/order/ret.do?orderId=" + order.orderId + "&code=0");
        assertTrue(consumed);
        assertTrue(payScreen.isFinishing());
    }

    @Test
    public void clock() throws Exception {
        long a = System.currentTimeMillis();
        Thread.sleep(300);
        long b = System.currentTimeMillis();
        System.out.println("CLOCK test " + a + " " + b + " sdk " + com.jaldanix.sdk.util.AppStateUtil.isRapidClick());
        Thread.sleep(600);
        System.out.println("CLOCK sdk " + com.jaldanix.sdk.util.AppStateUtil.isRapidClick());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        System.out.println("CLOCK sdk " + com.jaldanix.sdk.util.AppStateUtil.isRapidClick() + " " + System.currentTimeMillis());
    }

    /** Opens the game's activity, initialises the SDK as a game does and logs a new account in. */
    private void logIn() {
        String email = "payer" + (++accounts) + "@example.com";
        server().getPassport().addAccount(email, PASSWORD);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        JaldaNixPlatform.getInstance().initAppInfo(game, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        JaldaNixPlatform.getInstance().doJaldaNixLogin(game, loginCodes::add);
        ActivityLogin login = startNext(ActivityLogin.class);
        ((EditText) login.findViewById(id("lib_account"))).setText(email);
        ((EditText) login.findViewById(id("lib_password"))).setText(PASSWORD);
        login.findViewById(id("lib_login_button")).performClick();
        waitUntil("the login", () -> loginCodes.contains(1));
    }

    /** The game pays for an order; the SDK's pay screen is started as the system would. */
    private ActivityController<PayActivity> pay(int price) {
        JaldaNixOrder order = new JaldaNixOrder();
        order.setOrderNo("game-order-" + price);
        order.setPrice(price);
        order.setServerId(7);
        order.setDescription("60 gems");
        order.setExt("ext-1");
        JaldaNixPlatform.getInstance().payment(game, order, payCodes::add);
        waitUntil("the pay screen", () -> shadowOf(app).peekNextStartedActivity() != null || !payCodes.isEmpty());
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        fail(activity + " shows no " + type.getSimpleName());
        return null;
    }
}
