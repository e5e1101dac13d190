/*
 * Holds the SDK's login state: a cached current account, app credentials, login mode and the
 * single login listener. Login, logout and pay-closed events all go through handleLoginResult,
 * which runs the side effects for the code, reports it to the listener and, after a success, asks
 * JaldaNixPlatform to check the guest account. The account is read lazily from the database and
 * dropped on logout; app info is read lazily from prefs and cached. getCurrentAccount and
 * setCurrentAccount are synchronized on the instance.
 */
package com.jaldanix.sdk;

import android.content.Context;

import com.lanbedor.main.DynamicFixManager;
import com.evdavan.pay.PaySdk;
import com.jaldanix.pay.JaldaNixPayPlugin;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.account.AppInfoPrefs;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.AppInfo;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.ui.ActivityTracker;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.NetworkUtil;

/***
 * 
 * <p>
 * 星游核心平台，方便随时获取（或刷新）一些数据。
 */
public class CorePlatform {

    protected Account currentAccount;
    /**
     * Created eagerly; getInstance replaces it with whatever DynamicFixManager.fixObject returns,
     * on every call.
     */
    private static CorePlatform instance = new CorePlatform();
    protected final static String TAG = "CorePlatform";
    protected AppInfo appInfo;
    protected PaySdk payService;

    protected JaldaNixPlatform.OnLoginListener loginListener;
    /**
     * Stays NORMAL_LOGIN until setLoginMode changes it.
     */
    protected short loginMode = JaldaNixPlatform.NORMAL_LOGIN;

    /**
     * The account-changed hook runs first, then the database marks curAccount logged out, then the
     * cache is cleared so the next getCurrentAccount reads the database again.
     */
    public void clearAccount(Context context, Account curAccount) {
        onAccountChanged(context);
        AccountDBManager.getInstance(context).setAccountLogout(curAccount);
        setCurrentAccount(null);
    }

    public static CorePlatform getInstance() {
        instance = DynamicFixManager.getInstance().fixObject(instance);
        return instance;
    }

    /**
     * Returns without calling the listener when there is no account, when checkNickValid rejects
     * the nick against the current one, or when the network is down; the network is checked only
     * for a valid nick.
     */
    public void modifyNick(final Context context, final String nick, final JaldaNixPlatform.OnAccountListener listener) {
        final Account curAccount = getCurrentAccount(context);
        if (curAccount == null) {
            return;
        }

        if (AccountManager.getInstance().checkNickValid(context, nick, curAccount.getNick())
                && NetworkUtil.getInstance(context).isNetworkAvailable()) {
            AccountManager.getInstance().updateNick(context, nick, curAccount, listener);
        }
    }

    /***
     * 保存平台信息：AppId、AppSecret 和渠道号。
     *
     * @param context
     * @param appClientId
     * @param appClientSecret
     * @param channelId
     */
    public void saveAppInfo(Context context, String appClientId, String appClientSecret, String channelId) {
        // appInfo is reused once it exists, so saving overwrites the fields of the cached object,
        // which getAppInfo then returns without reloading.
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        appInfo.setAppClientId(appClientId);
        appInfo.setAppClientSecret(appClientSecret);
        appInfo.setChannelId(channelId);

        AppInfoPrefs.getInstance().saveAppInfo(context, appInfo);
    }

    /**
     * A null listener is ignored and the previous one kept, so the listener cannot be cleared this
     * way.
     */
    public void setLoginListener(JaldaNixPlatform.OnLoginListener listener) {
        if (listener != null) {
            loginListener = listener;
        }
    }

