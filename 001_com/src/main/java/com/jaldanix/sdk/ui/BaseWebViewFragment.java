/*
 * Fragment content built around a web view with JavaScript enabled, whose load progress drives the
 * progress bar in the title. onInitView inflates lib_fragment_general_webview, injects mWebView,
 * configures it and then calls the abstract onWebViewReady, where subclasses load their content.
 * URL handling passes through the network-aware BaseWebViewClient to shouldOverrideUrl, which by
 * default lets every URL load in place. Back first steps through the web history, and the title is
 * always shown.
 */
package com.jaldanix.sdk.ui;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.annotation.Preserve;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.ViewInjector;

@Preserve
public abstract class BaseWebViewFragment extends BaseFragment {

	public static final String TAG = "BaseWebViewFragment";

	@Binding(name = "lib_webview", value = "id")
	protected WebView mWebView;

	private void initWebView() {
		final WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.requestFocus(View.FOCUS_DOWN);
		// Requests focus on press and release when the view lacks it; returning false leaves the
		// touch to the web view's own handling.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		mWebView.setWebChromeClient(new ProgressChromeClient());
		// The anonymous subclass routes overrideUrlLoading to shouldOverrideUrl, so fragment
		// subclasses override that method instead.
		mWebView.setWebViewClient(new ProgressWebViewClient() {
			@Override
			public boolean overrideUrlLoading(final WebView view, final String url) {
				return shouldOverrideUrl(view, url);
			}
		});

		onWebViewReady();
	}

	public boolean shouldOverrideUrl(final WebView view, final String url) {
		return false;
	}

	protected abstract void onWebViewReady();

	@Override
	public void onBackPressed() {
		// Steps back through the page history before leaving the fragment.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onInitTitle(final boolean showTitle) {
		// Always shows the title, whatever the argument, since the progress bar lives in it.
		super.onInitTitle(true);
	}

	@Override
	protected View onInitView(final View fragmentRootView) {
		final View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_general_webview"), null);
		ViewInjector.injectAll(this, view);

		initWebView();

		return view;
	}

	protected class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(final WebView view, final int newProgress) {
			super.onProgressChanged(view, newProgress);
			mTitleLayout.setProgress(newProgress);
		}
	}

	protected abstract class ProgressWebViewClient extends BaseWebViewClient {

		protected ProgressWebViewClient() {
			// As an inner class it reads the outer fragment's mContext, which onCreate sets before
			// any view is built.
			super(mContext);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			Logger.d(TAG, "onPageFinished: " + url);
			mTitleLayout.setProgressBarVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.d(TAG, "onPageStarted: " + url);
			mTitleLayout.setProgressBarVisibility(View.VISIBLE);
		}
	}
}
