/*
 * Adds a clear icon and an optional emoji filter to an EditText. The icon goes in the right
 * compound-drawable slot and shows only while the field is focused and non-empty.
 * manageClearButton makes that decision and runs on every text change and focus change. A tap
 * inside the icon's area empties the field. A second TextWatcher compares the cursor before and
 * after each edit and deletes the inserted span if it holds an emoji. init wires everything in the
 * constructor, so every listener is set before the view is used.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jaldanix.sdk.util.EmojiUtils;
import com.jaldanix.sdk.util.ToastUtils;

/**
 * edittext文字清理按钮
 */
public class EditTextWithClearButton extends EditText {
	private Drawable mClearDrawable;
	private Context mContext;
	/**
	 * 是否进行emoji表情的过滤，默认为true
	 */
	private boolean isFilterEmoji = true;

	public EditTextWithClearButton(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public EditTextWithClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public EditTextWithClearButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	/**
	 * edittext事件监听
	 */
	private void addTextWatcher() {
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				EditTextWithClearButton.this.manageClearButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 过滤emoji表情
		if (isFilterEmoji) {
			// Registered in every instance: init runs inside the constructor, when isFilterEmoji
			// still holds its initializer value true.
			addTextChangedListener(new TextWatcher() {
				int preCursor = 0;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Saves the cursor before the edit so afterTextChanged can find the inserted
					// span.
					this.preCursor = EditTextWithClearButton.this
							.getSelectionStart();

				}

				@Override
				public void afterTextChanged(Editable s) {
					int selectionStart = EditTextWithClearButton.this
							.getSelectionStart();
					// Only edits that move the cursor forward are checked. Cursor 3 to 5 checks
					// chars 3 to 5, and removes both if either is an emoji.
					// The flag is read on each edit, so setFilterEmoji(false) turns the filter off.
					if (isFilterEmoji && selectionStart > preCursor) {
						CharSequence insertedText = s.subSequence(preCursor,
								selectionStart);
						if (EmojiUtils.containsEmoji(insertedText.toString())) {
							// Deleting fires the watchers again; on that pass preCursor is the old
							// end (5) and the cursor is back at 3, so the check fails and no loop
							// occurs.
							s.delete(preCursor, selectionStart);
							ToastUtils.showToast(mContext, "不能输入特殊表情！");
						}
					}

				}

			});
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 根据资源名获取drawable资源
		mClearDrawable = getResources().getDrawable(
				getResId("lib_clear_edit", "drawable"));

		// setCompoundDrawables draws with the drawable's own bounds, so they must be set to the
		// intrinsic size first.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());

		// Sets the starting state; a new empty, unfocused field shows no icon.
		manageClearButton();

		this.setOnTouchListener(new OnTouchListener() {
			/**
			 * 主要是针对删除按钮的事件处理
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditTextWithClearButton editTextWithClearButton = EditTextWithClearButton.this;
				// Index 2 is the right drawable; with no icon showing, taps are left to the
				// EditText.
				if (editTextWithClearButton.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// Hit test on the icon's strip at the right edge: with width 600, right padding 20
				// and icon 40, any x above 540 clears.
				if (event.getX() > editTextWithClearButton.getWidth()
						- editTextWithClearButton.getPaddingRight()
						- mClearDrawable.getIntrinsicWidth()) {
					editTextWithClearButton.setText("");
					removeClearButton();
				}
				// Returns false even after clearing so the EditText still handles the touch for
				// focus and cursor.
				return false;
			}
		});

		addTextWatcher();

		this.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditTextWithClearButton.this.manageClearButton();
			}
		});
	}

	/**
	 * 判断是否需要显示清除按钮
	 */
	private void manageClearButton() {
		// Both conditions must hold; losing focus hides the icon even if text remains.
		if (!this.getText().toString().equals("") && this.isFocused())
			addClearButton();
		else
			removeClearButton();
	}

	protected void addClearButton() {
		// Rebuilds all four slots, keeping left, top and bottom, since the setter replaces every
		// slot at once.
		this.setCompoundDrawables(this.getCompoundDrawables()[0],
				this.getCompoundDrawables()[1], mClearDrawable,
				this.getCompoundDrawables()[3]);
	}

	/**
	 * 根据名字和类获取资源ID
	 * 
	 * @param resourceName
	 * @param resouceType
	 * @return
	 */
	protected int getResId(String resourceName, String resouceType) {
		// Looks the name up in the app's own package; getIdentifier returns 0 when no such
		// resource exists.
		return getResources().getIdentifier(resourceName, resouceType,
				mContext.getPackageName());
	}

	protected void removeClearButton() {
		this.setCompoundDrawables(this.getCompoundDrawables()[0],
				this.getCompoundDrawables()[1], null,
				this.getCompoundDrawables()[3]);
	}

	/**
	 * 是否进行emoji表情的过滤，默认为true
	 * 
	 * @param isFilterEmoji
	 */
	public void setFilterEmoji(boolean isFilterEmoji) {
		this.isFilterEmoji = isFilterEmoji;
	}

	// 更换EditText删除按钮
	public void updateClearDrawable(int drawableId) {
		// The new icon shows at once; the next text or focus change applies the focused and
		// non-empty rule again.
		mClearDrawable = mContext.getResources().getDrawable(drawableId);

		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		addClearButton();
	}

}
