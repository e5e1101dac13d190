/*
 * Ready-made fragment content that shows a list: onInitView inflates
 * lib_fragment_general_listview, binds the annotated list and empty-view fields by resource name,
 * registers itself as the list's scroll listener, then calls onListViewReady. Both scroll
 * callbacks are empty, for subclasses to override.
 */
package com.jaldanix.sdk.ui;

import android.view.View;
import android.widget.AbsListView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.annotation.Preserve;
import com.jaldanix.sdk.ui.view.RefreshListView;
import com.jaldanix.sdk.util.ViewInjector;

@Preserve
public class BaseListViewFragment extends BaseFragment implements AbsListView.OnScrollListener {

	@Binding(name = "lib_listview", value = "id")
	protected RefreshListView mListView;
	@Binding(name = "lib_no_content_layout", value = "id")
	protected View mNoContentView;

	private void initListView() {
		mListView.setOnScrollListener(this);

		onListViewReady();
	}

	protected void onListViewReady() {
	};

	@Override
	protected View onInitView(final View fragmentRootView) {
		final View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_general_listview"), null);
		// Injection must come before initListView, which uses mListView.
		ViewInjector.injectAll(this, view);

		initListView();

		return view;
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {

	}
}
