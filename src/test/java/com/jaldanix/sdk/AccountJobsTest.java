/*
 * Checks the account jobs that follow a login: choosing or deleting a saved account, re-login
 * after the server stops accepting a saved token, password reset by e-mailed code, a guest's
 * upgrade, the post-login check, the login status and logout. Each test first initialises the SDK
 * with startGame. Logins are set up directly through AccountSessionHelper, and the SDK's screens
 * are then driven through top, click and type. Every code the game's OnLoginListener receives is
 * appended to loginResults and compared as an ordered list. The passport server and the
 * saved-account database are inspected to see what a job changed.
 */
package com.jaldanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.account.PersonHomeFragment;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityRegister;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.ui.login.EmailOrPhoneInputFragment;
import com.jaldanix.sdk.ui.login.PasswordForgotVerificationFragment;
import com.jaldanix.sdk.ui.login.ResetPasswordFragment;
import com.jaldanix.sdk.ui.login.SelectAccountFragment;
import com.jaldanix.sdk.ui.login.TemporaryAccountTipFragment;
import com.jaldanix.stubs.PassportStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The account jobs that start from a saved or logged-in account: choosing a saved account, the
 * password reset, a guest's upgrade, the check after login, the login state and logout.
 */
public class AccountJobsTest extends SdkTestCase {

    /**
     * A new instance per test starts this empty, so an assertion on it sees only the codes from
     * that test.
     */
    private final List<Integer> loginResults = new ArrayList<Integer>();

    /**
     * Passed to loginForGame or doJaldaNixLogin, or registered with setLoginListener when a job
     * has no login call of its own.
     */
    private final JaldaNixPlatform.OnLoginListener listener = new JaldaNixPlatform.OnLoginListener() {
        @Override
        public void finishLoginProgress(int responseCode) {
            loginResults.add(responseCode);
        }
    };

    @Test
    public void choosesOneOfSeveralSavedAccountsAndDeletesAnother() {
        startGame();
        PassportStub.UserRecord alice = newAccount("Alice", "secret1");
        PassportStub.UserRecord bob = newAccount("Bob", "secret2");
        logIn(alice.email, "secret1");
        // Both accounts are now saved, and Bob, logged in last, is the one the start screen
        // preselects.
        logIn(bob.email, "secret2");
        JaldaNixPlatform.getInstance().logoutAccount(app);

        JaldaNixPlatform.getInstance().loginForGame(app, listener);
        Activity start = startNext(ActivityStartAccount.class);
        SelectAccountFragment select = top(start, SelectAccountFragment.class);
        assertEquals("Bob", text(select, "lib_name"));

        // The popup lists the newest account first; deleting the selected one clears the choice.
        click(select, "lib_selected_account_layout");
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The footer rows are subtracted so the count is just the 2 saved accounts.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // getView builds row 0, Bob as the newest, so its delete button can be clicked, and the
        // dialog that follows confirms the deletion.
        list.getAdapter().getView(0, null, list).findViewById(id("lib_delete")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("positiveButton")).performClick();
        assertEquals("", text(select, "lib_name"));

        click(select, "lib_login_layout");
        assertEquals("请先选择一个账号", ShadowToast.getTextOfLatestToast());

        click(select, "lib_selected_account_layout");
        // With Bob deleted, position 0 now holds Alice.
        list.performItemClick(null, 0, 0);
        assertEquals("Alice", text(select, "lib_name"));
        click(select, "lib_login_layout");
        waitUntil("the login result", () -> !loginResults.isEmpty());

        assertEquals(Arrays.asList(ResponseCode.PLATFORM_LOGIN_SUCCESS), loginResults);
        assertEquals(alice.id, JaldaNixPlatform.getInstance().getCurrentAccount(app).getUserId());
        assertTrue(start.isFinishing());
        // The deletion removed Bob from the saved accounts, not just from the popup.
        List<Account> saved = AccountDBManager.getInstance(app).getAccountList();
        assertEquals(1, saved.size());
        assertEquals(alice.id, saved.get(0).getUserId());
    }

