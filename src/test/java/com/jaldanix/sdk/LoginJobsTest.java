/*
 * Drives each login path end to end: a test calls JaldaNixPlatform as a game would, then steps
 * through the SDK's activities with the SdkTestCase helpers while PassportStub answers as the
 * account server. Login results reach the game's listener, here loginCodes::add, so the tests that
 * log in poll that list with waitUntil instead of waiting on the network. Each successful login is
 * then checked against the stub's user record found by the saved token. setUpSdk is called
 * mid-test to stand for the game starting again with its saved state.
 */
package com.jaldanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.account.AppInfoPrefs;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.AppInfo;
import com.jaldanix.sdk.floatwindow.FloatView;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.report.CrashHandler;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityRegister;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.ui.login.SelectAccountFragment;
import com.jaldanix.stubs.PassportStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The login jobs, each started as a game starts it (JaldaNixPlatform) and carried on
 * through the SDK's own screens against the account server stand-in.
 */
public class LoginJobsTest extends SdkTestCase {

    /** The codes the game's OnLoginListener got. */
    private final List<Integer> loginCodes = new ArrayList<Integer>();

    /**
     * The call with an empty channel id comes first and must only toast, so the values read back
     * afterwards can come only from the second call with CHANNEL_ID.
     */
    @Test
    public void initAppInfoSavesTheAppConfiguresPayAndFetchesTheStrategyUrl() {
        // Cleared so that the final wait can pass only once this test's own strategy request has
        // set it; a URL left behind would satisfy the wait at once.
        FloatView.URL_CONTENT = null; // a static that earlier tests may have set
        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, "");

