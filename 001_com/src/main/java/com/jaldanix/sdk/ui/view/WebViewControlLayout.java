/*
 * Inflates a named control-strip layout into this RelativeLayout and gives it a fixed background
 * colour and horizontal padding. Setters attach click listeners and enabled states to the delete,
 * go-back, go-forward, refresh and stop areas. All three constructors store the context before
 * initView, because initView needs it for the resource lookup and the dp conversion. Refresh and
 * stop share one place: initView and setRefreshImageViewState each leave one of the two visible
 * and the other gone.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.DensityUtil;
import com.jaldanix.sdk.util.ViewInjector;

public class WebViewControlLayout extends RelativeLayout {

    @Binding(name = "lib_top_delete_layout", value = "id")
    private View mDeleteLayout;
    @Binding(name = "lib_go_back_layout", value = "id")
    private View mGoBackLayout;
    @Binding(name = "lib_go_forward_layout", value = "id")
    private View mGoForwardLayout;
    @Binding(name = "lib_refresh_layout", value = "id")
    private View mRefreshLayout;
    @Binding(name = "lib_stop_layout", value = "id")
    private View mStopLayout;
    @Binding(name = "lib_control_layout", value = "id")
    private View mControlBackwardOrForwardLayout;
    @Binding(name = "lib_top_delete", value = "id")
    private ImageView mDeleteImageView;
    @Binding(name = "lib_stop", value = "id")
    private ImageView mStopImageView;
    @Binding(name = "lib_go_back", value = "id")
    private ImageView mGoBackImageView;
    @Binding(name = "lib_go_forward", value = "id")
    private ImageView mGoForwardImageView;
    @Binding(name = "lib_refresh", value = "id")
    private ImageView mRefreshImageView;

    private Context mContext;

    public WebViewControlLayout(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public WebViewControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public WebViewControlLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    private void initView() {
        int webviewControlLayoutId = ResourceUtils.getResourceId(mContext, "lib_webview_control_layout", "layout");
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(webviewControlLayoutId, this, true);
        ViewInjector.injectView(this, rootView);
        // Background and padding are set in code after inflation, so they override any background
        // or padding given to this view through XML attributes.
        setBackgroundColor(Color.parseColor("#242424"));
        // Padding goes on the left and right only, using the 15 dp value converted by DensityUtil;
        // top and bottom stay 0.
        int padding = DensityUtil.dpToPx(mContext, 15);
        setPadding(padding, 0, padding, 0);

        // The starting state equals setRefreshImageViewState(true): stop shown, refresh removed
        // from the layout.
        mRefreshLayout.setVisibility(View.GONE);
        mStopLayout.setVisibility(View.VISIBLE);
    }

    public void setDeleteListener(View.OnClickListener onClickListener) {
        mDeleteLayout.setOnClickListener(onClickListener);
    }

    /**
     * Only the layout is enabled or disabled, not the ImageView inside it; a disabled layout does
     * not deliver clicks to its listener.
     */
    public void setGoBackEnableState(boolean state) {
        mGoBackLayout.setEnabled(state);
    }

    public void setGoBackListener(View.OnClickListener onClickListener) {
        mGoBackLayout.setOnClickListener(onClickListener);
    }

    public void setGoForwardEnableState(boolean state) {
        mGoForwardLayout.setEnabled(state);
    }

    public void setGoForwardListener(View.OnClickListener onClickListener) {
        mGoForwardLayout.setOnClickListener(onClickListener);
    }

    /**
     * true shows stop and hides refresh, false does the reverse; GONE rather than INVISIBLE frees
     * the hidden view's space in the layout.
     */
    public void setRefreshImageViewState(boolean state) {
        if (state) {
            mRefreshLayout.setVisibility(View.GONE);
            mStopLayout.setVisibility(View.VISIBLE);
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mStopLayout.setVisibility(View.GONE);

        }
    }

    public void setRefreshListener(View.OnClickListener onClickListener) {
        mRefreshLayout.setOnClickListener(onClickListener);
    }

    public void setStopListener(View.OnClickListener onClickListener) {
        mStopLayout.setOnClickListener(onClickListener);
    }
}