    @Test
    public void aSavedAccountWhoseTokenTheServerNoLongerAcceptsLogsInAgainOrAsksForThePassword() {
        startGame();
        PassportStub.UserRecord alice = newAccount("Alice", "secret1");
        logIn(alice.email, "secret1");
        String aliceToken = CorePlatform.getInstance().getCurrentAccount(app).getToken();
        // The guest is logged in last, so it is the account preselected on the next start screen.
        PassportStub.UserRecord guest = logInAsGuest();
        server().getPassport().revokeToken(CorePlatform.getInstance().getCurrentAccount(app).getToken());
        server().getPassport().revokeToken(aliceToken);
        JaldaNixPlatform.getInstance().logoutAccount(app);

        // A guest logs in again as the device's guest.
        JaldaNixPlatform.getInstance().loginForGame(app, listener);
        SelectAccountFragment select = top(startNext(ActivityStartAccount.class), SelectAccountFragment.class);
        // The guest's login succeeds as that same guest, even though its token was revoked.
        click(select, "lib_login_layout");
        waitUntil("the login result", () -> !loginResults.isEmpty());
        assertEquals(Arrays.asList(ResponseCode.PLATFORM_LOGIN_SUCCESS), loginResults);
        assertEquals(guest.id, JaldaNixPlatform.getInstance().getCurrentAccount(app).getUserId());
        // The tip started after the guest login is consumed here, so the startNext below finds the
        // start screen.
        shadowOf(app).getNextStartedActivity(); // the temporary-account tip

        // A full account goes to the login screen with its e-mail filled in.
        JaldaNixPlatform.getInstance().logoutAccount(app);
        loginResults.clear();
        JaldaNixPlatform.getInstance().loginForGame(app, listener);
        select = top(startNext(ActivityStartAccount.class), SelectAccountFragment.class);
        click(select, "lib_selected_account_layout");
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Position 0 is the guest, logged in most recently, so position 1 is Alice.
        list.performItemClick(null, 1, 1);
        assertEquals("Alice", text(select, "lib_name"));
        click(select, "lib_login_layout");
        // Alice's revoked token sends her to ActivityLogin with her e-mail filled in, and no login
        // code is sent to the game.
        waitUntil("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(alice.email, text(top(startNext(ActivityLogin.class), Fragment.class), "lib_account"));
        assertEquals(Collections.emptyList(), loginResults);
    }

    @Test
    public void resetsAForgottenPasswordWithTheCodeSentToTheAccount() {
        startGame();
        PassportStub.UserRecord alice = newAccount("Alice", "oldpass1");

        JaldaNixPlatform.getInstance().doJaldaNixLogin(app, listener);
        Activity login = startNext(ActivityLogin.class);
        click(top(login, Fragment.class), "lib_forget_password");
        Activity register = startNext(ActivityRegister.class);
        EmailOrPhoneInputFragment input = top(register, EmailOrPhoneInputFragment.class);
        type(input, "lib_account", alice.email);
        click(input, "lib_confirm");
        waitUntil("the code screen", () -> top(register, Fragment.class) instanceof PasswordForgotVerificationFragment);

        List<String> outbox = server().getPassport().getOutbox(alice.email);
        assertEquals(1, outbox.size());
        // Every non-digit is stripped from the one message, leaving just the code.
        String code = outbox.get(0).replaceAll("\\D", "");
        Fragment verify = top(register, PasswordForgotVerificationFragment.class);
        // Dropping the first digit gives a wrong code, which keeps the same verification fragment
        // on top.
        type(verify, "lib_verification_code", code.substring(1));
        click(verify, "lib_confirm");
        waitUntil("the wrong code's answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(verify, top(register, Fragment.class));

        type(verify, "lib_verification_code", code);
        click(verify, "lib_confirm");
        waitUntil("the reset screen", () -> top(register, Fragment.class) instanceof ResetPasswordFragment);
        Fragment reset = top(register, ResetPasswordFragment.class);
        type(reset, "lib_new_pwd", "newpass1");
        type(reset, "lib_check_pwd", "newpass1");
        click(reset, "lib_confirm");
        waitUntil("the login result", () -> !loginResults.isEmpty());

        assertEquals(Arrays.asList(ResponseCode.PLATFORM_LOGIN_SUCCESS), loginResults);
        assertEquals(alice.id, JaldaNixPlatform.getInstance().getCurrentAccount(app).getUserId());
        // A successful reset finishes both the register and login screens and reports the login to
        // the game.
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        JaldaNixPlatform.getInstance().logoutAccount(app);
        // Code 1 is the failed login, so the old password no longer works, while logIn below
        // requires code 0 with the new one.
        assertEquals(1, AccountSessionHelper.getInstance().loginWithPassword(app, alice.email, "oldpass1").getCode());
        logIn(alice.email, "newpass1");
    }

    @Test
    public void aGuestUpgradesToAFullAccount() {
        startGame();
        PassportStub.UserRecord guest = logInAsGuest();

        JaldaNixPlatform.getInstance().startAccountHome(app);
        // For a logged-in guest, startAccountHome opens the e-mail input in ActivityRegister
        // rather than the account home.
        Activity register = startNext(ActivityRegister.class);
        EmailOrPhoneInputFragment input = top(register, EmailOrPhoneInputFragment.class);
        type(input, "lib_account", "guest-at-example.com");
        type(input, "lib_password", "guestpass");
        click(input, "lib_confirm");
        // The address has no @, so the form is rejected with a toast before any request.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        String email = "upgraded-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        type(input, "lib_account", email);
        click(input, "lib_confirm");
        waitUntil("the account home", () -> top(register, Fragment.class) instanceof PersonHomeFragment);

        // guest is the live server record from logInAsGuest, so the upgrade is seen changing it in
        // place.
        assertFalse(guest.guest);
        assertEquals(email, guest.email);
        assertEquals("guestpass", guest.password);
        // Status 1 is a full account, 2 a guest, and 0 nobody, as
        // reportsTheCurrentAccountAndLoginStatus shows.
        assertEquals(1, JaldaNixPlatform.getInstance().getLoginStatus(app));
        assertEquals(email, JaldaNixPlatform.getInstance().getCurrentAccount(app).getEmail());
    }

    @Test
    public void aGuestWhoseSessionEndedIsLoggedOutInsteadOfUpgraded() {
        startGame();
        // No loginForGame call is made here, so the logout code reaches the listener only through
        // setLoginListener.
        JaldaNixPlatform.getInstance().setLoginListener(listener);
        PassportStub.UserRecord guest = logInAsGuest();
        server().getPassport().revokeToken(CorePlatform.getInstance().getCurrentAccount(app).getToken());

        JaldaNixPlatform.getInstance().startAccountHome(app);
        EmailOrPhoneInputFragment input = top(startNext(ActivityRegister.class), EmailOrPhoneInputFragment.class);
        type(input, "lib_account", "late-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        type(input, "lib_password", "guestpass");
        click(input, "lib_confirm");
        waitUntil("the logout", () -> !loginResults.isEmpty());

        assertEquals(Arrays.asList(ResponseCode.PLATFORM_LOGOUT), loginResults);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, JaldaNixPlatform.getInstance().getLoginStatus(app));
        // The failed upgrade leaves the server's record a guest.
        assertTrue(guest.guest);
    }

    @Test
    public void checksTheAccountAfterLoginWithATipForAGuestAndAWelcomeForAFullAccount() {
        startGame();
        JaldaNixPlatform.getInstance().checkGuestAccount(app);
        // The looper is idled so that anything the check posted has run before the asserts that
        // nothing happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());

        JaldaNixPlatform.getInstance().setLoginListener(listener);
        logInAsGuest();
        AccountSessionHelper.getInstance().logoutCurrent(app); // what a login screen calls on success
        // After a guest login this call opens the temporary-account tip.
        Activity tip = startNext(ActivityContainer.class);
        top(tip, TemporaryAccountTipFragment.class);

        PassportStub.UserRecord alice = newAccount("Alice", "secret1");
        logIn(alice.email, "secret1");
        AccountSessionHelper.getInstance().logoutCurrent(app);
        // After a full login it shows a toast with the nickname instead and starts no screen.
        assertEquals("欢迎回来，Alice", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(Arrays.asList(ResponseCode.PLATFORM_LOGIN_SUCCESS, ResponseCode.PLATFORM_LOGIN_SUCCESS), loginResults);
    }

    @Test
    public void reportsTheCurrentAccountAndLoginStatus() {
        startGame();
        JaldaNixPlatform platform = JaldaNixPlatform.getInstance();
        assertNull(platform.getCurrentAccount(app));
        assertEquals(0, platform.getLoginStatus(app));

        PassportStub.UserRecord alice = newAccount("Alice", "secret1");
        // A wrong password gives code 1 and leaves no current account.
        assertEquals(1, AccountSessionHelper.getInstance().loginWithPassword(app, alice.email, "wrong").getCode());
        assertNull(platform.getCurrentAccount(app));
        assertEquals(0, platform.getLoginStatus(app));

        PassportStub.UserRecord guest = logInAsGuest();
        assertEquals(guest.id, platform.getCurrentAccount(app).getUserId());
        assertEquals(2, platform.getLoginStatus(app));

        logIn(alice.email, "secret1");
        Account current = platform.getCurrentAccount(app);
        assertEquals(alice.id, current.getUserId());
        assertEquals(alice.email, current.getEmail());
        assertEquals("Alice", current.getNick());
        assertEquals(1, platform.getLoginStatus(app));
    }

    @Test
    public void logsOutAndTellsTheGame() {
        startGame();
        JaldaNixPlatform platform = JaldaNixPlatform.getInstance();
        platform.setLoginListener(listener);
        platform.logoutAccount(app);
        // Logging out with nobody logged in reports nothing to the game.
        assertEquals(Collections.emptyList(), loginResults);

        PassportStub.UserRecord alice = newAccount("Alice", "secret1");
        logIn(alice.email, "secret1");
        platform.logoutAccount(app);

        assertEquals(Arrays.asList(ResponseCode.PLATFORM_LOGOUT), loginResults);
        assertNull(platform.getCurrentAccount(app));
        assertEquals(0, platform.getLoginStatus(app));
        List<Account> saved = AccountDBManager.getInstance(app).getAccountList();
        // Logout clears the current account but keeps it saved for the start screen.
        assertEquals(1, saved.size());
        assertEquals(alice.id, saved.get(0).getUserId());
    }

    // ---- helpers

    private void startGame() {
        // Every test calls this first, since the SDK calls below rely on the client and channel it
        // sets.
        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
    }

    /** A full account on the server with a fresh e-mail. */
    private static PassportStub.UserRecord newAccount(String nickname, String password) {
        PassportStub.UserRecord user = server().getPassport().addAccount(
                nickname.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com", password);
        // The nickname set here is what getNick returns after login and what the welcome toast
        // shows.
        user.nickname = nickname;
        return user;
    }

    /** Logs in the way LocalLoginFragment does, leaving the account saved and current. */
    private void logIn(String email, String password) {
        assertEquals(0, AccountSessionHelper.getInstance().loginWithPassword(app, email, password).getCode());
    }

    /** Logs in as the device's guest the way the start screen's quick start does. */
    private PassportStub.UserRecord logInAsGuest() {
        // restoreLogin gives the device's guest, and the assert requires it to be a temporary
        // account.
        BaseResult<?> result = AccountSessionHelper.getInstance().restoreLogin(app);
        assertEquals(0, result.getCode());
        Account account = CorePlatform.getInstance().getCurrentAccount(app);
        assertTrue(account.isTempAccount());
        // The server's own record is returned, so a test sees any later changes the server makes
        // to it.
        return server().getPassport().findAccount(account.getUserName());
    }

    /** The fragment on top of an SDK activity's stack, of this type. */
    private <T extends Fragment> T top(Activity activity, Class<T> type) {
        Fragment top = top((FragmentActivity) activity);
        // The fragment actually on top goes into the failure message.
        assertTrue("top fragment " + top, type.isInstance(top));
        return type.cast(top);
    }

    /** Taps the view and runs what the tap posted. */
    private void click(Fragment fragment, String name) {
        view(fragment, name).performClick();
        // Idling runs what the tap posted, such as fragment changes, dialogs and toasts, before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