        assertEquals("渠道号为空，请检查初始化参数", ShadowToast.getTextOfLatestToast());

        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);

        AppInfo saved = AppInfoPrefs.getInstance().loadAppInfo(app);
        assertEquals(CLIENT_ID, saved.getAppClientId());
        assertEquals(CLIENT_SECRET, saved.getAppClientSecret());
        assertEquals(CHANNEL_ID, saved.getChannelId());
        // The pay manager must carry the same three values under its own names; the client secret
        // comes back as its app key.
        JaldaNixPayManager pay = JaldaNixPayManager.getInstance(app);
        assertEquals(CLIENT_ID, pay.getClientId());
        assertEquals(CHANNEL_ID, pay.getSGChannelId());
        assertEquals(CLIENT_SECRET, pay.getAppKey());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The strategy request sends the app id as its channel_id (runtime-gaps §3).
        final String strategyUrl = server().getPassportUrl() + "/strategy.html?channel_id=" + CLIENT_ID;
        // The fetch completes later, so the test polls until the static holds exactly the stub's
        // strategy URL with CLIENT_ID as channel_id.
        waitUntil("the strategy URL", () -> strategyUrl.equals(FloatView.URL_CONTENT));
    }

    /**
     * Without initAppInfo, loginForGame toasts and reports a code at once; after init, with no
     * saved account, it opens the start screen, and quick start logs in as a guest that the server
     * creates.
     */
    @Test
    public void loginForGameWithoutSavedAccountStartsAsGuest() {
        JaldaNixPlatform.getInstance().loginForGame(app, loginCodes::add);
        assertEquals("应用信息加载失败，请先初始化SDK", ShadowToast.getTextOfLatestToast());
        // Code 2 is what the listener gets together with the missing-app-info toast; the list is
        // cleared so the later assertion sees only the second attempt.
        assertEquals(List.of(2), loginCodes);
        loginCodes.clear();

        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        JaldaNixPlatform.getInstance().loginForGame(app, loginCodes::add);
        // quickStart returns the start screen it drove, kept so its finishing can be checked at
        // the end.
        ActivityStartAccount start = quickStart();

        waitUntil("the login result", () -> !loginCodes.isEmpty());
        assertEquals(List.of(ResponseCode.PLATFORM_LOGIN_SUCCESS), loginCodes);
        Account account = JaldaNixPlatform.getInstance().getCurrentAccount(app);
        // Looking the token up in the stub proves the server made a guest, and that the SDK saved
        // that guest's id with the temporary platform marker.
        PassportStub.UserRecord guest = server().getPassport().findByToken(account.getToken());
        assertTrue(guest.guest);
        assertEquals(guest.id, account.getUserId());
        assertEquals(Account.PLATFORM_TEMP, account.getPlatform());
        assertTrue(start.isFinishing());
    }

    /**
     * The direct guestLogin creates the guest record that the later quick start finds; editing
     * that record in the stub stands for the upgrade. Quick start must then open ActivityLogin
     * with the account's email filled in, and the game hears nothing.
     */
    @Test
    public void quickStartOnADeviceWhoseGuestBecameAnAccountOpensLoginWithItsEmail() {
        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        // On the server, this device's guest has since been upgraded to a full account.
        String guestToken = PassportClient.getInstance(app).guestLogin().getResult().getToken();
        PassportStub.UserRecord upgraded = server().getPassport().findByToken(guestToken);
        upgraded.guest = false;
        // User name and email get one value built from the record id, so it differs per record.
        upgraded.username = upgraded.email = "upgraded-" + upgraded.id + "@example.com";
        JaldaNixPlatform.getInstance().loginForGame(app, loginCodes::add);
        quickStart();

        // The login screen starts only after the server answers, hence the wait for a started
        // activity before startNext takes it.
        waitUntil("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityLogin login = startNext(ActivityLogin.class);
        assertEquals(upgraded.email, text(login, "lib_account"));
        assertTrue(loginCodes.isEmpty());
    }

    /**
     * A wrong password must bring the server's error toast and leave the listener empty; the right
     * one must log in as the very same stub record, with the platform PLATFORM_STAR_GAME, and
     * finish the screen.
     */
    @Test
    public void doJaldaNixLoginLogsInWithAccountAndPassword() {
        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        PassportStub.UserRecord player = server().getPassport().addAccount(newEmail(), "right-password");
        JaldaNixPlatform.getInstance().doJaldaNixLogin(app, loginCodes::add);
        ActivityLogin login = startNext(ActivityLogin.class);

        type(login, "lib_account", player.email);
        type(login, "lib_password", "wrong-password");
        view(login, "lib_login_button").performClick();
        // The toast text itself is polled because the server's reply arrives later.
        waitUntil("the server's answer", () -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(loginCodes.isEmpty());

        type(login, "lib_password", "right-password");
        view(login, "lib_login_button").performClick();

        waitUntil("the login result", () -> !loginCodes.isEmpty());
        assertEquals(List.of(ResponseCode.PLATFORM_LOGIN_SUCCESS), loginCodes);
        Account account = JaldaNixPlatform.getInstance().getCurrentAccount(app);
        assertSame(player, server().getPassport().findByToken(account.getToken()));
        assertEquals(player.id, account.getUserId());
        assertEquals(Account.PLATFORM_STAR_GAME, account.getPlatform());
        assertTrue(login.isFinishing());
    }

    /**
     * Registration from the login screen: a malformed email is refused with a toast, then a valid
     * one creates the account and logs it in.
     */
    @Test
    public void registersANewAccountFromTheLoginScreen() {
        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        JaldaNixPlatform.getInstance().doJaldaNixLogin(app, loginCodes::add);
        ActivityLogin login = startNext(ActivityLogin.class);
        view(login, "lib_register").performClick();
        ActivityRegister register = startNext(ActivityRegister.class);

        type(register, "lib_account", "not-an-email");
        type(register, "lib_password", "new-password");
        view(register, "lib_confirm").performClick();
        // Asserted right after the click with no wait, so the format check is expected to run on
        // the click itself.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        String email = newEmail();
        // Only the account field changes; the password typed earlier stays in its field and is the
        // one the stub must store.
        type(register, "lib_account", email);
        view(register, "lib_confirm").performClick();

        waitUntil("the login result", () -> !loginCodes.isEmpty());
        assertEquals(List.of(ResponseCode.PLATFORM_LOGIN_SUCCESS), loginCodes);
        PassportStub.UserRecord created = server().getPassport().findAccount(email);
        assertEquals("new-password", created.password);
        Account account = JaldaNixPlatform.getInstance().getCurrentAccount(app);
        assertEquals(created.id, account.getUserId());
        assertEquals(email, account.getEmail());
        // with no nickname set, the name that the SDK shows is the user name
        assertEquals(email, account.getNick());
        // Both the register screen and the login screen beneath it are expected to finish.
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
    }

    /**
     * The first run logs in through AccountSessionHelper so that an account and token are saved,
     * then setUpSdk stands for a restart. The next loginForGame must succeed from the saved token
     * alone; after the stub revokes that token, the following one must open the start screen with
     * the account picker instead.
     */
    @Test
    public void autoLoginWithTheSavedTokenAndTheLoginScreensOnceItIsRevoked() throws Exception {
        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        PassportStub.UserRecord player = server().getPassport().addAccount(newEmail(), "password");
        AccountSessionHelper.getInstance().loginWithPassword(app, player.email, "password");
        String token = JaldaNixPlatform.getInstance().getCurrentAccount(app).getToken();
        setUpSdk(); // the game starts again, with the account and its token saved

        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        JaldaNixPlatform.getInstance().loginForGame(app, loginCodes::add);

        waitUntil("the login result", () -> !loginCodes.isEmpty());
        assertEquals(List.of(ResponseCode.PLATFORM_LOGIN_SUCCESS), loginCodes);
        assertEquals(player.id, JaldaNixPlatform.getInstance().getCurrentAccount(app).getUserId());
        // No started activity shows that the saved token logged in without any screen.
        assertNull(shadowOf(app).peekNextStartedActivity());

        server().getPassport().revokeToken(token);
        JaldaNixPlatform.getInstance().loginForGame(app, loginCodes::add);

        waitUntil("the login screens", () -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityStartAccount start = startNext(ActivityStartAccount.class);
        assertTrue(top(start) instanceof SelectAccountFragment);
        // Still one code: the revoked token leads to screens, not to a second result for the game.
        assertEquals(1, loginCodes.size());
    }

    /**
     * A random UUID gives each new account its own email, so accounts made by different tests do
     * not collide in the stub's lookup by email.
     */
    private static String newEmail() {
        return "player-" + UUID.randomUUID() + "@example.com";
    }
}
