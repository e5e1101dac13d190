/*
 * Builds and toggles a drop-down menu: a ListView inside a PopupWindow anchored under a given
 * view. The constructor fixes the width at a third of the display. Setters only store settings,
 * and each show path first calls popupWindowSetting. That method inflates the list and creates the
 * window once, reapplies background, adapter, click and dismiss listeners, width and height, then
 * shows at an anchor offset. Changes through setters therefore take effect on the next show. The
 * default adapter lists POPUP_ITEM_TEXTS, and the default click listener finishes the host
 * Activity for position 0.
 */
package com.jaldanix.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.DensityUtil;

import java.lang.reflect.Field;

/**
 * 弹出菜单
 */
public class HiddenPopUp {

	// 弹出菜单Item的ID
	public static final int RETURNGAME_ID = 0; // 返回游戏

	public static final String RETURNGAME_TEXT = "返回游戏";

	// 弹出菜单ID的集合
	public static final int[] POPUP_ITEM_IDS = { RETURNGAME_ID };

	// 弹出菜单Text的集合
	public String[] POPUP_ITEM_TEXTS = { RETURNGAME_TEXT };

	private BaseAdapter mAdapter;
	private int mBackgroundDrawableId;
	private Context mContext;

	private DisplayMetrics mDisplayMetrics;

	private ListView mListView;

	private OnDismissListener mOnDismissListener;

	private int mPopupWindowHeight;

	private int mPopupWindowWidth;

	private PopupWindow mUserPopWindow;

