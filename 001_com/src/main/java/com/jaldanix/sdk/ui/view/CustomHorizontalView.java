package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Shows every view of its adapter in one horizontally scrolling row. The row is rebuilt by
 * refreshLayout and whenever the adapter reports a change; the views already in the row are
 * handed back to the adapter for reuse. It makes its own row, so in XML it takes no children.
 */
public class CustomHorizontalView extends HorizontalScrollView {

    private final LinearLayout mRow;

    private BaseAdapter mAdapter;

    private boolean mLandscape;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshLayout(mLandscape);
        }

        @Override
        public void onInvalidated() {
            refreshLayout(mLandscape);
        }
    };

    public CustomHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the adapter. The row is filled on the next refreshLayout or adapter change.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
    }

    /**
     * Rebuilds the row from the adapter. With landscape true the row fills the view's width and
     * the items share it equally; with false each item keeps its own width and the row scrolls.
     */
    public void refreshLayout(boolean landscape) {
        mLandscape = landscape;
        setFillViewport(landscape);
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View oldView = i < mRow.getChildCount() ? mRow.getChildAt(i) : null;
            View itemView = mAdapter.getView(i, oldView, mRow);
            LinearLayout.LayoutParams params = landscape
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (itemView != oldView) {
                if (oldView != null) {
                    mRow.removeViewAt(i);
                }
                mRow.addView(itemView, i, params);
            } else {
                itemView.setLayoutParams(params);
            }
        }
        while (mRow.getChildCount() > count) {
            mRow.removeViewAt(mRow.getChildCount() - 1);
        }
    }
}
