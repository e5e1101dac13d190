/*
 * Base fragment that builds a shared frame: a ResizeLayout root with a title bar and a FrameLayout
 * content area, which holds the view a subclass returns from onInitView. onCreate caches the
 * activity, the context and the InputMethodManager, then calls onInitData. onCreateView then
 * inflates the frame, sets up the title and inserts the content. On a configuration change it
 * re-shows any open alert dialog and hides the keyboard. If the subclass has said its portrait and
 * landscape layouts differ, it also rebuilds the content between the save and restore hooks.
 * Navigation goes to the host BaseActivity, and resources are looked up by name in the context's
 * package.
 */
package com.jaldanix.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.jaldanix.pay.ui.view.AlertDialog;
import com.jaldanix.pay.ui.view.ResizeLayout;
import com.jaldanix.pay.ui.view.TitleLayout;
import com.jaldanix.pay.util.DebugSwitch;

/**
 * 基础Fragment
 */
public abstract class PayFragment extends Fragment {

    public static final String TAG = "BaseFragment";

    /**
     * When false, onConfigurationChanged calls onInitView again and swaps in the new content view;
     * the default of true keeps the existing view.
     */
    public boolean mIsSameLayoutBetweenLandAndPort = true;

    public Activity mActivity;

    public Context mContext;

    /**
     * Only onConfigurationChanged sets this, so it holds 0 until the first configuration change.
     */
    public int mOrientation;

    /**
     * The most recent dialog made by showConfirmDialog, kept so it can be shown again after a
     * configuration change.
     */
    public AlertDialog alertDialog;

    public TitleLayout titleLayout;

    public FrameLayout mContentView;

    public InputMethodManager mInputMethodManager;

    public ResizeLayout rootLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DebugSwitch.verbose(TAG, "onActivityCreated");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientation = newConfig.orientation;

