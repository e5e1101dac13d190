/*
 * Runs background work as an AsyncTask and routes the BaseResult it returns to subclass hooks by
 * result code, with an optional loading dialog while it runs. Subclasses supply doInBackground,
 * which must return a BaseResult or null, and override onSuccess, onError and onStop as needed.
 * Callers start the task with startTask. onPreExecute cancels the task when there is no network;
 * otherwise it shows a dialog whose click cancels the task. onPostExecute hands the result to
 * onResult, which closes the dialog and then picks the hook, a toast or a logout from the code.
 */
package com.jaldanix.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.net.ResultCodes;
import com.jaldanix.sdk.util.DialogUtil;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.ToastUtils;

public abstract class BaseResultAsyncTask extends AsyncTask {
    public static final String TAG = BaseResultAsyncTask.class.getSimpleName();
    private Context mContext;
    private Dialog loadingDialog;
    private String loadingMessage;
    /**
     * When false, onPreExecute returns before building the dialog, so the task runs with no
     * visible progress.
     */
    private boolean showLoading;

    /**
     * Shows the loading dialog by default.
     */
    public BaseResultAsyncTask(Context context, String loadingMessage) {
        this(context, loadingMessage, true);
    }

    public BaseResultAsyncTask(Context context, String loadingMessage, boolean showLoading) {
        this.mContext = context;
        this.loadingMessage = loadingMessage;
        this.showLoading = showLoading;
    }

    /**
     * Called only from the loading dialog's click handler, after the dialog is dismissed and the
     * task is cancelled.
     */
    protected void onStop() {
    }

    private void logoutAccount(Context context, Account account) {
        if (account != null) {
            AccountManager.getInstance().logoutAccount(context, account);
        }
    }

    protected void onSuccess(BaseResult<?> result) {
    }

    // Cancels the task and returns true when no network is available.
    protected boolean checkNetwork() {
        // Because cancel(true) runs before doInBackground, onPostExecute is never called, so
        // neither onResult nor any hook runs for this case.
        if (!NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
            cancel(true);
            return true;
        }
        return false;
    }

    protected void showNetworkError() {
        ToastUtils.showToast(mContext, "发生错误，请检查网络，或重新启动游戏！");
    }

    protected void onError(BaseResult<?> result) {
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void startTask() {
        // From API 11 on, plain execute() runs tasks one at a time, so the thread pool executor is
        // named explicitly to let tasks run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    protected void showErrorMessage(BaseResult<?> result) {
        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            ToastUtils.showToast(mContext, result.getMessage());
        }
    }

    protected void onResult(BaseResult<?> result) {
        // Dismissing first closes the dialog on every path, including the early return when the
        // context is null.
        dismissLoading();
        if (mContext == null) {
            return;
        }
        // A null result gets only the generic network toast; neither onSuccess nor onError is
        // called.
        if (result == null) {
            showNetworkError();
        } else {
            switch (result.getCode()) {
                case ResultCodes.SUCCESS_CODE:
                    Logger.debug(TAG, "HttpResponseCode.SUCCEED");
                    onSuccess(result);
                    break;
                case ResultCodes.FAILED:
                    Logger.debug(TAG, "HttpResponseCode.FAILED");
                    showErrorMessage(result);
                    onError(result);
                    break;
                // Login-required goes to onError without a toast, so the subclass decides what to
                // show.
                case ResultCodes.ERROR_CODE_LOGIN_REQUIRED:
                    onError(result);
                    break;
                case -1:
                    Logger.debug(TAG, "HttpResponseCode.NETWORK_ERROR");
                    ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "BaseResultAsyncTask_netword_error"));
                    onError(result);
                    break;
                case 10004:
                    // Invalid token: a stored account gets a toast and is passed to logoutAccount,
                    // then logout runs in every case. onError is not called.
                    Account local = CorePlatform.getInstance().getCurrentAccount(mContext);
                    if (local != null) {
                        ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "BaseResultAsyncTask_invalid_token"));
                        logoutAccount(mContext, local);
                    }
                    CorePlatform.getInstance().logout(mContext);
                    break;
                default:
                    Logger.debug(TAG, "HttpResponseCode.default");
                    showErrorMessage(result);
                    onError(result);
            }
        }
    }

    @Override
    protected void onPostExecute(Object s) {
        // The cast throws ClassCastException if doInBackground returns anything other than a
        // BaseResult or null.
        onResult((BaseResult<?>) s);
    }

    @Override
    protected void onPreExecute() {
        if (mContext == null) {
            cancel(true);
        }
        // Returning here skips the dialog, because the task is already cancelled.
        if (checkNetwork()) {
            return;
        }
        if (!showLoading) {
            return;
        }
        // Built lazily on first use; the click listener captures this task, so a click cancels
        // this instance.
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.createLoadingDialog(mContext, loadingMessage, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadingDialog.dismiss();
                    cancel(true);
                    onStop();
                }
            });
        }
        showDialog();
    }

    protected void showDialog() {
        // Guards against calling show on a dialog that is already visible.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
