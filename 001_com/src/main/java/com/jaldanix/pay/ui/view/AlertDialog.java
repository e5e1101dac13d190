/*
 * Shows a centred, untitled dialog with one message and two buttons, built through the nested
 * Builder. Builder stores text and listeners. Its create picks the styled or plain constructor,
 * copies the values into the dialog, then calls initView. initView inflates the pay_alert_dialog
 * layout by resource name and fills in the message and buttons, using default strings for any null
 * text. Both buttons run their listener and then dismiss the dialog, and show sets the window
 * width from the display before it appears.
 */
package com.jaldanix.pay.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AlertDialog extends Dialog{

	/**
	 * Text and listeners are read only by initView, so values set after it has run do not reach
	 * the message view or the buttons.
	 */
	private CharSequence mMessage;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private View.OnClickListener mPositiveButtonListener;
	private View.OnClickListener mNegativeButtonListener;
	private Context mContext;
	private int mResId;

	/**
	 * requestWindowFeature must run before any content view is set, so both constructors call it
	 * before initView can run; the constructors are private, so dialogs come only from
	 * Builder.create.
	 */
	private AlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
	}

	private AlertDialog(Context context, int resStyle) {
		super(context, resStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
	}

	/**
	 * Looks up a resource id by name in the app's own package; getIdentifier returns 0 when no
	 * such resource exists, so findViewById finds nothing and the null checks below skip that
	 * view.
	 */
	private int getResId(String resName, String defType) {
		return mContext.getResources().getIdentifier(resName, defType,
				mContext.getPackageName());
	}

	public void initView() {
		View layView = LayoutInflater.from(mContext).inflate(
				getResId("pay_alert_dialog", "layout"), null);
		TextView msgTv = (TextView) layView.findViewById(getResId("tv_msg",
				"id"));

		Button positiveBtn = (Button) layView.findViewById(getResId(
				"positiveButton", "id"));
		Button negativeBtn = (Button) layView.findViewById(getResId(
				"negativeButton", "id"));

		Resources res = mContext.getResources();
		// A null message falls back to the pay_alert_dialog_msg string; each button follows the
		// same rule with its own default string.
		if (null != msgTv) {
			if (null != mMessage) {
				msgTv.setText(mMessage);
			} else {
				msgTv.setText(res.getString(getResId("pay_alert_dialog_msg",
						"string")));
			}
		}
		if (null != positiveBtn) {
			if (null != mPositiveButtonText) {
				positiveBtn.setText(mPositiveButtonText);
			} else {
				positiveBtn
						.setText(res.getString(getResId(
								"pay_alert_dialog_positive_text", "string")));
			}
			// The caller's listener runs first and the dialog is then always dismissed, so a
			// listener cannot keep it open; a null listener just closes it.
			positiveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != mPositiveButtonListener) {
						mPositiveButtonListener.onClick(v);
					}
					dismiss();
				}
			});
		}
		if (null != negativeBtn) {
			if (null != mNegativeButtonText) {
				negativeBtn.setText(mNegativeButtonText);
			} else {
				negativeBtn.setText(res.getString(getResId(
						"pay_alert_dialog_negative_text", "string")));
			}
			negativeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != mNegativeButtonListener) {
						mNegativeButtonListener.onClick(v);
					}
					dismiss();
				}
			});
		}

		setContentView(layView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void setIcon(int resId) {
		mResId = resId;
	}

	public void setMessage(CharSequence message) {
		mMessage = message;
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
	}

	@Override
	public void show() {
		Window window = getWindow();
		// Centres the window and sets its width to 80% of the display width, e.g. a 1080-pixel
		// display gives 864 pixels, with the cast dropping any fraction; the height wraps the
		// content.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		lp.width = (int) (d.getWidth() * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		super.show();
	}

	/**
	 * Collects settings before any dialog exists so that create can hand them over before initView
	 * runs; each setter returns the builder for chaining.
	 */
	public static class Builder {

		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private View.OnClickListener mPositiveListener;
		private View.OnClickListener mNegativeListener;
		private Context mContext;
		private int mResId;
		private int mResStyleId;
		// The last dialog built, which dismiss closes.
		private AlertDialog mDialog;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder(Context context, int resStyleId) {
			mContext = context;
			mResStyleId = resStyleId;
		}

		public AlertDialog create() {
			AlertDialog dialog = null;
			// Only a positive style id selects the styled constructor; 0, left by the one-argument
			// constructor, uses Dialog's default theme.
			if (mResStyleId > 0) {
				dialog = new AlertDialog(mContext, mResStyleId);
			} else {
				dialog = new AlertDialog(mContext);
			}
			dialog.setIcon(mResId);
			dialog.setMessage(mMessage);
			// Touches outside the window do not close it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setNegativeButton(mNegativeText, mNegativeListener);
			dialog.setPositiveButton(mPositiveText, mPositiveListener);
			// initView runs after every setter above, so the layout picks up the builder's text
			// and listeners.
			dialog.initView();

			mDialog = dialog;
			return dialog;
		}

		/**
		 * Closes only the dialog from the latest create or show, and does nothing before the first
		 * one.
		 */
		public void dismiss() {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

		public Builder setAlertMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setIcon(int resId) {
			mResId = resId;
			return this;
		}

		public Builder setNegativeButton(CharSequence text,
				View.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text,
				View.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog, so calling show twice makes two dialogs and dismiss
		 * reaches only the second.
		 */
		public AlertDialog show() {
			final AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

	}
}
