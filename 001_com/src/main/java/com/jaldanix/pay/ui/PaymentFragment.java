/*
 * Shows a payment web page in a WebView and reports the outcome to JaldaNixPayManager. onInitData
 * reads payType and url from the arguments. onInitView builds the WebView with JavaScript enabled
 * and a bridge object named "pay", then loads the url. The page either calls callAlipayPlugin,
 * which starts MobileSecurePayer with its answer arriving at mHandler as message 1000, or
 * navigates to a URL containing "order/ret.do", whose code parameter decides the result. payResult
 * holds the outcome and is reported in onDestroy; mDialog shows while pages load or a plugin
 * payment runs.
 */
package com.jaldanix.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.alipayplugin.MobileSecurePayer;
import com.jaldanix.pay.bean.AlipayPluginResult;
import com.jaldanix.pay.net.ResponseParser;
import com.jaldanix.pay.util.DebugSwitch;
import com.jaldanix.pay.util.ToastUtil;
import com.jaldanix.sdk.ResponseCode;

import java.net.URLDecoder;

public class PaymentFragment extends PayFragment {

    private static final String TAG = "PaymentFragment";
    public static final int PAY_TYPE_ORDER = 1;
    private WebView webView;
    private int payType = PAY_TYPE_ORDER;
    /**
     * Starts as PLATFORM_ORDER_SUCCESS and becomes pay success or pay fail only through the result
     * URL or the plugin callback. confirmExit asks before leaving unless it is
     * PLATFORM_ORDER_PAY_SUCCESS.
     */
    private int payResult = ResponseCode.PLATFORM_ORDER_SUCCESS;
    private String title;
    private String payUrl;
    private ProgressDialog mDialog;
    private MobileSecurePayer alipayPayer = new MobileSecurePayer();
    /**
     * Set in the bridge call and cleared when message 1000 arrives, so a second plugin call while
     * one is pending is ignored.
     */
    private boolean paymentInProgress;

    private class PaymentChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {

            // The JS result is confirmed at once rather than on the button tap, so the page
            // continues while the native dialog stays open.
            AlertDialog.Builder b = new AlertDialog.Builder(mContext);
            b.setMessage(message).setPositiveButton("确定", null);
            b.create().show();
            result.confirm();
            return true;
        }