        // Dismissing and showing the dialog again makes it lay out again for the new
        // configuration.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog.show();
        }

        hiddenInputKeyboard();

        // The save hook runs before onInitView builds a fresh view against the same rootLayout,
        // and the restore hook runs after the new view replaces the old content.
        if (!mIsSameLayoutBetweenLandAndPort) {
            saveDataBeforeConfigurationChanged();
            View contentView = onInitView(rootLayout);
            if (contentView != null) {
                mContentView.removeAllViews();
                mContentView.addView(contentView);
            }
            restoreDataFromLastConfiguration();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugSwitch.verbose(TAG, "onCreate");

        // Both fields point to the same host activity object.
        mContext = getActivity();
        mActivity = getActivity();

        // This needs an attached activity; if getActivity() returned null, this line would throw
        // NullPointerException.
        mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Runs before onCreateView, so data prepared here is ready when onInitView builds the
        // content.
        onInitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super result is ignored; the view returned is the rootLayout built by
        // inflateBaseLayout.
        super.onCreateView(inflater, container, savedInstanceState);

        DebugSwitch.verbose(TAG, "onCreateView");
        inflateBaseLayout(inflater, container);

        return rootLayout;
    }

    /**
     * The title's return button also calls this, so subclasses can override it to change both the
     * back key and the title button.
     */
    public void onBackPressed() {
        goBack();
    }

    protected void onInitData() {

    }

    /**
     * Returns the content view for the frame; returning null leaves the content area as it is.
     */
    protected abstract View onInitView(View container);

    /**
     * 由子类决定是否要显示头部
     * 
     * @param isShowTitle
     */
    protected void onInitTitle(boolean isShowTitle) {
        // GONE hides the title bar and also removes the space it takes up in the layout.
        titleLayout.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取从内部Actvity返回的数据
     * 
     * @param data 返回的数据
     */
    protected void onFragmentResult(Bundle data) {

    }

    /**
     * 隐藏输入键盘
     */
    protected void hiddenInputKeyboard() {
        Activity activity = getActivity();
        // Checking for an activity avoids using a window after the fragment has been detached.
        if (activity != null) {
            if (mInputMethodManager.isActive()) {
                mInputMethodManager
                    .hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void inflateBaseLayout(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because onCreateView returns this view and the fragment manager
        // attaches it to the container.
        rootLayout = (ResizeLayout) inflater.inflate(getResLayoutId("pay_fragment_base_layout"), container, false);
        mContentView = (FrameLayout) rootLayout.findViewById(getResViewId("content_layout"));
        titleLayout = (TitleLayout) rootLayout.findViewById(getResViewId("title_layout"));
        // The title is set up before onInitView, so a subclass can change titleLayout while it
        // builds its content.
        initTitle();

        // 获得子类加载的布局
        View contentView = onInitView(rootLayout);
        if (contentView != null) {
            mContentView.removeAllViews();
            mContentView.addView(contentView);
        }
    }

    /**
     * 初始化头部
     */
    protected void initTitle() {
        titleLayout.setReturnListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title starts hidden; subclasses override onInitTitle to show it.
        onInitTitle(false);
    }

    protected void restoreDataFromLastConfiguration() {

    }

    protected void saveDataBeforeConfigurationChanged() {

    }

    /**
     * Subclasses call this, for example from onInitData, to opt into rebuilding the view on a
     * configuration change.
     */
    protected void setIsSameLayoutBetweenLandAndPort(boolean isSameLayoutBetweenLandAndPort) {
        mIsSameLayoutBetweenLandAndPort = isSameLayoutBetweenLandAndPort;
    }

    /**
     * Confirm dialog with fixed button labels; the negative button has no listener.
     */
    protected void showAlertDialog(String message, OnClickListener onPositiveListener) {
        showConfirmDialog(message, "确定", onPositiveListener, "取消", null);
    }

    /**
     * 显示提示框，点击确定后返回
     */
    protected void showAlertAndGoBack(String message) {
        showAlertDialog(message, new OnClickListener() {

            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    protected void showConfirmDialog(String message, String positiveButtonText, OnClickListener onPositiveListener,
            String negativeButtonText, OnClickListener onNegativeListener) {
        // The dialog style is looked up by name; getIdentifier returns 0 if it is not found.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("PayDialog"));

        // 设置Dialog属性
        builder.setAlertMessage(message);
        builder.setPositiveButton(positiveButtonText, onPositiveListener);
        builder.setNegativeButton(negativeButtonText, onNegativeListener);

        // Replaces the field, so only the latest dialog is re-shown on a configuration change.
        alertDialog = builder.create();
        // Touching outside does not close the dialog, so only its buttons can close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 切换Fragment
     */
    protected void switchFragment(Class<? extends Fragment> fragmentClazz, Bundle data) {

        // The host must be a BaseActivity or this cast throws ClassCastException; finishSelf and
        // goBack instead do nothing for other hosts.
        BaseActivity activity = (BaseActivity) mActivity;
        activity.switchFragment(fragmentClazz, data);
    }

    /**
     * 关闭Activity
     */
    protected void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 关闭当前Fragment所属的Activity
     */
    protected void finishSelf() {
        // Does nothing when the host is not a BaseActivity.
        if (mActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mActivity;
            activity.finishSelf();
        }
    }

    /**
     * 交由BaseActivity返回，附带data
     */
    protected void goBack(Bundle data) {
        if (mActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mActivity;
            activity.goBack(data);
        }
    }

    /**
     * 返回，不附带数据
     */
    protected void goBack() {
        // Goes back through the BaseActivity with null data.
        goBack(null);
    }

    /**
     * 获取res/layout目录下的资源
     */
    protected int getResLayoutId(String resName) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package.
        return mContext.getResources().getIdentifier(resName, "layout", mContext.getPackageName());
    }

    /**
     * 获取res/drawable目录下的资源
     */
    protected int getResDrawableId(String resName) {
        return mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
    }

    /**
     * 获取res/values目录下的资源
     */
    protected String getResString(String resName) {
        // If the name is not found, the id is 0 and getString throws Resources.NotFoundException.
        return mContext.getResources().getString(getResId(resName, "string"));
    }

    /**
     * 返回颜色值
     */
    protected int getResColorId(String resName) {
        // Returns the resolved color value, not a resource id, so the result can be passed
        // directly to setTextColor.
        return mContext.getResources().getColor(
            mContext.getResources().getIdentifier(resName, "color", mContext.getPackageName()));
    }

    /**
     * 获取anim目录下的资源
     */
    protected int getResAnimId(String resName) {
        return mContext.getResources().getIdentifier(resName, "anim", mContext.getPackageName());
    }

    /**
     * 获取style目录下的资源
     */
    protected int getResStyleId(String resName) {
        return mContext.getResources().getIdentifier(resName, "style", mContext.getPackageName());
    }

    /**
     * 获取res目录下的资源
     */
    protected int getResId(String resName, String defType) {
        // General form of the lookups above, with the resource type passed in by the caller.
        return mContext.getResources().getIdentifier(resName, defType, mContext.getPackageName());
    }

    /**
     * 获取控件id
     */
    protected int getResViewId(String resName) {
        return mContext.getResources().getIdentifier(resName, "id", mContext.getPackageName());
    }
}
