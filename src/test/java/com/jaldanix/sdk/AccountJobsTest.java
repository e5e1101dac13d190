package com.jaldanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.ui.login.SelectAccountFragment;
import com.jaldanix.stubs.PassportStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class AccountJobsTest extends SdkTestCase {

    private final List<Integer> loginResults = new ArrayList<Integer>();

    private final JaldaNixPlatform.OnLoginListener listener = new JaldaNixPlatform.OnLoginListener() {
        @Override
        public void finishLoginProgress(int responseCode) {
            loginResults.add(responseCode);
        }
    };

    @Test
    public void choosesOneOfSeveralSavedAccountsAndDeletesAnother() {
        long t0 = System.currentTimeMillis();
        startGame();
        System.out.println("T startGame " + (System.currentTimeMillis() - t0));
        PassportStub.UserRecord alice = newAccount("Alice", "secret1");
        PassportStub.UserRecord bob = newAccount("Bob", "secret2");
        logIn(alice.email, "secret1");
        System.out.println("T a " + (System.currentTimeMillis() - t0));
        logIn(bob.email, "secret2");
        System.out.println("T b " + (System.currentTimeMillis() - t0));
        JaldaNixPlatform.getInstance().logoutAccount(app);

        JaldaNixPlatform.getInstance().loginForGame(app, listener);
        Activity start = startNext(ActivityStartAccount.class);
        System.out.println("T start " + (System.currentTimeMillis() - t0));
        fragment(start, SelectAccountFragment.class);
        assertEquals("Bob", text(start, "lib_name"));

        // The popup lists the newest account first; deleting the selected one clears the choice.
        click(start, "lib_selected_account_layout");
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.getAdapter().getView(0, null, list).findViewById(id(start, "lib_delete")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id(start, "positiveButton")).performClick();
        assertEquals("", text(start, "lib_name"));

        click(start, "lib_login_layout");
        assertEquals("请先选择一个账号", ShadowToast.getTextOfLatestToast());

        click(start, "lib_selected_account_layout");
        list.performItemClick(null, 0, 0);
        assertEquals("Alice", text(start, "lib_name"));
        click(start, "lib_login_layout");
        waitUntil("the login result", () -> !loginResults.isEmpty());

        System.out.println("T end " + (System.currentTimeMillis() - t0));
        assertEquals(Arrays.asList(ResponseCode.PLATFORM_LOGIN_SUCCESS), loginResults);
        assertEquals(alice.id, JaldaNixPlatform.getInstance().getCurrentAccount(app).getUserId());
        assertTrue(start.isFinishing());
        List<Account> saved = AccountDBManager.getInstance(app).getAccountList();
        assertEquals(1, saved.size());
        assertEquals(alice.id, saved.get(0).getUserId());
    }

    // ---- helpers

    private void startGame() {
        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
    }

    /** A full account on the server with a fresh e-mail. */
    private static PassportStub.UserRecord newAccount(String nickname, String password) {
        PassportStub.UserRecord user = server().getPassport().addAccount(
                nickname.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com", password);
        user.nickname = nickname;
        return user;
    }

    /** Logs in the way LocalLoginFragment does, leaving the account saved and current. */
    private void logIn(String email, String password) {
        BaseResult<?> result = AccountSessionHelper.getInstance().loginWithPassword(app, email, password);
        assertEquals(0, result.getCode());
    }

    private <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        Fragment top = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(id(activity, "content_layout"));
        assertTrue("top fragment " + top, type.isInstance(top));
        return type.cast(top);
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void click(Activity activity, String name) {
        activity.findViewById(id(activity, name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, String name) {
        return ((TextView) activity.findViewById(id(activity, name))).getText().toString();
    }
}
