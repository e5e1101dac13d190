package com.jaldanix.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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

    @Before
    public void startGame() {
        game = launchGame();
    }

    /** Logs a new full account in with its e-mail and password (doJaldaNixLogin → LocalLoginFragment). */
    protected void logIn() {
        String email = "payer" + (++accounts) + "@example.com";
        server().getPassport().addAccount(email, PASSWORD);
        logInOnScreen(game, email, PASSWORD, loginCodes);
        shadowOf(app).clearNextStartedActivities();
    }

    /** Logs a temporary account in with quick start (loginForGame → StartAccountFragment). */
    protected void logInAsGuest() {
        JaldaNixPlatform.getInstance().loginForGame(game, loginCodes::add);
        quickStart();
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

    /** The body the stand-in serves for a GET of this URL. */
    protected static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
