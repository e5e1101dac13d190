/*
 * Runs a background request through Android's AsyncTask and routes the parsed StandardBaseResult
 * to the caller's callbacks. A RequestTask takes a RequestConfig that supplies a ResultProvider, a
 * callback and optional loading text. startTask leads to onPreExecute (onStart, an optional
 * cancel, a loading dialog), then getResult off the main thread, then handleResult, which
 * dismisses the dialog and dispatches on the result code. SimpleCallback supplies no-op defaults.
 * The manager itself holds no state and serves as the enclosing instance for tasks.
 */
package com.jaldanix.pay.net;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.bean.StandardBaseResult;
import com.jaldanix.pay.resource.ResourceUtil;
import com.jaldanix.pay.util.DebugSwitch;
import com.jaldanix.pay.util.ToastUtil;
import com.jaldanix.sdk.util.DialogUtil;

public class RequestTaskManager {
    private static final String TAG = RequestTaskManager.class.getSimpleName();

    private RequestTaskManager() {
    }

    public static final RequestTaskManager getInstance() {
        return INSTANCE;
    }

    private static final RequestTaskManager INSTANCE = new RequestTaskManager();

    public static interface TaskBase {
    }


    public static interface ResultProvider extends TaskBase {
        StandardBaseResult<?> getResult();
    }

    public static interface StateCallback {

        void onStart();

        boolean shouldCancel();

        void onCancel();

        void onComplete();

        void onStopLoading();

        void onNetworkError();

        boolean shouldShowErrorToast();


    }

    public static interface ResultCallback extends StateCallback {
        public void onSuccess(StandardBaseResult<?> result);

        public void onFailed(StandardBaseResult<?> result);

        public void onInvalidToken(StandardBaseResult<?> result);
    }

    /**
     * Every method does nothing except two: shouldCancel returns false so the task runs, and
     * shouldShowErrorToast returns true so failure messages are toasted.
     */
    public static class SimpleCallback implements ResultCallback {

        @Override
        public void onStart() {

        }

        @Override
        public boolean shouldCancel() {
            return false;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onStopLoading() {

        }

        @Override
        public void onNetworkError() {

        }

        @Override
        public boolean shouldShowErrorToast() {
            return true;
        }

        @Override
        public void onSuccess(StandardBaseResult<?> result) {

        }

        @Override
        public void onFailed(StandardBaseResult<?> result) {

        }

        @Override
        public void onInvalidToken(StandardBaseResult<?> result) {

        }
    }


    /**
     * Non-static inner class, so it must be created through a RequestTaskManager instance such as
     * getInstance(). Like any AsyncTask, it can be started only once.
     */
    public class RequestTask extends AsyncTask {
        protected Context mContext;
        protected RequestConfig config;
        private Dialog dialog;


        public RequestTask(Context context, RequestConfig requestConfig) {
            this.mContext = context;
            this.config = requestConfig;
        }


        /**
         * Runs on the background thread. With no provider configured it returns null, which
         * handleResult treats as a network error.
         */
        protected StandardBaseResult<?> executeRequest(Object... params) {
            return (config.getResultProvider() != null) ? ((RequestTaskManager.ResultProvider) config.getResultProvider()).getResult() : null;
        }

        protected void dismissDialog() {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }


        protected void onNetworkError() {
            ToastUtil.showToast(mContext, ResourceUtil.getString(mContext, "BaseResultAsyncTask_netword_error"));
            if (config.getCallback() != null) {
                config.getCallback().onNetworkError();
            }
        }

        /**
         * From HONEYCOMB on, execute() runs tasks one at a time, so THREAD_POOL_EXECUTOR is used
         * to let several requests run at once.
         */
        public void startTask() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                this.execute();
            }
        }

