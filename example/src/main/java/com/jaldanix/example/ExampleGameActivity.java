/*
 * Acts the game's part against the JaldaNix SDK. onCreate registers the app with the platform
 * singleton and at once asks it to log in. When login reports code 1, the float window starts on
 * the left edge. buy, openAccount and logout are called later by the player or a driver, and each
 * hands its work to the same singleton.
 */
package com.jaldanix.example;

import android.app.Activity;
import android.os.Bundle;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.floatwindow.AbstractFloatView;

/**
 * A game's part, and no more: it calls JaldaNixPlatform as a game does and prints each callback.
 */
public class ExampleGameActivity extends Activity {

    public static final String APP_ID = "example-game";
    public static final String APP_KEY = "example-secret";
    public static final String CHANNEL_ID = "56";

    /**
     * The platform is a process-wide singleton, so every method here and the SDK's own screens
     * share its login state.
     */
    private final JaldaNixPlatform platform = JaldaNixPlatform.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation comes before the login request, the order onCreate keeps for these two
        // calls.
        platform.initAppInfo(this, APP_ID, APP_KEY, CHANNEL_ID);
        platform.loginForGame(this, new JaldaNixPlatform.OnLoginListener() {
            @Override
            public void finishLoginProgress(int responseCode) {
                System.out.println("game: login callback " + responseCode);
                // Only code 1 starts the float window; any other code is just printed.
                if (responseCode == 1) {
                    platform.startFloatView(ExampleGameActivity.this, AbstractFloatView.Direction.LEFT, 0.3f, true);
                }
            }
        });
    }

    /** The player buys something. */
    public void buy() {
        JaldaNixOrder order = new JaldaNixOrder();
        // The timestamp gives each purchase its own order number, unless two fall in the same
        // millisecond.
        order.setOrderNo("example-" + System.currentTimeMillis());
        order.setDescription("100 gold");
        order.setPrice(600);
        order.setServerId(1);
        order.setExt("example");
        platform.payment(this, order, new JaldaNixPlatform.OnPayProcessListener() {
            @Override
            public void finishPayProcess(int responseCode) {
                System.out.println("game: pay callback " + responseCode);
            }
        });
    }

    /** The player opens the account centre. */
    public void openAccount() {
        platform.startAccountHome(this);
    }

    /** The player leaves. */
    public void logout() {
        platform.logoutAccount(this);
    }
}
