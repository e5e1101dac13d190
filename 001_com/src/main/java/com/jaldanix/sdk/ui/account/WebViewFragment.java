/*
 * In-app browser page. onInitData reads the "URL" argument and adds a scheme when it has none;
 * onInitView inflates the layout, injects the bound views and calls bindActions, which sets up the
 * WebView and toolbar and loads the address. After each finished page the back and forward buttons
 * are enabled to match the history, and the progress bar follows loading.
 */
package com.jaldanix.sdk.ui.account;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.util.ViewInjector;

/**
 * web模块.
 */
public class WebViewFragment extends BaseFragment {
    public static final String PREFIX = "http://";
    /**
     * Set in onInitData; the home button loads it again.
     */
    private String url;

    @Binding(name = "webview", value = "id")
    private WebView webView;
    @Binding(name = "progressBar", value = "id")
    private ProgressBar mProgressBar;
    @Binding(name = "backward_btn", value = "id")
    private ImageButton backButton;
    @Binding(name = "forward_btn", value = "id")
    private ImageButton forwardButton;
    @Binding(name = "home_btn", value = "id")
    private ImageButton homeButton;
    @Binding(name = "refresh_btn", value = "id")
    private ImageButton refreshButton;
    @Binding(name = "close_btn", value = "id")
    private Button closeButton;

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(mContext, "lib_fragment_gamedata"), null);
        ViewInjector.injectView(this, view);
        // Needs the injected views, so it runs after injectView.
        bindActions();
        return view;
    }

    private void bindActions() {
        // Clients are installed before the first load so the first page also updates buttons and
        // progress.
        setupWebView();
        // Stays disabled until onPageFinished finds history to go back to.
        backButton.setEnabled(false); // 启始不可点击
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        forwardButton.setEnabled(false); // 启始不可点击
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the starting address, not a reload of the current page.
                webView.loadUrl(url);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever page is shown now, unlike the home button.
                webView.reload();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(); // 关闭当前页面
            }
        });
        webView.loadUrl(url);
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override  // 防止点击系统浏览器
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false; // 内容继续加在此WebView对象中
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-evaluated after each page so the buttons follow the current history.
                if (webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }
                if (webView.canGoForward()) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Once loading completes the bar is reset to empty instead of staying full.
                if(newProgress >= 100) {
                    mProgressBar.setProgress(0);
                }
            }
        });
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            url = getArguments().getString("URL");
            url = url.startsWith(PREFIX) || url.startsWith("https://") ? url : PREFIX + url;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the fragment only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