        /**
         * Toasts the server message only when there is no callback or the callback allows it, and
         * the message is non-empty.
         */
        protected void showErrorMessage(StandardBaseResult<?> result) {
            if ((config.getCallback() == null || config.getCallback().shouldShowErrorToast()) && result != null && !TextUtils.isEmpty(result.getMessage())) {
                ToastUtil.showToast(mContext, "" + result.getMessage());
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return executeRequest(params);
        }

        /**
         * The dialog is dismissed first so it is gone even on the early returns. A null result
         * triggers onNetworkError and returns before onComplete. Every coded result ends with
         * onComplete, including NETWORK_ERROR, and unlisted codes are handled like FAILED. The
         * success, failure and invalid-token branches cast the callback to ResultCallback, so a
         * configured callback must implement it.
         */
        protected void handleResult(StandardBaseResult<?> result) {

            dismissDialog();

            if (mContext == null) {
                return;
            }

            if (result == null) {
                this.onNetworkError();
                return;
            }

            int code = result.getCode();
            switch (code) {
                case ResponseCode.SUCCEED:
                    DebugSwitch.log(TAG, "HttpResponseCode.SUCCEED");
                    if (config.getCallback() != null) {
                        ((RequestTaskManager.ResultCallback) config.getCallback()).onSuccess(result);
                    }

                    break;
                case ResponseCode.FAILED:
                    DebugSwitch.log(TAG, "HttpResponseCode.FAILED");
                    showErrorMessage(result);
                    if (config.getCallback() != null) {
                        ((RequestTaskManager.ResultCallback) config.getCallback()).onFailed(result);
                    }
                    break;
                case ResponseCode.INVALID_TOKEN:
                    DebugSwitch.log(TAG, "HttpResponseCode.INVALID_TOKEN");
                    // JaldaNixPayManager is notified before the caller's onInvalidToken, so
                    // app-level token handling runs even without a callback.
                    ToastUtil.showToast(mContext, ResourceUtil.getString(mContext, "BaseResultAsyncTask_invalid_token"));
                    JaldaNixPayManager.getInstance(mContext).callbackOnTokenInvalid();
                    if (config.getCallback() != null) {
                        ((RequestTaskManager.ResultCallback) config.getCallback()).onInvalidToken(result);
                    }
                    break;
                case ResponseCode.NETWORK_ERROR:
                    DebugSwitch.log(TAG, "HttpResponseCode.NETWORK_ERROR");
                    onNetworkError();
                    break;
                default:
                    DebugSwitch.log(TAG, "HttpResponseCode.default");
                    showErrorMessage(result);
                    if (config.getCallback() != null) {
                        ((RequestTaskManager.ResultCallback) config.getCallback()).onFailed(result);
                    }
                    break;
            }
            if (config.getCallback() != null) {
                config.getCallback().onComplete();
            }

        }


        @Override
        protected void onPostExecute(Object result) {

            handleResult((StandardBaseResult<?>) result);

        }

        /**
         * AsyncTask calls this instead of onPostExecute once cancel is requested, so a cancelled
         * task gets onCancel but never handleResult or onComplete.
         */
        @Override
        protected void onCancelled() {
            if (config.getCallback() != null) {
                config.getCallback().onCancel();
            }
        }


        /**
         * onStart runs before shouldCancel is asked. A task that is not cancelled shows a loading
         * dialog only when loading text is set. Tapping the dialog dismisses it, cancels the task
         * with interruption and calls onStopLoading.
         */
        @Override
        protected void onPreExecute() {

            if (config.getCallback() != null) {
                config.getCallback().onStart();
            }

            if (config.getCallback() != null && config.getCallback().shouldCancel()) {
                this.cancel(true);
            } else if (!TextUtils.isEmpty(config.getLoadingText())) {
                if (dialog == null) {
                    dialog = DialogUtil.createLoadingDialog(mContext, config.getLoadingText(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            RequestTask.this.cancel(true);
                            if (config.getCallback() != null) {
                                config.getCallback().onStopLoading();
                            }
                        }
                    });
                }
                showDialog();
            }

        }

        protected void showDialog() {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
