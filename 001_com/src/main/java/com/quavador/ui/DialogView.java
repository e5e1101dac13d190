/*
 * Builds a speech recognition dialog entirely in code and moves it between states at its owner's
 * request. The constructor creates the status text, volume bar, result text and a row of three
 * buttons. It routes each button to the DialogListener, applies the light style and resets. The
 * owner then calls showStart, showReady, setVolume and showEnd, and finishes with showResult,
 * showError or showInitError. Each of these rewrites the texts and toggles which of the again and
 * end buttons is visible. The cancel button is never hidden. After release, clicks, the back key
 * and dismissal no longer reach the listener.
 */
package com.quavador.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavador.AIError;

/**
 * 识别时显示的对话框：状态文字、音量条、结果文字，以及取消、再说一次、说完了三个按钮。
 * 视图都在代码里创建，不需要布局资源。
 */
public class DialogView extends Dialog {

	/**
	 * 浅色样式
	 */
	public static final int STYLE_LIGHT = 0;

	/**
	 * 深色样式
	 */
	public static final int STYLE_DARK = 1;

	/**
	 * 按钮、返回键和关闭对话框的回调
	 */
	public interface DialogListener extends DialogInterface.OnDismissListener {

		void onAgainButtonClicked();

		void onBackPressed();

		void onCancelButtonClicked();

		void onEndButtonClicked();
	}

	/**
	 * Null until setListener is called and again after release, so every click handler and
	 * onBackPressed checks it first.
	 */
	private DialogListener listener;

	private LinearLayout root;

	private TextView statusText;

	private ProgressBar volumeBar;

	private TextView resultText;

	private Button cancelButton;

	private Button againButton;

	private Button endButton;

	public DialogView(Context context) {
		super(context);
		// Android requires window features to be requested before setContentView, which is why
		// this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do nothing, so it closes only through the buttons, the back
		// key or its owner.
		setCanceledOnTouchOutside(false);
		// Sixteen density-independent pixels in real pixels: at density 2.0 the padding is 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		statusText = new TextView(context);
		statusText.setTextSize(18);
		statusText.setGravity(Gravity.CENTER);
		root.addView(statusText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Without the horizontal style attribute the bar would be an indeterminate spinner and its
		// progress would not show.
		volumeBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// A maximum of 100 matches the 0-100 range setVolume takes, so a volume maps straight onto
		// progress.
		volumeBar.setMax(100);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		barParams.topMargin = pad;
		root.addView(volumeBar, barParams);

		resultText = new TextView(context);
		resultText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		resultParams.topMargin = pad;
		root.addView(resultText, resultParams);

		// Each button gets weight 1, so the visible buttons share the row equally; a GONE button
		// takes no space.
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		cancelButton = addButton(buttons, "取消");
		againButton = addButton(buttons, "再说一次");
		endButton = addButton(buttons, "说完了");
		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonsParams.topMargin = pad;
		root.addView(buttons, buttonsParams);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onCancelButtonClicked();
			}
		});
		againButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onAgainButtonClicked();
			}
		});
		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onEndButtonClicked();
			}
		});

		setContentView(root);
		// setStyle and reset touch the views, so they must run after all views exist; reset leaves
		// only the cancel button showing.
		setStyle(STYLE_LIGHT);
		reset();
	}

	private static Button addButton(LinearLayout parent, String text) {
		Button button = new Button(parent.getContext());
		button.setText(text);
		// A width of 0 lets the weight alone decide each button's share of the row.
		parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/**
	 * 设置回调，关闭对话框时也回调它的 onDismiss
	 */
	public void setListener(DialogListener listener) {
		this.listener = listener;
		// The same object also receives dismissal, so onDismiss fires however the dialog closes.
		setOnDismissListener(listener);
	}

	/**
	 * 返回键交给回调处理（取消识别并关闭），没有回调时照常关闭
	 */
	@Override
	public void onBackPressed() {
		// With a listener present super is not called, so the dialog stays open unless the
		// listener dismisses it.
		if (listener != null)
			listener.onBackPressed();
		else
			super.onBackPressed();
	}

	/**
	 * 颜色样式，STYLE_LIGHT 或 STYLE_DARK
	 */
	public void setStyle(int style) {
		// Any value other than STYLE_DARK, including an unknown one, gives the light colours.
		boolean dark = style == STYLE_DARK;
		root.setBackgroundColor(dark ? Color.rgb(0x30, 0x30, 0x30) : Color.WHITE);
		int textColor = dark ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33);
		statusText.setTextColor(textColor);
		resultText.setTextColor(textColor);
	}

	/**
	 * 回到初始状态：清空文字和音量，只留取消按钮
	 */
	public void reset() {
		statusText.setText("");
		resultText.setText("");
		resultText.setVisibility(View.GONE);
		volumeBar.setProgress(0);
		againButton.setVisibility(View.GONE);
		endButton.setVisibility(View.GONE);
	}

	/**
	 * 引擎启动中，对话框还没显示时显示它
	 */
	public void showStart() {
		statusText.setText("正在启动…");
		resultText.setVisibility(View.GONE);
		volumeBar.setProgress(0);
		againButton.setVisibility(View.GONE);
		endButton.setVisibility(View.GONE);
		// Showing only when hidden lets showStart restart an open dialog by resetting its views in
		// place.
		if (!isShowing())
			show();
	}

	/**
	 * 录音已就绪，请用户说话
	 */
	public void showReady() {
		statusText.setText("请说话");
		// Leaves resultText and the again button as they are, relying on showStart having already
		// hidden them.
		endButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 输入音量，0-100
	 */
	public void setVolume(float vol) {
		// The cast truncates, so a volume of 37.9 shows as 37.
		volumeBar.setProgress((int) vol);
	}

	/**
	 * 录音结束，等待结果
	 */
	public void showEnd() {
		statusText.setText("正在识别…");
		volumeBar.setProgress(0);
		endButton.setVisibility(View.GONE);
	}

	/**
	 * 识别完成，结果已交给 AIRecognizerListener
	 */
	public void showResult() {
		statusText.setText("识别完成");
		// The result text is a fixed success message, not the recognised content.
		resultText.setText("识别成功");
		resultText.setVisibility(View.VISIBLE);
		endButton.setVisibility(View.GONE);
		againButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示错误信息，可以再说一次
	 */
	public void showError(AIError error) {
		statusText.setText("识别失败");
		// Shows the error's message followed by its id in full-width parentheses.
		resultText.setText(error.getError() + "（" + error.getErrId() + "）");
		resultText.setVisibility(View.VISIBLE);
		volumeBar.setProgress(0);
		endButton.setVisibility(View.GONE);
		againButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 引擎初始化失败，对话框还没显示时显示它
	 */
	public void showInitError() {
		statusText.setText("初始化失败");
		resultText.setText("语音引擎不可用");
		resultText.setVisibility(View.VISIBLE);
		againButton.setVisibility(View.GONE);
		endButton.setVisibility(View.GONE);
		if (!isShowing())
			show();
	}

	/**
	 * 释放：去掉回调，之后不再通知 AIRecognizerDialog
	 */
	public void release() {
		// After release the back key falls through to super and simply closes the dialog.
		listener = null;
		setOnDismissListener(null);
	}
}
