/*
 * Implements the account side of the SDK (login, logout, login status, the account center and
 * payment), mostly by delegating to the CorePlatform singleton. loginForGame stores the listener
 * and checks app info. It then either runs AutoLoginTask for a cached token or opens the account
 * start screen. The task's result flows through handleLoginResult, and the loginInProgress flag
 * blocks overlapping logins until that result is handled. payment hands an order and the current
 * user's id and token to the pay service, keeping the caller's listener in a field so the pay
 * callback reaches it through notifyPayResult.
 */
package com.jaldanix.sdk.facade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.evdavan.pay.PaySdk.PayCallback;
import com.evdavan.pay.PaySdk.TokenInvalidListener;
import com.jaldanix.pay.bean.EvdavanPayUser;
import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.account.PersonHomeFragment;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityRegister;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.ui.login.ActivityTempPayAlertDialog;
import com.jaldanix.sdk.ui.login.LocalLoginFragment;
import com.jaldanix.sdk.ui.login.TemporaryAccountTipFragment;
import com.jaldanix.sdk.util.AppStateUtil;
import com.jaldanix.sdk.util.DialogUtil;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;

/**
 * 登录相关接口实现类
 * @see AccountApi
 */
public class GameCommonImpl implements AccountApi {

    protected static final String TAG = "GameCommonI";
    /**
     * Listener from the last payment call that passed all its checks; notifyPayResult reads it
     * when the pay service reports back.
     */
    protected JaldaNixPlatform.OnPayProcessListener payListener;
    /**
     * True from the moment a AutoLoginTask is built until its result is handled or the dialog cancels
     * it. While it is true, loginForGame returns early.
     */
    protected boolean loginInProgress;

    /**
     * Runs the cached-account check off the main thread and hands its code to handleLoginResult;
     * in auto mode it shows a cancellable loading dialog while the check runs.
     */
    private class AutoLoginTask extends AsyncTask<Integer, Integer, Short> {

        private Dialog dialog;
        private Context context;
        private boolean autoLoginMode;

        public AutoLoginTask(Context context, boolean autoLoginMode) {
            this.context = context;
            this.autoLoginMode = autoLoginMode;
            // The flag is raised at construction, so a second loginForGame that arrives before
            // execute starts is already blocked.
            loginInProgress = true;
        }

        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);

