/*
 * Shows a modal dialog over a transparent screen, advising the user to complete the account's
 * password, phone or email. Each way out closes the fragment through goBack: the first button
 * opens the account home, the second starts the float view, and cancelling or pausing just closes
 * it.
 */
package com.jaldanix.sdk.ui.login;

import android.content.DialogInterface;
import android.view.View;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.view.AlertDialog;

public class TempPayAlertFragment extends BaseFragment {
	
	@Binding(name = "ll", value = "id")
	private View alertView;
	
	@Override
	protected void onInitData() {
		super.onInitData();
	}

	@Override
	protected View onInitView(View parent) {
		setBackgroundTransparent();
		alertView = mActivity.getLayoutInflater().inflate(
				getResId("lib_fragment_temporary_pay_alert_dialog", "layout"), null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("PayDialog"));
		builder.setAlertMessage("为了保证你的财产安全，建议完善此账号的密码、手机号或邮箱。");
		builder.setPositiveButton("完善账号", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JaldaNixPlatform.getInstance().startAccountHome(
						TempPayAlertFragment.this.mContext);
				goBack();
			}

		});
		
		builder.setNegativeButton("以后再说", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JaldaNixPlatform.getInstance().startFloatView(TempPayAlertFragment.this.mContext);
				goBack();
			}
		});
		AlertDialog dialog = builder.create();
		// Touches outside do not close the dialog, so the user must press a button or cancel it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				goBack();
			}
		});
		dialog.show();
		// The inflated layout is returned as the fragment's view, while the dialog shows in its
		// own window.
		return alertView;
	}

	@Override
	public void onPause() {
		super.onPause();
		goBack();
	}
	
}
