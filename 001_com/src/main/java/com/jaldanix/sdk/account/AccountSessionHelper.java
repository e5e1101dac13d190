package com.jaldanix.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.jaldanix.sdk.net.ResultCodes;
import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.bean.AccessToken;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.bean.GuestResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.ActivityTracker;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.ui.login.LocalLoginFragment;
import com.jaldanix.sdk.util.StringUtils;

public class AccountSessionHelper {

    private static AccountSessionHelper instance = new AccountSessionHelper();

    public static AccountSessionHelper getInstance() {
        instance = DynamicFixManager.getInstance().fixObject(instance);
        return instance;
    }

    /**
     * Check the current account's token validity with the server.
     * 
     * @param context
     *            The context of Activity.
     * @return
     *        <li>0: token invalid</li>
     *        <li>1: token valid</li>
     */
    public Short checkLocalLogin(Context context) {
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account == null || TextUtils.isEmpty(account.getToken())) {
            return 0;
        }
        PassportClient passportClient = PassportClient.getInstance(context);
        BaseResult<Account> result = passportClient.getCurrentUser(account
                .getToken());
        if (result.getCode() == ResultCodes.SUCCESS_CODE
                && result.getResult() != null
                && result.getResult() instanceof Account) {
            Account serverAccount = result.getResult();
            serverAccount.setToken(account.getToken());
            serverAccount.setPlatform(ResourceUtils.toShortFlag(serverAccount.isGuest()));
            AccountManager.getInstance().setCurrentAccount(context, serverAccount);
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Log in as a guest and make the returned account current.
     * 
     * @param context
     *            The context of Activity.
     */
    public BaseResult<?> loginWithCachedToken(Context context) {
        PassportClient passportClient = PassportClient.getInstance(context);
        BaseResult<GuestResult> result = passportClient.guestLogin();
        if (result.getCode() == ResultCodes.SUCCESS_CODE
                && result.getResult() != null) {
            GuestResult guestResult = result.getResult();
            String token = guestResult.getToken();
            if (!StringUtils.isEmptyText(token)) {
                BaseResult<Account> userResult = passportClient
                        .getCurrentUser(token);
                if (userResult.getCode() == ResultCodes.SUCCESS_CODE
                        && userResult.getResult() != null
                        && userResult.getResult() instanceof Account) {
                    Account account = userResult.getResult();
                    account.setToken(token);
                    account.setPlatform(ResourceUtils.toShortFlag(account
                            .isGuest()));
                    AccountManager.getInstance().setCurrentAccount(context,
                            account);
                    AccountManager.getInstance()
                            .removeAccount(context, account);
                }
            }
        }
        return result;
    }

    /**
     * Restore login state with latest account information.
     * 
     * @param context
     *            The context of Activity.
     */
    public BaseResult<?> restoreLogin(Context context) {
        Account restoredAccount = AccountDBManager
                .getInstance(context).getTempAccount();
        BaseResult<?> result;
        if (restoredAccount == null) {
            result = loginWithCachedToken(context);
        } else {
            result = resolveAccount(context, restoredAccount);
        }
        return result;
    }

    /**
     * Start login work flow based on the login mode of CorePlatform.
     * ActivityStartAccount will start with an additional account check step.
     * 
     * @param context
     *            The context of Activity.
     */
    public void startLoginByMode(Context context) {
        switch (CorePlatform.getInstance().getLoginMode()) {
        case 0:
            ActivityStartAccount.startWithAccountCheck(context);
            break;
        case 1:
            ActivityLogin.startClearTask(context, LocalLoginFragment.class);
            break;
        }
    }

    /**
     * Finish a successful login: close the SDK screens and report the login
     * success to the game.
     * 
     * @param context
     *            The context of Activity.
     */
    public void logoutCurrent(Context context) {
        CorePlatform.getInstance().onLoginSuccess(context);
    }

    /**
     * Close the SDK screens after the account has been logged out.
     * 
     * @param context
     *            The context of Activity.
     */
    public void clearSession(Context context) {
        ActivityTracker.getInstance().clearAll();
    }

    /**
     * Drop the cached current account of CorePlatform.
     * 
     * @param context
     *            The context of Activity.
     */
    public void clearAccount(Context context) {
        CorePlatform.getInstance().setCurrentAccount(null);
    }

    /**
     * Login game with credentials verified by platform.
     * 
     * @param context
     *            The context of Activity.
     * @param username
     *            the username for login.
     * @param password
     *            the password for login.
     */
    public BaseResult<AccessToken> loginWithPassword(Context context,
            String username, String password) {
        PassportClient passportClient = PassportClient.getInstance(context);
        BaseResult<AccessToken> tokenResult = passportClient.login(username,
                password);
        if (tokenResult.getCode() == ResultCodes.SUCCESS_CODE
                && tokenResult.getResult() != null) {
            AccessToken accessToken = tokenResult.getResult();
            String token = accessToken.getToken();
            if (!StringUtils.isEmptyText(token)) {
                BaseResult<Account> userResult = passportClient
                        .getCurrentUser(token);
                if (userResult.getCode() == ResultCodes.SUCCESS_CODE
                        && userResult.getResult() != null
                        && userResult.getResult() instanceof Account) {
                    Account account = userResult.getResult();
                    account.setToken(token);
                    account.setPlatform(ResourceUtils.toShortFlag(account
                            .isGuest()));
                    AccountManager.getInstance().setCurrentAccount(context,
                            account);
                }
            }
        }
        return tokenResult;
    }

    /**
     * Refresh account data from the server.
     * 
     * @param context
     *            The context of Activity.
     * @param account
     *            The account will be refreshed.
     */
    public BaseResult<?> refreshAccount(Context context, Account account) {
        return resolveAccount(context, account);
    }

    /**
     * Look up the stored token of an account and refresh the account from the
     * server. Accounts with platform -1 fall back to a guest login.
     * 
     * @param context
     *            the context of Activity.
     * @param account
     *            the account will be lookup from the local database or the
     *            account succeeds to log in from the server.
     */
    protected BaseResult<?> resolveAccount(Context context, Account account) {
        BaseResult<?> result = new BaseResult();
        result.setCode(ResultCodes.FAILED);
        PassportClient passportClient = PassportClient.getInstance(context);
        String token = AccountDBManager.getInstance(context).getToken(
                account.getUserId());
        if (TextUtils.isEmpty(token)) {
            if (account.getPlatform() == Account.PLATFORM_TEMP) {
                result = loginWithCachedToken(context);
            }
        } else {
            account.setToken(token);
            BaseResult<Account> userResult = passportClient.getCurrentUser(token);
            if (userResult.getCode() == ResultCodes.SUCCESS_CODE
                    && userResult.getResult() != null) {
                userResult.getResult().setToken(token);
                userResult.getResult()
                        .setPlatform(ResourceUtils
                                .toShortFlag(userResult.getResult()
                                        .isGuest()));
                AccountManager.getInstance().setCurrentAccount(context,
                        userResult.getResult());
                result = userResult;
            } else {
                if (account.getPlatform() == Account.PLATFORM_TEMP) {
                    result = loginWithCachedToken(context);
                } else {
                    if (userResult.getCode() == 10004) {
                        AccountManager.getInstance()
                                .logoutAccount(context, account);
                    }
                }
            }
        }
        return result;
    }

}
