/*
 * Stops web navigation when there is no network, and otherwise passes each URL to the subclass's
 * handleUrl. On API levels above 13 this happens in shouldOverrideUrlLoading; on older levels it
 * happens from onPageStarted. The first page start while offline is let through once.
 */
package com.jaldanix.pay.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldanix.pay.util.NetworkHelper;

/**
 * 拦截web页面中的url，无网络时停止加载
 */
public abstract class PayWebViewClient extends WebViewClient {
    // 首次加载且无网络时只忽略一次
    private boolean pendingFirstLoad = true;

    public abstract boolean handleUrl(WebView webView, String url);

    /**
     * Returns true, meaning the URL is handled, after stopping the load when offline; otherwise it
     * returns what handleUrl decides.
     */
    private boolean interceptUrlLoading(WebView webView, String url) {
        if (!NetworkHelper.getInstance(webView.getContext()).checkNetworkAvailable()) {
            // 无网络时停止加载
            webView.stopLoading();
            return true;
        }
        return handleUrl(webView, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Clearing the flag means only the first page start while offline is skipped.
        if (pendingFirstLoad && !NetworkHelper.getInstance(view.getContext()).checkNetworkAvailable()) {
            pendingFirstLoad = false;

        } else if (!isAboveApi13()) {
            // 4.0以下的版本需要在这里调用拦截方法
            interceptUrlLoading(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 4.0及以上的版本需要在这里调用拦截方法
        return isAboveApi13() ? interceptUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    private boolean isAboveApi13() {
        // Greater than HONEYCOMB_MR2 (API 13) means API 14 or later.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2;
    }
}
