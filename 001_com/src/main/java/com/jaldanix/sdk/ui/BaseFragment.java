/*
 * Base for SDK screens hosted as support-library fragments: it wraps each subclass's content in a
 * shared root layout with a title bar, and adds helpers for dialogs, the keyboard, resource lookup
 * and navigation. onCreate stores the activity, the platform singleton, the input method service
 * and the orientation, then calls onInitData. onCreateView builds the shared frame and asks the
 * subclass for its content through onInitView, and onActivityCreated then calls onInitRequest. On
 * a configuration change, open popups and dialogs are closed and the title is resized and
 * restyled; when landscape and portrait use different layouts, the content is rebuilt between the
 * save and restore hooks. Navigation and transparency calls are passed on to the hosting
 * BaseActivity.
 */
package com.jaldanix.sdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.view.AlertDialog;
import com.jaldanix.sdk.ui.view.HiddenPopUp;
import com.jaldanix.sdk.ui.view.ResizeLayout;
import com.jaldanix.sdk.ui.view.TitleLayout;
import com.jaldanix.sdk.util.DensityUtil;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.ToastUtils;

public abstract class BaseFragment extends Fragment {

	public static final String TAG = "BaseFragment";

	public static final int SOFT_KEYBOARD_SHOW = 0;
	public static final int SOFT_KEYBOARD_HIDDEN = 1;

	/**
	 * Both context fields hold the activity from getActivity in onCreate, so they are null until
	 * then; every resource and dialog helper below reads mContext.
	 */
	public Context mContext;
	public Activity mActivity;
	public CorePlatform mCorePlatform;

	public InputMethodManager mInputMethodManager;

	/**
	 * Created lazily by showProgressDialog and reused afterwards; onDestroy dismisses it if it is
	 * still showing.
	 */
	public ProgressDialog mDialog;
	/**
	 * Each holds the most recently created dialog of its kind, so onConfigurationChanged can
	 * dismiss it; every show call replaces the reference.
	 */
	public AlertDialog mConfirmDialog;
	public AlertDialog mAlertDialog;

	public TitleLayout mTitleLayout;
	public FrameLayout mContentView;

	/**
	 * Both popups are created together on the first showMenuPopUp and hidden on a configuration
	 * change.
	 */
	public HiddenPopUp mHiddenSectionPopUp;
	public HiddenPopUp mHiddenMorePopUp;

	/**
	 * Never assigned in this class; when a subclass sets it, onDestroy asks it to release its
	 * images.
	 */
	public PhotoSelector mPhotoSelector;

	/**
	 * Orientation constant read in onCreate and updated in onConfigurationChanged; portrait
	 * selects the narrower title and the portrait background, and any other value selects the
	 * landscape ones.
	 */
	public int mOrientation;

	/**
	 * True by default, so a rotation keeps the current content views; once set to false, every
	 * configuration change rebuilds the content through onInitView.
	 */
	public boolean mIsSameLayoutBetweenLandAndPort = true;

	/**
	 * Inflated from lib_fragment_base in initView and passed to onInitView both at creation and on
	 * each rebuild.
	 */
	public ResizeLayout mFragmentRootView;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.v(TAG, "onActivityCreated");

		// Runs after onCreate and onCreateView have returned, so a subclass's request hook can use
		// the data and views set up there.
		onInitRequest();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Stored first because updateTitleWidth and updateTitleBackground both read it.
		mOrientation = newConfig.orientation;

		updateTitleWidth();
		updateTitleBackground();

		// Each popup or dialog that is still showing is closed before the layout changes.
		if (null != mHiddenSectionPopUp && mHiddenSectionPopUp.isShowing()) {
			mHiddenSectionPopUp.hidePopupWindow();
		}

		if (null != mHiddenMorePopUp && mHiddenMorePopUp.isShowing()) {
			mHiddenMorePopUp.hidePopupWindow();
		}

		if (null != mConfirmDialog && mConfirmDialog.isShowing()) {
			mConfirmDialog.dismiss();
		}

		if (null != mAlertDialog && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}

		hiddenInputKeyboard();

		if (!mIsSameLayoutBetweenLandAndPort) {
			// The subclass saves its state first because its current content views are about to be
			// replaced by a fresh onInitView result; restoreDataFromLastConfiguration then fills
			// the new views.
			saveDataBeforeConfigurationChanged();

			final View fragmentRootView = onInitView(mFragmentRootView);
			// A null result leaves the previous content in place.
			if (null != fragmentRootView) {
				mContentView.removeAllViews();
				mContentView.addView(fragmentRootView);
			}

			restoreDataFromLastConfiguration();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.v(TAG, "onCreate");

		// Both context fields point to the same activity instance.
		mContext = getActivity();
		mActivity = getActivity();
		mCorePlatform = CorePlatform.getInstance();

		// Uses mActivity, set just above; hiddenInputKeyboard depends on this field.
		mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		mOrientation = this.getResources().getConfiguration().orientation;

		// Called after the fields above are set, so subclass data setup can use them, but before
		// any view exists.
		onInitData();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Logger.v(TAG, "onCreateView");

		return initView(inflater, container);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes a progress dialog that is still showing and lets a photo selector, if there is
		// one, release its images.
		dismissProgressDialog();
		releaseImages();
	}

