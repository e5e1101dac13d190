package com.jaldanix.sdk.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.stubs.PassportStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AccountCentreTest extends SdkTestCase {

    private final List<Integer> loginResults = new ArrayList<Integer>();

    @Test
    public void probe() {
        System.out.println("PROBE time " + System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("PROBE time " + System.currentTimeMillis() + " " + com.jaldanix.sdk.util.AppStateUtil.isRapidClick());
        String email = "centre@example.com";
        PassportStub.UserRecord user = server().getPassport().addAccount(email, "secret1");
        user.nickname = "Hero";
        user.avatar = server().getPassportUrl() + "/logo.png";
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        JaldaNixPlatform.getInstance().initAppInfo(game, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        JaldaNixPlatform.getInstance().doJaldaNixLogin(game, code -> loginResults.add(code));
        ActivityLogin login = startNext(ActivityLogin.class);
        Fragment f = top(login);
        ((EditText) view(login, "lib_account")).setText(email);
        ((EditText) view(login, "lib_password")).setText("secret1");
        view(login, "lib_login_button").performClick();
        System.out.println("PROBE t " + System.currentTimeMillis());
        waitUntil("login", () -> loginResults.contains(1));
        System.out.println("PROBE t " + System.currentTimeMillis());

        JaldaNixOrder order = new JaldaNixOrder();
        order.setOrderNo("game-1");
        order.setPrice(1999);
        JaldaNixPlatform.getInstance().payment(game, order, code -> {});
        waitUntil("order", () -> server().getPay().getOrders().size() == 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JaldaNixPlatform.getInstance().startAccountHome(game);
        System.out.println("PROBE t " + System.currentTimeMillis());
        android.content.Intent i;
        while ((i = shadowOf(app).peekNextStartedActivity()) != null && !i.getComponent().getClassName().endsWith("Container")) { System.out.println("PROBE started " + shadowOf(app).getNextStartedActivity()); }
        ActivityContainer centre = startNext(ActivityContainer.class);
        System.out.println("PROBE top " + top(centre));
        waitUntil("games", () -> view(centre, "game_layout").getVisibility() == View.VISIBLE);
        System.out.println("PROBE nick " + ((TextView) view(centre, "lib_account_username")).getText());
        System.out.println("PROBE uid " + ((TextView) view(centre, "lib_account_uid")).getText());
        waitUntil("records", () -> view(centre, "lib_my_business_layout").getVisibility() == View.VISIBLE);
        System.out.println("PROBE toast " + ShadowToast.getTextOfLatestToast());
    }

    private static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(
                activity.getResources().getIdentifier("content_layout", "id", activity.getPackageName()));
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }
}
