/*
 * Inflates a header layout into this LinearLayout and binds a count label, the header view and a
 * divider. Clicks and visibility changes are forwarded to the inner header view, not handled by
 * this layout.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.ViewInjector;

/**
 * 红包记录header布局.
 */
public class GiftRecordHeaderLayout extends LinearLayout {
	@Binding(value = "id", name = "lib_gift_count")
	private TextView mGiftCountTextView;
	@Binding(value = "id", name = "lib_gift_record_header")
	private View mHeaderLayout;
	@Binding(value = "id", name = "line")
	private View mLineLayout;

	private Context mContext;

	public GiftRecordHeaderLayout(Context context) {
		super(context);
		init(context);
	}

	public GiftRecordHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				ResourceUtils.getLayoutId(mContext, "lib_gift_record_header"),
				this, true);
		ViewInjector.injectView(this, view);
	}

	public void setOnClickListener(OnClickListener listener) {
		// Only the inner header gets the listener; taps elsewhere in this layout do nothing.
		mHeaderLayout.setOnClickListener(listener);
	}

	public void setRedEnvelopeCount(float giftCount) {
		// The float is joined as text, so 3f shows as "3.0个".
		mGiftCountTextView.setText(giftCount + "个");
	}

	public void setShowLine(boolean isShow) {
		if (isShow) {
			mLineLayout.setVisibility(View.VISIBLE);
		} else {
			mLineLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Changes only the inner header; super.setVisibility is never called, so this layout's own
		// visibility stays unchanged.
		mHeaderLayout.setVisibility(visibility);
	}

}