	/**
	 * Empty hook for subclasses; nothing in this class calls it.
	 */
	protected void onFragmentResult(final Bundle bundle) {

	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		Logger.v(TAG, "onSaveInstanceState");
	}

	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		Logger.v(TAG, "onViewStateRestored");
	}

	/**
	 * 拷贝到剪贴板
	 * 
	 * @param string
	 *            string
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	protected void copyToClipBoard(final String string) {
		// Below Honeycomb a toast is shown instead. On Honeycomb and later, a null or empty string
		// is ignored with no message; otherwise the text is copied and confirmed by an alert whose
		// button has no listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (!TextUtils.isEmpty(string)) {
				final ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(string);
				showAlertDialog("已经复制到剪贴板了！", null);
			}
		} else {
			ToastUtils.showToast(mContext, "系统不支持剪贴板！");
		}
	}

	/**
	 * 關閉等待框
	 */
	protected void dismissProgressDialog() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * The null check skips the call when the fragment is no longer attached to an activity.
	 */
	protected void finishActivity() {
		if (null != getActivity()) {
			getActivity().finish();
		}
	}

	/**
	 * 結束自己
	 */
	protected void finishSelf() {
		// Does something only when the host is a BaseActivity; with any other host the call does
		// nothing.
		if (mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).finishSelf();
		}
	}

	/**
	 * These lookups resolve a resource by name against the host's package at run time;
	 * getIdentifier yields 0 when no resource matches.
	 */
	protected int getResAnimId(final String name) {
		return mContext.getResources().getIdentifier(name, "anim", mContext.getPackageName());
	}

	protected int getResColorId(final String name) {
		// Returns the color value itself, not an identifier.
		return mContext.getResources().getColor(mContext.getResources().getIdentifier(name, "color", mContext.getPackageName()));
	}

	protected float getResDimenId(final String name) {
		// Returns the dimension converted to pixels, not an identifier.
		return mContext.getResources().getDimension(mContext.getResources().getIdentifier(name, "dimen", mContext.getPackageName()));
	}

	protected int getResDrawableId(final String name) {
		return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
	}

	protected int getResId(final String name, final String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	protected int getResLayoutId(final String name) {
		return mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName());
	}

	/**
	 * Looks up the string's identifier by name, then returns its text.
	 */
	protected String getResString(final String name) {
		return mContext.getResources().getString(getResId(name, "string"));
	}

	protected int getResStyleId(final String name) {
		return mContext.getResources().getIdentifier(name, "style", mContext.getPackageName());
	}

	protected int getResViewId(final String name) {
		return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
	}

	protected void goBack() {
		goBack(null);
	}

	protected void goBack(final Bundle bundle) {
		// Passes the optional result bundle to the host only when the host is a BaseActivity.
		if (mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).goBack(bundle);
		}
	}

	/**
	 * 隱藏輸入鍵盤
	 */
	protected void hiddenInputKeyboard() {
		// Skipped when the fragment is detached or no input method is active; HIDE_NOT_ALWAYS
		// leaves open a keyboard that was shown with the forced flag.
		if (null != getActivity() && mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 初始化標題頭
	 */
	protected void initTitle() {
		// The title's return button goes through onBackPressed, so a subclass override of that
		// method also governs this button.
		mTitleLayout.setReturnListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				onBackPressed();
			}
		});

		updateTitleWidth();
		updateTitleBackground();

		// Passing false hides the title by default; a subclass overrides onInitTitle to show it.
		onInitTitle(false);
	}

	protected View initView(final LayoutInflater inflater, final ViewGroup container) {
		mFragmentRootView = (ResizeLayout) inflater.inflate(getResLayoutId("lib_fragment_base"), container, false);
		// Returning true consumes every touch that reaches the root unhandled, so those touches do
		// not fall through to views behind the fragment.
		mFragmentRootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				return true;
			}
		});

		// The content frame and the title bar are found before initTitle and onInitView run,
		// because both use them.
		mContentView = (FrameLayout) mFragmentRootView.findViewById(ResourceUtils.getResourceId(mContext, "content_layout", "id"));
		mTitleLayout = (TitleLayout) mFragmentRootView.findViewById(getResViewId("lib_title_layout"));

		initTitle();

		final View fragmentRootView = onInitView(mFragmentRootView);
		if (null != fragmentRootView) {
			mContentView.removeAllViews();
			mContentView.addView(fragmentRootView);
		}

		return mFragmentRootView;
	}

	/**
	 * Default hook answering false; showTempAccountCompleteDialog is likewise empty here.
	 */
	protected boolean isShowTempAccountCompleteDialog() {
		return false;
	}

	/**
	 * By default, going back asks the hosting BaseActivity to go back with no result bundle.
	 */
	public void onBackPressed() {
		goBack();
	}

	protected void onInitData() {
	}

	protected void onInitRequest() {
	}

	protected void onInitTitle(final boolean showTitle) {
		mTitleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
	}

	protected abstract View onInitView(View fragmentRootView);

	/**
	 * 释放图片选择器引用的图片
	 */
	protected void releaseImages() {
		if (null != mPhotoSelector) {
			mPhotoSelector.releaseImages();
		}
	}

	protected void restoreDataFromLastConfiguration() {
	}

	protected void saveDataBeforeConfigurationChanged() {
	}

	protected void scrollToTop(final ScrollView scrollView) {
		// The scroll is posted to the view's queue with a 500 millisecond delay instead of running
		// at once.
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		}, 500);
	}

	protected void setBackgroundTransparent() {
		setBackgroundTransparent(true);
	}

	protected void setBackgroundTransparent(final boolean isSettingActivity) {
		// Dims the root with black at alpha 0xAA, about two thirds opaque; with the flag set, the
		// hosting activity is also made transparent.
		mFragmentRootView.setBackgroundColor(Color.parseColor("#AA000000"));
		if (isSettingActivity) {
			((BaseActivity) getActivity()).setBackgroundTransparent();
		}
	}

	protected void setIsSameLayoutBetweenLandAndPort(final boolean isSameLayoutBetweenLandAndPort) {
		mIsSameLayoutBetweenLandAndPort = isSameLayoutBetweenLandAndPort;
	}

	protected void showAlertDialog(final String message, final View.OnClickListener okListener) {
		// Uses the LibDialog style; the ALERT type and a single button set it apart from the
		// confirm dialogs.
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
		builder.setAlertMessage(message);
		builder.setTypeValue(AlertDialog.TypeValue.ALERT);
		builder.setPositiveButton("确定", okListener);

		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	protected void showConfirmDialog(final String message) {
		// The default confirm action goes back, and cancel does nothing.
		showConfirmDialog(message, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				goBack();
			}
		});
	}

	protected void showConfirmDialog(final String message, final View.OnClickListener okListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
		builder.setAlertMessage(message);
		builder.setPositiveButton("确定", okListener);
		// The cancel button gets an empty listener, so clicking it runs no code from this class.
		builder.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
			}
		});

		mConfirmDialog = builder.create();
		mConfirmDialog.show();
	}

	protected void showConfirmDialog(final String message, final String okText, final View.OnClickListener okListener, final String cancelText, final View.OnClickListener cancelListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
		builder.setAlertMessage(message);
		builder.setPositiveButton(okText, okListener);
		builder.setNegativeButton(cancelText, cancelListener);

		mConfirmDialog = builder.create();
		mConfirmDialog.show();
	}

	protected void showMenuPopUp(final View titleRightMenu) {
		// Both popups are built on first use and reused; each call passes the same anchor view to
		// showAndHide on both.
		if (null == mHiddenSectionPopUp) {
			mHiddenSectionPopUp = new HiddenPopUp(mContext);
		}
		if (null == mHiddenMorePopUp) {
			mHiddenMorePopUp = new HiddenPopUp(mContext);
		}

		mHiddenSectionPopUp.showAndHide(titleRightMenu);
		mHiddenMorePopUp.showAndHide(titleRightMenu);
	}

	/**
	 * 显示等待框
	 * 
	 * @param message
	 *            message
	 */
	protected void showProgressDialog(final String message) {
		// The dialog is built once and reused; each call updates its message and shows it only if
		// it is not already showing.
		if (null == mDialog) {
			mDialog = new ProgressDialog(mContext);
		}

		mDialog.setMessage(message);
		if (null != mDialog && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	protected void showTempAccountCompleteDialog() {

	}

	protected void switchFragment(final Class<? extends Fragment> fragmentClazz, final Bundle args) {
		((BaseActivity) mActivity).switchFragment(fragmentClazz, args);
	}

	protected void switchFragment(final Class<? extends Fragment> fragmentClazz, final Bundle args, final boolean isClearTop) {
		((BaseActivity) mActivity).switchFragment(fragmentClazz, args, isClearTop);
	}

	/**
	 * update title background
	 */
	protected void updateTitleBackground() {
		// Any orientation other than portrait, including undefined, takes the landscape
		// background.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mTitleLayout.setTitleBackground(getResDrawableId("lib_title_background"));
		} else {
			mTitleLayout.setTitleBackground(getResDrawableId("lib_title_background_land"));
		}
	}

	/**
	 * update title width
	 */
	protected void updateTitleWidth() {
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// The maximum title width is 160 dp in portrait and 240 dp otherwise, converted to
			// pixels for the current screen density.
			mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 160));
		} else {
			mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 240));
		}
	}
}