    public void uploadAvatar(final Context context, final String avatar, final JaldaNixPlatform.OnAccountListener listener) {
        final Account curAccount = getCurrentAccount(context);
        if (curAccount == null) {
            // 当前没有账号，不作处理
            return;
        }

        if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
            AccountManager.getInstance().updateAvatar(context, avatar, curAccount, listener);
        }
    }

    /**
     * Builds a new plugin object on each call.
     */
    public PaySdk getPayService(Context context) {
        return new JaldaNixPayPlugin().getPaySdk(context);
    }

    /**
     * Runs in three steps: side effects for the code, then the listener gets the same code, then,
     * for a success only, the guest-account check.
     */
    public void handleLoginResult(Context context, int responseCode) {

        switch (responseCode) {
        case ResponseCode.PLATFORM_LOGIN_SUCCESS:
            Logger.d(TAG, "ResponseCode.PLATFORM_LOGIN_SUCCES");

            NetworkUtil.getInstance(context).onLoginSuccess(); // 登录成功
            onAccountChanged(context);
            break;

        case ResponseCode.PLATFORM_HIDDEN:
            Logger.d(TAG, "ResponseCode.PLATFORM_HIDDEN");
            break;

        case ResponseCode.PLATFORM_LOGOUT:
            Logger.d(TAG, "ResponseCode.PLATFORM_LOGOUT");

            NetworkUtil.getInstance(context).onLogout(); // 注销登录
            break;

        default:
            Logger.d(TAG, "Default");

            break;
        }

        // Every code reaches the listener, including PLATFORM_HIDDEN and unknown codes; with no
        // listener set the call is only logged.
        if (loginListener != null) {
            loginListener.finishLoginProgress(responseCode);
        } else {
            Logger.e(TAG, "OnLoginListener is null");
        }

        // 登录成功后校验当前账号
        switch (responseCode) {
        case ResponseCode.PLATFORM_LOGIN_SUCCESS:
            JaldaNixPlatform.getInstance().checkGuestAccount(context);
            break;
        default:
            break;
        }
    }

    /**
     * Loads the logged-in account from the database on first use and caches it; callers here treat
     * a null result as no account. The result is what Account.newAccount makes from the cache, not
     * the field itself.
     */
    public synchronized Account getCurrentAccount(Context context) {
        if (currentAccount == null) {
            currentAccount = AccountDBManager.getInstance(context).getCurrentLoginAccount();
        }
        return Account.newAccount(currentAccount);
    }

    public AppInfo getAppInfo(Context context) {
        loadAppInfo(context);
        return appInfo;
    }

    public short getLoginMode() {
        return loginMode;
    }

    /**
     * Returns false for a null context or when the prefs yield nothing; once loaded, the value is
     * cached and not read from prefs again.
     */
    public boolean loadAppInfo(Context context) {
        if (context == null) {
            Logger.e(TAG, "context is null");
            return false;
        }

        if (appInfo == null) {
            appInfo = AppInfoPrefs.getInstance().loadAppInfo(context);
        }

        if (appInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Has no body in this class, though clearAccount and login success still call it.
     */
    public void onAccountChanged(Context context) {

    }

    /**
     * Clears the tracked activities before reporting success, so the listener and guest check run
     * after that.
     */
    public void onLoginSuccess(Context context) {
        ActivityTracker.getInstance().clearAll();

        handleLoginResult(context, ResponseCode.PLATFORM_LOGIN_SUCCESS);
    }

    /**
     * PLATFORM_HIDDEN only triggers logging and the listener call in handleLoginResult.
     */
    public void onPayClosed(Context context) {
        handleLoginResult(context, ResponseCode.PLATFORM_HIDDEN);
    }

    public void logout(Context context) {
        Account curAccount = getCurrentAccount(context);
        if (curAccount == null) {
            // 当前没有账号，不作处理
            return;
        }

        // Only an account with a positive user id is logged out; otherwise nothing is cleared and
        // no listener is told. The session is cleared after clearAccount, and PLATFORM_LOGOUT is
        // reported last.
        if (curAccount.getUserId() > 0) {
            clearAccount(context, curAccount);

            AccountSessionHelper.getInstance().clearSession(context);

            handleLoginResult(context, ResponseCode.PLATFORM_LOGOUT);
        }
    }

    /**
     * Synchronized like getCurrentAccount, so the lazy load and this write cannot interleave on
     * the same instance.
     */
    public synchronized void setCurrentAccount(Account account) {
        currentAccount = account;
    }

    public void setLoginMode(short loginMode) {
        this.loginMode = loginMode;
    }

}