        /**
         * 获取js带有两个按钮（确定和取消）的提示框上的确定或者取消的点击事件
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // The JS result is settled only when a button is tapped; returning true tells the
            // WebView that this client shows the dialog itself.
            new AlertDialog.Builder(mContext).setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).create().show();
            return true;
        }
    }

    private class ObjectForJS {
        /**
         * 因为在Android 4.2版本以后Google限制了通过JS访问Java对象的能力
         * 所以必须加上@JavascriptInterface，以便JS调用
         */
        @JavascriptInterface
        public void callAlipayPlugin(final String orderInfo) {
            // Bridge methods are called on a WebView background thread, so the UI work is posted
            // to mHandler.
            DebugSwitch.d(TAG, "callAlipayPlugin : " + orderInfo);
            if (!paymentInProgress) {
                paymentInProgress = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                        // The payer delivers its answer to mHandler with what 1000, which
                        // handleMessage processes.
                        alipayPayer.pay(orderInfo, mHandler, 1000,
                                getActivity());
                    }
                });
            }
        }

        @JavascriptInterface
        public void callbackOnTokenInvalid() {
            DebugSwitch.d(TAG, "callbackOnTokenInvalid");
            // Posted to the handler so the manager callback runs on the handler's thread rather
            // than the bridge thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JaldaNixPayManager.getInstance(mContext).callbackOnTokenInvalid();
                }
            });
        }
    }

    private class PaymentWebViewClient extends PayWebViewClient {

        @Override
        public boolean handleUrl(WebView view, String url) {
            // For any other URL this returns false and the URL is left to normal handling.
            boolean isConsumed = false;

            // 支付结果的返回url
            if (url.contains("order/ret.do")) {
                int resultCode = -1;
                // 取得支付结果url中的code参数
                try {
                    // 解码url
                    url = URLDecoder.decode(url);
                    // 从支付返回的url中找到code字段，并解析出错误码
                    String codeStr = "code=";
                    // Example: ".../order/ret.do?id=7&code=0" decodes, splits after '?' into
                    // "id=7" and "code=0", and the first part containing "code=" gives 0. If there
                    // is no '?', indexOf returns -1 and the whole URL is split.
                    String paramsStr = url.substring(url.indexOf("?") + 1);
                    String[] params = paramsStr.split("\\&");

                    if (params != null && params.length > 0) {
                        for (String str : params) {
                            if (str.contains(codeStr)) {
                                resultCode = Integer.parseInt(str.substring(str.indexOf("=") + 1));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A missing code or a parse error leaves resultCode at -1, which counts as pay
                // failure; only 0 means success.
                if (payType == PAY_TYPE_ORDER) {
                    if (resultCode == 0) {
                        payResult = ResponseCode.PLATFORM_ORDER_PAY_SUCCESS;// 支付成功
                    } else {
                        payResult = ResponseCode.PLATFORM_ORDER_PAY_FAIL;// 支付失败
                    }
                }
                isConsumed = true;

                view.stopLoading();

                // Marks the activity result OK before leaving the page.
                getActivity().setResult(Activity.RESULT_OK);
                goBack();

            }

            return isConsumed;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            DebugSwitch.v(TAG, url);
            showProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // 证书错误时不继续加载
            handler.cancel();
        }
    }

    /**
     * Uses title in the prompt, so with payType 1 it reads "支付订单" followed by the rest of the
     * message.
     */
    private void confirmExit() {
        if (payResult != ResponseCode.PLATFORM_ORDER_PAY_SUCCESS) {// 支付失败或未完成
            showAlertAndGoBack(title + "还未完成，确定要返回游戏？");
        } else {// 支付成功
            goBack();
        }
    }

    private void showProgress() {
        // The null check covers the time before onInitView creates the dialog and after onDestroy
        // clears it.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void goBack() {
        // A temporary account sees a two-button dialog first, and both buttons leave through
        // PayFragment.goBack. Only the first also calls notifyPayFailed; other accounts leave
        // directly.
        if (JaldaNixPayManager.getInstance(mContext).isTempAccount()) {
            // 创建完整账号提示
            showConfirmDialog("为了保证你的财产安全，建议完善此账号的密码、手机号或邮箱。", "完善账号",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PaymentFragment.super.goBack();
                            JaldaNixPayManager.getInstance(mContext).notifyPayFailed();
                        }
                    }, "以后再说", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PaymentFragment.super.goBack();
                        }
                    });
        } else {
            super.goBack();
        }
    }

    @Override
    public void onBackPressed() {
        // Web history is walked back first; only when there is none does the fragment ask to exit.
        if (webView.canGoBack())
            webView.goBack();
        else
            confirmExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugSwitch.v(TAG, "onDestroy");
        // The outcome is reported here at destroy time, not where the result URL or plugin
        // callback sets payResult.
        webView.destroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (payType == PAY_TYPE_ORDER) {
            JaldaNixPayManager.getInstance(mContext).notifyPayError(payResult);
        }
    }

    @Override
    protected void onInitData() {
        // Without arguments, payType stays PAY_TYPE_ORDER and payUrl stays null. getInt returns 0
        // for a missing key, which leaves title null.
        if (getArguments() != null) {
            payType = getArguments().getInt("payType");
            JaldaNixPayManager.getInstance(mContext).setRecordLoading(true);
            payUrl = getArguments().getString("url");

            switch (payType) {
                case PAY_TYPE_ORDER:
                    title = "支付订单";
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onInitTitle(boolean isTitleNecessary) {
        // The parameter is ignored and true is always passed. The return button goes through
        // confirmExit, like a back press with no web history.
        super.onInitTitle(true);
        titleLayout.setTitle(title);

        titleLayout.setReturnTextViewText("返回游戏");
        titleLayout.setReturnTextViewDrawable(0);
        titleLayout.setReturnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    @Override
    protected View onInitView(View view) {
        View layout = getActivity().getLayoutInflater().inflate(
                getResId("pay_webview", "layout"), null);
        // The dialog is created before loadUrl because the first onPageStarted calls showProgress.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage("正在加载，请稍候...");
        mDialog.setCanceledOnTouchOutside(false);
        webView = (WebView) layout.findViewById(getResId("lib_pay_webview", "id"));

        // The client, chrome client and "pay" bridge are set before loadUrl, so the first page
        // already sees the bridge and its navigations reach handleUrl.
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new PaymentChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ObjectForJS(), "pay");

        webView.loadUrl(payUrl);
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any loading dialog so it does not stay up while the fragment is paused.
        dismissProgressDialog();
    }

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //支付宝支付回调
                case 1000: {
                    // The flag is cleared first, so a new payment can start even after a failure.
                    // A null parse result does nothing. Success shows a toast and, for payType 1,
                    // clears the cache, records pay success and leaves. Failure shows the result
                    // message only when one is present.
                    dismissProgressDialog();
                    paymentInProgress = false;
                    DebugSwitch.v(TAG, msg.obj.toString());
                    AlipayPluginResult result = ResponseParser.parseAlipayResult(msg.obj.toString());
                    if (result != null) {
                        if (result.isSuccess()) {
                            ToastUtil.showToast(mContext, "付款成功");
                            if (payType == PAY_TYPE_ORDER) {
                                webView.clearCache(true);
                                payResult = ResponseCode.PLATFORM_ORDER_PAY_SUCCESS;
                                goBack();
                            }
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(mContext, result.getResultMsg() + "");
                        }
                    }
                    break;
                }
            }
        }
    };
}
