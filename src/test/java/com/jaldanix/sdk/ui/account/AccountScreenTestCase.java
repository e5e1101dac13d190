package com.jaldanix.sdk.ui.account;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.stubs.PassportStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the account centre tests: a game that has called initAppInfo, an account that logs in
 * through the SDK's own login screen, and the account centre opened from startAccountHome.
 */
public abstract class AccountScreenTestCase extends SdkTestCase {

    protected static final String PASSWORD = "secret1";

    private static int accounts;

    protected final List<Integer> loginCodes = new ArrayList<Integer>();
    protected Activity game;

    @Before
    public void startGame() {
        game = launchGame();
    }

    /** A new account on the account server, with this nickname and PASSWORD. */
    protected static PassportStub.UserRecord newAccount(String nickname) {
        PassportStub.UserRecord user = server().getPassport().addAccount("centre" + (++accounts) + "@example.com", PASSWORD);
        user.nickname = nickname;
        return user;
    }

    /** Logs in through doJaldaNixLogin and its login screen, as a player would. */
    protected void logIn(PassportStub.UserRecord user) {
        logInOnScreen(game, user.email, PASSWORD, loginCodes);
    }

    /** startAccountHome, as the game calls it; returns the account centre it opens. */
    protected ActivityContainer openCentre() {
        tapLater();
        JaldaNixPlatform.getInstance().startAccountHome(game);
        return startNext(ActivityContainer.class);
    }

    /*
     * The views below are looked up in the fragment on top of the activity, not in the whole
     * activity: the screens below it stay in the view tree.
     */

    protected static View view(FragmentActivity activity, String name) {
        return view(top(activity), name);
    }

    protected static void click(FragmentActivity activity, String name) {
        view(activity, name).performClick();
    }

    protected static void type(FragmentActivity activity, String name, String text) {
        type(top(activity), name, text);
    }

    protected static String text(FragmentActivity activity, String name) {
        return text(top(activity), name);
    }

    protected static boolean visible(FragmentActivity activity, String name) {
        return view(activity, name).getVisibility() == View.VISIBLE;
    }
}