            // Only auto mode creates the dialog, so manual mode never has one to dismiss.
            if (autoLoginMode && (dialog != null && dialog.isShowing())) {
                dialog.dismiss();
            }
            handleLoginResult(context, result);
            loginInProgress = false;
        }

        @Override
        protected Short doInBackground(Integer... params) {
            // Runs on a worker thread; in manual mode no local check is made at all.
            return autoLoginMode ? AccountSessionHelper.getInstance().checkLocalLogin(context) :
                    Short.valueOf((short) 0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (autoLoginMode) {
                if (dialog == null) {
                    // Built once per task; clicking it is the only way to cancel the login from
                    // this dialog.
                    dialog = DialogUtil.createLoadingDialog(context, "正在自动登录...", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // cancel(true) makes AsyncTask skip onPostExecute, so the check's
                            // result is dropped and only the cancel code below is reported; the
                            // flag is cleared here because onPostExecute will not run to clear it.
                            cancel(true);
                            loginInProgress = false;
                            // 3: 取消登录
                            CorePlatform.getInstance().handleLoginResult(context, ResponseCode.PLATFORM_LOGIN_CANCEL);
                        }
                    });
                }
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        }

    }

    protected void notifyPayResult(int result){
        // If no payment has stored a listener yet, the result is only logged and reaches no one.
        if(payListener!=null){
            payListener.finishPayProcess(result);
        }else{
            Logger.e(TAG,"OnPayProcessListener is null");
        }
    }

    protected void showPayAlert(Context context){
        ActivityTempPayAlertDialog.startTempPayAlert(context);
    }

    /***
     * 打开个人中心
     */
    protected void openAccountCenter(Context context) {
        // Repeated taps that AppStateUtil flags as rapid are ignored.
        if(AppStateUtil.isRapidClick()){
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if( account == null){
            Toast.makeText(context, ResourceUtils.getStringValue(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            return;
        }
        // App info must load before any account screen opens; on failure a toast is shown and
        // nothing is opened.
        if(!CorePlatform.getInstance().loadAppInfo(context)){
            Toast.makeText(context, ResourceUtils.getStringValue(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            return;
        }

        // 1: 已登录
        if (JaldaNixPlatform.getInstance().getLoginStatus(context) == Account.ACCOUNT_LOGIN) {
            Intent intent = ActivityContainer.createIntent(context, PersonHomeFragment.class);
            // NEW_TASK is set because the context may be an application context rather than an
            // Activity, and starting an activity from one requires it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else {
            // Any status other than a full account, such as a guest, opens the register screen in
            // bind-account mode instead.
            Intent intent = ActivityRegister.createIntent(context, ActivityRegister.TYPE_BIND_ACCOUNT, 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    protected void autoLogin(final Context context, final boolean autoLoginMode) {
        // With no network the task is never built, so loginInProgress stays unchanged and no login
        // result is reported.
        if (!NetworkUtil.getInstance(context).isNetworkAvailable()) {
            return;
        }
        new AutoLoginTask(context, autoLoginMode).execute(0);
    }

    @Override
    public void checkGuestAccount(Context context) {
        if (context == null) {
            Logger.e(TAG, "mContext is null");
            return;
        }
        // Does nothing when no account is current; a temporary account gets the tip screen and any
        // other account a welcome toast.
        Account currentAccount = CorePlatform.getInstance().getCurrentAccount(context);
        if (currentAccount != null) {
            if (currentAccount.getPlatform() == Account.PLATFORM_TEMP) {//临时账号
                context.getApplicationContext().startActivity(ActivityContainer.createIntent(context.getApplicationContext(), TemporaryAccountTipFragment.class));
            } else {//已登录账号，显示欢迎语
                showWelcome(context.getApplicationContext(), currentAccount);
            }
        }
    }

    @Override
    public void doJaldaNixLogin(final Context context) {
        this.doJaldaNixLogin(context, null);
    }

    @Override
    public void doJaldaNixLogin(final Context context, JaldaNixPlatform.OnLoginListener listener) {
        // Unlike loginForGame, this opens the login screen at once, with no cached-token check and
        // no in-progress guard.
        CorePlatform.getInstance().setLoginMode(JaldaNixPlatform.STAR_GAME_LOGIN_UNIQUE);//设置为直接登录模式
        CorePlatform.getInstance().setLoginListener(listener);

        ActivityLogin.startClearTask(context, LocalLoginFragment.class);
    }

    /**
     * 处理登录结果
     */
    protected void handleLoginResult(Context context, int result) {
        // Only 1 takes this branch. Every other value, including 0 from manual mode, goes to
        // startLoginByMode.
        if (result == 1) {
            Logger.d(TAG, "Constant.LOGIN_SUCCESS");
            AccountSessionHelper.getInstance().logoutCurrent(context);
        } else {    // 登录失败
            AccountSessionHelper.getInstance().startLoginByMode(context);
        }
    }

    /**
     * 获取当前登录账号
     * @param context            {@link Context}
     * @return 当前账号信息,没有账号信息，则返回null
     * @see Account
     */
    @Override
    public Account getCurrentAccount(Context context){
        return CorePlatform.getInstance().getCurrentAccount(context);
    }

    /**
     * 获取账号登录状态，以下几种登录状态:
     * 1. 未登录; 0
     * 2. 已登录; 1
     * 3. 临时账号; 2
     */
    @Override
    public int getLoginStatus(Context context) {
        // Starts as not logged in; an account whose platform is neither temporary nor this SDK's
        // own also reports NOT_LOGIN.
        int status = Account.NOT_LOGIN;

        Account account = getCurrentAccount(context);
        if (account != null) {
            switch (account.getPlatform()) {
                case Account.PLATFORM_TEMP:
                    status = Account.GUEST_LOGIN;
                    break;
                case Account.PLATFORM_STAR_GAME:
                    status = Account.ACCOUNT_LOGIN;
                    break;
            }
        }
        return status;
    }

    protected void showWelcome(final Context context, final Account account) {
        ToastUtils.showWelcomeToast(context, account.getNick());
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the toast is removed 5000 ms, five seconds, later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.dismissWelcomeToast(context);
            }
        }, 5000);
    }

    /**
     * 直接登录
     */
    @Override
    public void loginForGame(final Context context) {
        // Defaults to auto-login mode with no listener.
        this.loginForGame(context, null, true);
    }

    /**
     * 直接登录
     * @param listener 监听结果
     */
    @Override
    public void loginForGame(final Context context, JaldaNixPlatform.OnLoginListener listener) {
        this.loginForGame(context, listener, true);
    }

    /**
     * 直接登录
     * @param listener    监听结果
     * @param autoLoginMode true：优先自动登录，若失败则界面引导用户登录； false：手动触发登录，直接弹出界面引导，自动登录已关闭
     */
    @Override
    public void loginForGame(final Context context, JaldaNixPlatform.OnLoginListener listener, final boolean autoLoginMode){
        // The mode is set before the in-progress check, so a call that is turned away still
        // switches the platform to NORMAL_LOGIN while the running login keeps its listener.
        CorePlatform.getInstance().setLoginMode(JaldaNixPlatform.NORMAL_LOGIN);//设置为预登录模式
        if (loginInProgress) {
            return;
        }
        CorePlatform.getInstance().setLoginListener(listener);
        if(!CorePlatform.getInstance().loadAppInfo(context)){
            Toast.makeText(context, ResourceUtils.getStringValue(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            // The failure code goes to the listener stored just above.
            CorePlatform.getInstance().handleLoginResult(context, ResponseCode.PLATFORM_LOGIN_FAIL);
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        // Only an account with a non-empty token takes the auto-login path; a cached account
        // without a token goes to the start screen like having no account.
        if(account!=null && !StringUtils.isEmptyText(account.getToken())){//有账号信息缓存，自动登录
            autoLogin(context, autoLoginMode);
        }else{
            //没有账号信息缓存，弹出登录选择首页引导
            ActivityStartAccount.startWithAccountCheck(context);
        }
    }

    @Override
    public void loginForGame(final Context context, boolean autoLoginMode){
        this.loginForGame(context, null,autoLoginMode);
    }

    /**
     * 注销账号
     */
    @Override
    public void logoutAccount(final Context context) {
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        // With no current account this is a no-op and no logout code is reported.
        if(account != null){
            CorePlatform.getInstance().clearAccount(context, account);
            CorePlatform.getInstance().handleLoginResult(context, ResponseCode.PLATFORM_LOGOUT);//注销
        }
    }

    /**
     * 支付
     * @param order 支付订单
     */
    @Override
    public void payment(final Context context, JaldaNixOrder order, final JaldaNixPlatform.OnPayProcessListener payListener) {
        // Each early return before the listener is stored leaves payListener as it was and calls
        // no callback.
        if(AppStateUtil.isRapidClick()){
            return;
        }
        if(!NetworkUtil.getInstance(context).isNetworkAvailable()){
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        // A temporary account is checked first and never reaches the pay service; it is shown the
        // pay alert instead.
        if(account != null && account.isTempAccount()){
            showPayAlert(context);
            return;
        }
        if(account == null
                || CorePlatform.getInstance().getAppInfo(context) == null
                || order == null){
            // Only a missing account gets a toast; missing app info or a null order is just
            // logged.
            if(account == null){
                Toast.makeText(context, ResourceUtils.getStringValue(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            }
            Logger.e(TAG,"not login or no AppInfo or no JaldaNixOrder");
            return;
        }
        // The float view is stopped before the pay flow starts.
        JaldaNixPlatform.getInstance().stopFloatView(context, false);
        // Stored only after every check passes, so a rejected call does not replace the listener
        // of an earlier payment.
        this.payListener = payListener;
        EvdavanPayUser evdavanPayUser = new EvdavanPayUser();
        evdavanPayUser.setUserId(account.getUserId());
        evdavanPayUser.setToken(account.getToken());
        evdavanPayUser.setTempAccount(account.isTempAccount());
        CorePlatform.getInstance().getPayService(context).payWithUserInfo(order, evdavanPayUser, new TokenInvalidListener() {
            @Override
            public void onTokenInvalid() {
                // A token the pay service reports as invalid logs the user out of the platform.
                CorePlatform.getInstance().logout(context);
            }
        }, new PayCallback() {
            @Override
            public void onResult(int code) {
                notifyPayResult(code);
            }
        });
    }

    @Override
    public void setLoginListener(JaldaNixPlatform.OnLoginListener listener) {
        CorePlatform.getInstance().setLoginListener(listener);
    }

    @Override
    public void startAccountHome(Context context) {
        openAccountCenter(context);
    }

}
