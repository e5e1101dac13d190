/*
 * Web view client that stops page loads while the network is down and otherwise hands URL handling
 * to the subclass's overrideUrlLoading. Above API level 13 (HONEYCOMB_MR2) the check runs in
 * shouldOverrideUrlLoading; on older levels it runs from onPageStarted instead.
 */
package com.jaldanix.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldanix.sdk.util.NetworkUtil;

public abstract class BaseWebViewClient extends WebViewClient {

	private Context mContext;
	/**
	 * Cleared only by a page start made while offline, so the one skip applies to the first
	 * offline page start, which need not be the first page.
	 */
	private boolean mFirstPageLoad = true;

	protected BaseWebViewClient(final Context context) {
		mContext = context;
	}

	public abstract boolean overrideUrlLoading(WebView view, String url);

	private boolean isApiLevelAbove13() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		// The first page started without network is skipped once
		if (mFirstPageLoad && !NetworkUtil.getInstance(view.getContext()).isNetworkAvailable()) {
			mFirstPageLoad = false;
			return;
		}
		if (!isApiLevelAbove13()) {
			handleUrlLoading(view, url);
		}
	}

	// Stops loading when the network is unavailable
	private boolean handleUrlLoading(final WebView view, final String url) {
		final NetworkUtil networkUtil = NetworkUtil.getInstance(view.getContext());
		if (!networkUtil.isNetworkAvailable()) {
			view.stopLoading();
			// Returning true tells the web view the URL was handled, so it does not load it.
			return true;
		} else {
			return overrideUrlLoading(view, url);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String urlString) {
		if (isApiLevelAbove13()) {
			return handleUrlLoading(view, urlString);
		}
		return super.shouldOverrideUrlLoading(view, urlString);
	}
}
