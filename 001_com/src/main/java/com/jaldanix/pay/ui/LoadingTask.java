/*
 * Runs a network request on a worker thread, where a subclass's doInBackground produces a
 * StandardBaseResult, and handles everything around it on the UI thread. Before the work starts,
 * onPreExecute cancels the task when there is no context or no network, and can show a loading
 * dialog the user may cancel. When it finishes, onPostExecute hides the dialog and dispatchResult
 * picks a handler from the response code. Handlers may show a toast, and they call the onSuccess,
 * onRequestError or onError hooks, which subclasses override. An invalid-token code also notifies
 * the pay manager.
 */
package com.jaldanix.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.bean.StandardBaseResult;
import com.jaldanix.pay.net.ResponseCode;
import com.jaldanix.pay.resource.ResourceUtil;
import com.jaldanix.pay.util.DebugSwitch;
import com.jaldanix.pay.util.NetworkHelper;
import com.jaldanix.pay.util.ToastUtil;
import com.jaldanix.sdk.util.DialogUtil;

/**
 * 该类是网络Task的基类
 */
public abstract class LoadingTask extends AsyncTask {

    public static final String TAG = LoadingTask.class.getSimpleName();

    private Context mContext;

    private String loadingMessage;

    private boolean showLoading;

    private Dialog loadingDialog;

    /**
     * Same as the three-argument constructor with showLoading set to true, so a loading dialog is
     * shown.
     */
    public LoadingTask(Context context, String loadingMessage) {
        this(context, loadingMessage, true);
    }

    public LoadingTask(Context context, String loadingMessage, boolean showLoading) {
        mContext = context;
        this.loadingMessage = loadingMessage;
        this.showLoading = showLoading;
    }

    /**
     * Token无效时的处理
     */
    private void onTokenInvalid(StandardBaseResult<?> result) {
        
    }

    /**
     * When no network is found, cancel(true) marks the task cancelled, so AsyncTask calls
     * onCancelled instead of onPostExecute and dispatchResult never runs; the true result also
     * makes onPreExecute skip the dialog.
     */
    protected boolean cancelIfNoNetwork() {
        if (!NetworkHelper.getInstance(mContext).checkNetworkAvailable()) {
            cancel(true);
            return true;
        } else {
            return false;
        }
    }

    protected void showNetworkError() {

        ToastUtil.showToast(mContext, "发生错误，请检查网络，或重新启动游戏！");
    }

    /**
     * 请求错误，由子类决定如何处理
     */
    protected void onRequestError(StandardBaseResult<?> result) {

    }

    /**
     * 没有返回结果（网络错误）时回调，由子类决定如何处理
     */
    protected void onError() {

    }

    /**
     * 请求成功时回调
     */
    protected void onSuccess(StandardBaseResult<?> result) {

    }

    /**
     * Does nothing when no dialog was created, for example when showLoading is false, or when the
     * dialog is already hidden.
     */
    protected void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * From Honeycomb on, plain execute() runs tasks one after another on a serial executor, so the
     * thread pool is used to let tasks run in parallel; older versions use execute().
     */
    public void startTask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    /**
     * Shows the server's message only when there is a result and its message is not empty;
     * otherwise nothing is shown.
     */
    protected void showErrorMessage(StandardBaseResult<?> result) {

        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            ToastUtil.showToast(mContext, result.getMessage() + "");
        }
    }

    protected void dispatchResult(StandardBaseResult<?> result) {

        // The dialog is hidden first so that it closes on every outcome, including the early
        // return when there is no context.
        hideLoadingDialog();

        if (mContext == null) {
            return;
        }

        // A null result means no response came back, so a generic network toast is shown and
        // onError runs instead of onRequestError.
        if (result == null) {
            showNetworkError();
            onError();
        } else {
            switch (result.getCode()) {
            case ResponseCode.SUCCEED:
                DebugSwitch.debug(TAG, "HttpResponseCode.SUCCEED");
                onSuccess(result);
                break;
            case ResponseCode.FAILED:
                DebugSwitch.debug(TAG, "HttpResponseCode.FAILED");
                showErrorMessage(result);
                onRequestError(result);
                break;
            case ResponseCode.NETWORK_ERROR:
                DebugSwitch.debug(TAG, "HttpResponseCode.NETWORK_ERROR");
                // Here the toast text comes from a string resource looked up by name, not from the
                // result's own message.
                ToastUtil.showToast(mContext, ResourceUtil.getString(mContext, "BaseResultAsyncTask_netword_error"));
                onRequestError(result);
                break;
            // This branch never calls onRequestError; it notifies the pay manager and then calls
            // the private onTokenInvalid.
            case ResponseCode.INVALID_TOKEN:
                ToastUtil.showToast(mContext, ResourceUtil.getString(mContext, "BaseResultAsyncTask_invalid_token"));
                JaldaNixPayManager.getInstance(mContext).callbackOnTokenInvalid();
                onTokenInvalid(result);
                break;
            // Any code not matched above is handled the same way as FAILED.
            default:
                DebugSwitch.debug(TAG, "HttpResponseCode.default");
                showErrorMessage(result);
                onRequestError(result);
                break;
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast assumes doInBackground returned a StandardBaseResult or null; any other object
        // throws ClassCastException.
        dispatchResult((StandardBaseResult<?>) result);
    }

    @Override
    protected void onPreExecute() {
        // With no context the task is cancelled, so onPostExecute will not be reached.
        if (mContext == null) {
            cancel(true);
        }

        if (!cancelIfNoNetwork()) {
            if (showLoading) {
                // The dialog is built once for each task object and reused if onPreExecute runs
                // again.
                if (loadingDialog == null) {
                    loadingDialog = DialogUtil.createLoadingDialog(mContext, loadingMessage, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the user taps cancel, the dialog is dismissed, the running
                            // request is cancelled with interruption, and then the onStop hook
                            // runs.
                            loadingDialog.dismiss();
                            // 当请求没响应时用户选择点cancel对话框时需调用
                            cancel(true);
                            onStop();
                        }
                    });
                }
                showDialog();
            }
        }
    }

    /**
     * Hook that runs after the user cancels the loading dialog; by default it does nothing.
     */
    protected void onStop() {

    }

    /**
     * Checking isShowing avoids calling show() on a dialog that is already visible.
     */
    protected void showDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