	// 记录弹出菜单item点击事件监听器
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Switches on position, not item id, so with custom items the first row still finishes
			// the Activity.
			switch (position) {

			// 返回游戏界面
			case HiddenPopUp.RETURNGAME_ID:
				hide();
				((Activity) mContext).setResult(Activity.RESULT_OK);
				((Activity) mContext).finish();
				break;
			default:
				hide();
				break;
			}
		}
	};

	public HiddenPopUp(Context context) {
		mContext = context;
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();

		// Portrait 1080 px wide gives 360 px; any other orientation value leaves the width 0 until
		// setPopupWindowWidth is called.
		switch (mContext.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			mPopupWindowWidth = mDisplayMetrics.heightPixels / 3;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			mPopupWindowWidth = mDisplayMetrics.widthPixels / 3;
			break;
		}
	}

	private void fixPopupWindowSystemBug(final PopupWindow popupWindow) {

		/**
		 * 由于系统PopupWindow的布局实现问题，在4.0以下的系统中，当PopupWindow的锚点位置发生改变时，
		 * PopupWindow和其背景的位置并不会改变，会造成一定的显示问题.
		 */

		if (Build.VERSION.SDK_INT < 14) {
			try {
				final Field fAnchor = PopupWindow.class
						.getDeclaredField("mAnchor");
				fAnchor.setAccessible(true);
				Field fListener = PopupWindow.class
						.getDeclaredField("mOnScrollChangedListener");
				fListener.setAccessible(true);
				final OnScrollChangedListener originalListener = (OnScrollChangedListener) fListener
						.get(popupWindow);
				OnScrollChangedListener newListener = new OnScrollChangedListener() {
					public void onScrollChanged() {
						try {
							View anchor = (View) fAnchor.get(popupWindow);
								if (anchor != null) {
									originalListener.onScrollChanged();
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				fListener.set(popupWindow, newListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int getPopWindowWidth() {
		return mPopupWindowWidth;
	}

	private int getResId(String resourceName, String resouceType) {
		return mContext.getResources().getIdentifier(resourceName, resouceType,
				mContext.getPackageName());
	}

	private void hide() {
		mUserPopWindow.dismiss();
	}

	private void popupWindowSetting() {

		// The list is inflated only once; a list set earlier through setListView is used as is.
		if (mListView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mListView = (ListView) inflater.inflate(
					getResId("lib_menu_hiddenpop_list", "layout"), null);

			// 设置HiddenPopupList的按键响应事件
			mListView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					boolean result = false;

					// 当点击菜单键或者返回键时，隐藏HiddenPopUp菜单.
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
						hide();
						result = true;
					}

					return result;
				}

			});
		}

		// 0 means no background was set, so the named default drawable is used.
		if (mBackgroundDrawableId == 0) {
			mListView.setBackgroundResource(ResourceUtils.getResourceId(
					mContext, "lib_menu_hiddenpop_bg", "drawable"));
		} else {
			mListView.setBackgroundResource(mBackgroundDrawableId);
		}

		// 菜单监听器
		mListView.setOnItemClickListener(mItemClickListener);

		// 如果没有外部设置的菜单项，设置菜单项的为内部默认的菜单项
		// 外部可以在HiddenPopUp出现之前setAdapter()来设置HiddenPopUp项
		if (mAdapter == null) {
			mAdapter = new PopUpItemAdapter();
			mListView.setAdapter(mAdapter);
		} else {
			mListView.setAdapter(mAdapter);
		}

		// Refreshes rows so texts changed through setItems since the last show appear.
		mAdapter.notifyDataSetChanged();

		// 如果菜单尚未创建，则新建菜单
		if (mUserPopWindow == null) {

			// Focusable true lets the list receive key events, which the key listener uses to
			// close on menu or back.
			mUserPopWindow = new PopupWindow(mListView, mPopupWindowWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// 修复PopupWindow锚点位置移动时内容和背景不能正常重新布局的显示问题
			fixPopupWindowSystemBug(mUserPopWindow);

			mUserPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mUserPopWindow.setOutsideTouchable(false);
			// 设置从左上角弹出的动画.
			mUserPopWindow.setAnimationStyle(getResId("lib_pop_to_left_top",
					"anim"));
		} else {
			// Reapplied on later shows so setPopupWindowWidth changes reach the existing window.
			mUserPopWindow.setWidth(mPopupWindowWidth);
		}

		// 设置菜单高度
		if (mPopupWindowHeight != 0) {
			mUserPopWindow.setHeight(mPopupWindowHeight);
		} else {
			mUserPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// 菜单关闭监听器
		if (mOnDismissListener != null) {
			mUserPopWindow.setOnDismissListener(mOnDismissListener);
		}
		
	}

	private void show(View relativeView) {
		popupWindowSetting();
		mUserPopWindow.showAsDropDown(relativeView);
	}

	/**
	 * 以目标View的右侧为基点，显示PopUpWindow.
	 */
	private void showAtRight(View relativeView) {
		showAtRight(relativeView, 0);
	}

	private void showAtRight(View relativeView, int offset) {
		popupWindowSetting();
		// With menu 360, anchor 100 and offset 0, xOffset is 260; shifting left by that lines up
		// the right edges, and a positive offset moves the menu right.
		int xOffset = getPopWindowWidth() - relativeView.getWidth() - offset;
		// Placed 5 dp below the anchor, converted to pixels for this display.
		mUserPopWindow.showAsDropDown(relativeView, -xOffset,
				DensityUtil.dipToPx(mContext, 5));
	}

	private void showInMiddle(View relativeView) {

		// 先设置弹出菜单
		popupWindowSetting();

		// 求得弹出菜单相对锚点View左侧的偏移像素
		int xOffset = (getPopWindowWidth() - relativeView.getWidth()) / 2;

		// 当显示PopupWindow时，弹出菜单需要向锚点View左侧偏移xOffset
		mUserPopWindow.showAsDropDown(relativeView, -xOffset,
				DensityUtil.dipToPx(mContext, 5));
	}

	/**
	 * get list view.
	 * */
	public ListView getListView() {
		return mListView;
	}

	/**
	 * 获得菜单高度
	 */
	public int getPopupWindowHeight() {
		return mPopupWindowHeight;
	}

	/**
	 * 隐藏菜单
	 */
	public void hidePopupWindow() {
		// Guarded because the window does not exist before the first show.
		if (mUserPopWindow != null && mUserPopWindow.isShowing()) {
			hide();
		}
	}

	/**
	 * 判断弹出菜单是否处于显示状态
	 * 
	 */
	public boolean isShowing() {
		return mUserPopWindow != null && mUserPopWindow.isShowing();
	}

	/**
	 * 设置Item的Adapter
	 */
	public void setAdapter(BaseAdapter baseAdapter) {
		mAdapter = baseAdapter;
	}

	/**
	 * 设置菜单背景
	 */
	public void setBackground(int backgroundDrawableId) {
		this.mBackgroundDrawableId = backgroundDrawableId;
	}

	public void setItems(String[] itemsText) {
		POPUP_ITEM_TEXTS = itemsText;
	}

	public void setListView(int listViewResId) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListView = (ListView) inflater.inflate(listViewResId, null);
	}

	/**
	 * 设置菜单消失的监听器
	 */
	public void setOnDismissListener(OnDismissListener onDismissListner) {
		this.mOnDismissListener = onDismissListner;
	}

	/**
	 * 设置菜单Item的响应监听器
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		// Replaces the default listener; it is attached to the list only at the next
		// popupWindowSetting.
		this.mItemClickListener = listener;
	}

	/**
	 * 设置菜单高度
	 */
	public void setPopupWindowHeight(int height) {
		mPopupWindowHeight = height;
	}

	/**
	 * 设置菜单宽度
	 */
	public void setPopupWindowWidth(int width) {
		this.mPopupWindowWidth = width;
	}

	/**
	 * 切换菜单的显示或隐藏状态
	 * 
	 * @param relativeView 锚点View
	 */
	public void showAndHide(View relativeView) {
		// Toggles by the window's real showing state, so a dismiss from outside is seen too.
		if (isShowing()) {
			hide();
		} else {
			show(relativeView);
		}
	}

	public void showAndHideAtRight(View relativeView) {
		showAndHideAtRight(relativeView, 0);
	}

	/**
	 * 切换菜单的显示或隐藏状态
	 * 
	 */
	public void showAndHideAtRight(View relativeView, int offset) {
		if (isShowing()) {
			hide();
		} else {
			showAtRight(relativeView, offset);
		}
	}

	/**
	 * 切换菜单的显示或隐藏状态
	 * 
	 */
	public void showAndHideInMiddle(View relativeView) {
		if (isShowing()) {
			hide();
		} else {
			showInMiddle(relativeView);
		}
	}

	/**
	 * 弹出菜单Adapter，用以管理弹出菜单的显示内容
	 */
	private class PopUpItemAdapter extends BaseAdapter {
		/**
		 * 设置菜单文字大小（原始值：16）
		 */
		int textSize = 16;

		@Override
		public int getCount() {
			// Row count follows the current texts array, not a copy.
			return POPUP_ITEM_TEXTS.length;
		}

		@Override
		public Object getItem(int position) {
			return POPUP_ITEM_TEXTS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 创建一个TextView对象用于显示一个菜单项
			TextView textView = new TextView(mContext);

			// 设置菜单项显示的文字内容
			textView.setText(POPUP_ITEM_TEXTS[position]);
			// 设置文字颜色
			textView.setTextColor(mContext.getResources().getColor(
					getResId("lib_white", "color")));
			// 设置文字大小
			textView.setTextSize(textSize);
			// 设置居中显示
			textView.setGravity(Gravity.CENTER);
			// 设置menu item上文字的最大长度,超过长度就会被截断
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(8);
			textView.setFilters(filters);

			// Keeps each item on one line, cutting long text with an ellipsis at the end.
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setSingleLine(true);
			// 设置上下的padding
			textView.setPadding(0, 20, 0, 20);

			// Selector drawable looked up by name to give each row its pressed-state background.
			textView.setBackgroundResource(getResId(
					"lib_select_dialog_item_selector", "drawable"));

			return textView;
		}
	}

}
