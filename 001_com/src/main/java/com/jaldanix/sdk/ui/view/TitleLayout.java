/*
 * Inflates a named title-bar layout into this LinearLayout, then changes the text, visibility,
 * drawables and listeners of its child views through plain setters. Both constructors run init,
 * which inflates the layout and passes the result to ViewInjector. Every setter uses the @Binding
 * fields without a null check, so they rely on that step having filled them. The right-hand area
 * works as a gate: addMenu inserts an entry only while that area is visible, so showRightText or
 * setRightListener has to come first. Menu is a plain holder that addMenu reads once.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class TitleLayout extends LinearLayout {

    @Binding(name = "lib_middle", value = "id")
    private TextView mTitleMiddleTextView;
    @Binding(name = "lib_refresh", value = "id")
    private ViewProgress mTitleProgressView;
    @Binding(name = "lib_right_view", value = "id")
    private TextView mTitleRightTextView;
    @Binding(name = "lib_right_layout", value = "id")
    private ViewGroup mTitleRightLayout;
    @Binding(name = "lib_goback", value = "id")
    private TextView mTitleReturnTextView;
    @Binding(name = "lib_main", value = "id")
    private RelativeLayout mMainLayout;
    @Binding(name = "lib_extra_layout", value = "id")
    private ViewGroup mExtraRightLayout;
    /**
     * Protected, unlike the other bound views, so subclasses can drive the progress bar directly
     * as well as through setProgress.
     */
    @Binding(name = "lib_webview_progressbar", value = "id")
    protected ProgressBar mProgressBar;

    private Context mContext;

    public TitleLayout(Context context) {
        super(context);
        init(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = ResourceUtils.getLayoutId(mContext, "lib_top_layout");
        // With a parent and attachToRoot true, the inflated children are added to this layout and
        // the returned view is this layout itself.
        View rootView = inflater.inflate(layoutId, this, true);
        ViewInjector.injectView(this, rootView);
    }

    /**
     * A menu added while the right-hand layout is hidden has no effect. Each call inflates a fresh
     * view and inserts it at index 0, so the newest menu comes before earlier ones in the
     * container's child order.
     */
    public void addMenu(Menu menu) {
        if (mTitleRightLayout.getVisibility() == View.VISIBLE) {
            mExtraRightLayout.setVisibility(View.VISIBLE);
            View menuView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "lib_top_title_menu"), null);
            TextView textView = (TextView) menuView.findViewById(ResourceUtils.getViewId(mContext, "text"));
            // Empty or null text keeps whatever the menu layout already shows; a Menu that was
            // never given text still holds its default empty string and ends up here.
            if (!TextUtils.isEmpty(menu.getText())) {
                textView.setText(menu.getText());
            }
            // Only positive ids replace the background; the default 0 leaves the layout's own
            // background.
            if (menu.getDrawableId() > 0) {
                textView.setBackgroundResource(menu.getDrawableId());
            }
            menuView.setOnClickListener(menu.getOnClickListener());
            mExtraRightLayout.addView(menuView, 0);
        }
    }

    public void hiddenMiddleProgressView() {
        this.mTitleProgressView.setVisibility(View.INVISIBLE);
    }

    public void hideRightText() {
        this.mTitleRightLayout.setVisibility(View.GONE);
    }

    public void setProgress(int newProgress) {
        mProgressBar.setProgress(newProgress);
    }

    public void setProgressBarVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
    }

    /**
     * A null listener hides the back button but leaves any earlier listener attached, and a later
     * non-null listener does not make the button visible again.
     */
    public void setReturnListener(OnClickListener listener) {
        if (listener != null) {
            mTitleReturnTextView.setOnClickListener(listener);
        } else {
            mTitleReturnTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets only the left compound drawable at its intrinsic size; 0 removes it.
     */
    public void setReturnTextViewDrawable(int resourceId) {
        mTitleReturnTextView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
    }

    public void setRightListener(OnClickListener listener) {
        this.mTitleRightLayout.setVisibility(View.VISIBLE);
        this.mTitleRightLayout.setOnClickListener(listener);
    }

    public void setRightText(String rightStr) {
        this.mTitleRightTextView.setText(rightStr);
    }

    public void setRightTextViewColor(int color) {
        mTitleRightTextView.setTextColor(color);
    }

    public void setRightTextViewDrawable(int resourceId) {
        this.mTitleRightTextView.setBackgroundResource(resourceId);
    }

    public void setRightTextViewEnable(boolean enabled) {
        this.mTitleRightLayout.setEnabled(enabled);
        this.mTitleRightTextView.setEnabled(enabled);
    }

    /**
     * The cast requires the text view's parent to be a LinearLayout, because LayoutParams here
     * resolves to LinearLayout.LayoutParams; any other parent makes it throw ClassCastException.
     * Values are pixels or the MATCH_PARENT and WRAP_CONTENT constants.
     */
    public void setRightTextViewSize(int width, int height) {
        LayoutParams lp = (LayoutParams) mTitleRightTextView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mTitleRightTextView.setLayoutParams(lp);
    }

    public void setTitle(String title) {
        this.mTitleMiddleTextView.setText(title);
    }

    public void setTitleBackground(int resourceId) {
        this.mMainLayout.setBackgroundResource(resourceId);
    }

    public void setTitleMaxWidth(int maxWidth) {
        this.mTitleMiddleTextView.setMaxWidth(maxWidth);
    }

    public void showMiddleProgressView(String loadTitle) {
        this.mTitleProgressView.setVisibility(View.VISIBLE);
    }

    public void showRightText() {
        this.mTitleRightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Values are copied into the menu view when addMenu runs, so changing a Menu afterwards does
     * not update a menu already shown.
     */
    public static class Menu {
        private View.OnClickListener onClickListener;
        private String text = "";
        private int drawableId;

        public int getDrawableId() {
            return drawableId;
        }

        public OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public String getText() {
            return text;
        }

        public void setDrawableId(int drawableId) {
            this.drawableId = drawableId;
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
