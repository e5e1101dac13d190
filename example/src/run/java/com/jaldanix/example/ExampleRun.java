/*
 * Drives the example game through a whole session. It registers the game's client and a player
 * account with the test server and builds the activity. It then logs in through the start and
 * login screens, buys and closes the pay screen with back, opens the account centre and logs out.
 * show prints each SDK screen: its class, its fragments and every visible text, found by walking
 * the view tree with collectTexts.
 */
package com.jaldanix.example;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldanix.pay.ui.PayActivity;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the example game under Robolectric against the stand-ins in stubs/ (started in-process on a
 * free port of 127.0.0.1), plays the player's part, and prints each screen the SDK opens.
 */
public class ExampleRun extends SdkTestCase {

    private static final String PLAYER = "player@example.com";
    private static final String PASSWORD = "secret123";

    @Test
    public void run() {
        // The client and account must exist before the activity is built, because its onCreate
        // starts the login at once.
        server().getPassport().registerClient(ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY);
        server().getPassport().addAccount(PLAYER, PASSWORD);
        System.out.println("stand-ins: " + server().getSdkProperties());

        // setup() runs onCreate through onResume, so the SDK's start screen is already queued when
        // startNext looks for it.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        ActivityStartAccount start = show(startNext(ActivityStartAccount.class));
        System.out.println("player: logs in with a JaldaNix account");
        view(start, "lib_sg_account_start_layout").performClick();
        ActivityLogin login = show(startNext(ActivityLogin.class));
        submitLogin(login, PLAYER, PASSWORD);
        // The game only prints its login code, so the finishing login screen is what signals that
        // login is done.
        waitUntil("the login", () -> login.isFinishing());

        // Taken just before buy so that the later wait counts from the purchase tap.
        long bought = System.currentTimeMillis();
        game.buy();
        ActivityController<PayActivity> pay = launch(PayActivity.class);
        show(pay.get());
        System.out.println("player: closes the pay screen");
        pay.get().onBackPressed();
        // Takes the pay screen through the rest of its lifecycle, as the system would after back
        // finishes it.
        pay.pause().stop().destroy();

        // The SDK ignores a second tap within 500 ms of the last one (the purchase); a player is slower.
        waitUntil("the player's next tap", () -> System.currentTimeMillis() - bought > 500);
        game.openAccount();
        show(startNext(ActivityContainer.class));

        System.out.println("player: logs out");
        game.logout();
    }

    /** Prints the screen: the activity, its fragments and the texts it shows. */
    private static <T extends Activity> T show(T activity) {
        List<String> fragments = new ArrayList<String>();
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // The fragment list can hold null entries, which have no class to print.
                if (fragment != null) {
                    fragments.add(fragment.getClass().getSimpleName());
                }
            }
        }
        List<String> texts = new ArrayList<String>();
        // Starting at the decor view collects text from the whole window, not just the content
        // area.
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("SDK screen: " + activity.getClass().getSimpleName() + " " + fragments + " shows " + texts);
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view stops the walk, so none of its descendants' texts are printed,
        // even visible ones.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts, such as blank input fields, are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts appear in the order the layout holds them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
