/*
 * A title bar view that inflates pay_top_layout into itself and offers setters for its back
 * button, centre title, progress indicator and right-hand action. Both constructors run init. The
 * @Meta fields get no value anywhere in this class, so every setter relies on
 * ViewInjector.injectViews having filled them from the inflated layout.
 */
package com.jaldanix.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldanix.pay.annotation.Meta;
import com.jaldanix.pay.resource.ResourceUtil;
import com.jaldanix.pay.util.ViewInjector;

public class TitleLayout extends LinearLayout {

	private Context mContext;
	@Meta(name = "goback", description = "id")
	private TextView mTitleReturnTextView;
	@Meta(name = "middle", description = "id")
	private TextView mTitleMiddleTextView;
	@Meta(name = "refresh", description = "id")
	private ViewProgress mTitleProgressView;
	@Meta(name = "right_layout", description = "id")
	private ViewGroup mTitleRightLayout;
	@Meta(name = "right_view", description = "id")
	private TextView mTitleRightTextView;
	@Meta(name = "top_main_layout", description = "id")
	private View mTopMainLayout;

	public TitleLayout(Context context) {
		super(context);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout id is found by name through ResourceUtil, and attachToRoot true adds the
		// inflated views as children of this LinearLayout.
		View topLayout = inflater.inflate(ResourceUtil.getLayoutId(mContext, "pay_top_layout"), this, true);
		ViewInjector.injectViews(this, topLayout);
	}

	/**
	 * INVISIBLE rather than GONE keeps the indicator's space in the layout.
	 */
	public void hiddenMiddleProgressView() {
		mTitleProgressView.setVisibility(View.INVISIBLE);
	}

	public void setBackground(int resId) {
		mTopMainLayout.setBackgroundResource(resId);
	}

	/**
	 * A null listener hides the back view instead of clearing its listener; no setter here makes
	 * it visible again.
	 */
	public void setReturnListener(OnClickListener listener) {
		if (listener != null) {
			mTitleReturnTextView.setOnClickListener(listener);
		} else {
			mTitleReturnTextView.setVisibility(View.INVISIBLE);
		}
	}

	public void setReturnTextViewDrawable(int resId) {
		mTitleReturnTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setReturnTextViewText(String text) {
		mTitleReturnTextView.setText(text);
	}

	/**
	 * The right-hand area is shown only once this is called, and a null listener still makes it
	 * visible.
	 */
	public void setRightListener(OnClickListener listener) {
		mTitleRightLayout.setVisibility(View.VISIBLE);
		mTitleRightLayout.setOnClickListener(listener);
	}

	/**
	 * Clearing the background first stops a drawable from setRightTextViewDrawable from staying
	 * behind the text; the two setters replace each other's look.
	 */
	public void setRightText(String rightStr) {
		mTitleRightTextView.setBackgroundDrawable(null);
		mTitleRightTextView.setText(rightStr);
	}

	public void setRightTextViewDrawable(int resId) {
		mTitleRightTextView.setBackgroundResource(resId);
	}

	public void setTitle(String title) {
		mTitleMiddleTextView.setText(title);
	}

	public void showMiddleProgressView(String middleStr) {
		mTitleProgressView.setVisibility(View.VISIBLE);
	}

}
