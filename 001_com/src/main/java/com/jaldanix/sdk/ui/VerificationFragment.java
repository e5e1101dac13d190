/*
 * Screen for entering a verification code sent to an account; subclasses do the actual sending and
 * checking through requestSendCode, requestVerify and onVerifySuccess. onInitData reads the
 * account from the arguments and, for phone numbers, registers an SMS receiver that writes an
 * incoming code into the input field. onInitView binds the views and starts a resend countdown
 * from 60 driven by a Handler. Confirm runs the check task, and resend restarts the countdown and
 * sends again. onDestroy unregisters the receiver and stops the countdown.
 */
package com.jaldanix.sdk.ui;

import android.content.IntentFilter;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.annotation.Preserve;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.common.SMSReceiver;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

@Preserve
public abstract class VerificationFragment extends BaseFragment {

	private static final int FLAG_COUNT = 2;
	@Binding(name = "lib_verification_code", value = "id")
	private EditText verificationCode;
	@Binding(name = "lib_phonenum", value = "id")
	private TextView phoneNumText;
	@Binding(name = "lib_confirm", value = "id")
	private Button confirmButton;
	@Binding(name = "lib_again_send", value = "id")
	private Button resendButton;
	protected String account;
	private SMSReceiver smsReceiver;

	private Handler mHandler = new Handler();
	private Runnable countdownRunnable = new Runnable() {
		// FLAG_COUNT * 30 = 60. The counter lives inside the Runnable, so it keeps its value
		// between posts.
		private int countdown = FLAG_COUNT * 30;

		@Override
		public void run() {
			// Shows 60, 59, …, 0 at one-second steps. The next run sees -1, resets to 60 and
			// re-enables resend, so the button stays disabled for about 61 seconds.
			if (countdown >= 0) {
				resendButton.setText(countdown
						+ getResString("SendEmailOrPhone_time_interval"));
				countdown--;
				mHandler.postDelayed(this, 1000);
			} else {
				countdown = FLAG_COUNT * 30;
				resendButton.setEnabled(true);
				resendButton.setText(getResString("SendEmailOrPhone_again"));
			}
		}
	};
	private void setupViews() {
			phoneNumText
					.setText(Html
							.fromHtml(String
									.format(getResString("lib_send_authcode_tips")
											+ "<font color = '#db1c80'>%s</font>",
											account)));
        // Resend does nothing when offline. Online, it disables the button, restarts the countdown
        // immediately (delay 0) and requests a new code.
        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                    resendButton.setEnabled(false);
                    mHandler.postDelayed(countdownRunnable, 0);
                    new SendCodeTask().execute(0);
                }
            }
        });
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = verificationCode.getText().toString().trim();
				// The code is trimmed before the empty check, so whitespace-only input shows the
				// empty-code toast. When offline, nothing happens.
				if (!StringUtils.isEmptyText(code)) {
					if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
						new CodeCheckTask(verificationCode.getText().toString()
								.trim()).execute(0);
					}
				} else {
					ToastUtils.showToast(mContext,
							getResString("SendEmailOrPhone_check_code_empty"));
				}
			}
		});
		// The screen opens as if a code was just sent, so resend starts disabled and counting
		// down.
		resendButton.setEnabled(false);
		mHandler.postDelayed(countdownRunnable, 0);
	}

	private void registerSmsReceiver() {
		smsReceiver = new SMSReceiver(smsListener);
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority puts this receiver first among ordered receivers of the SMS broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);
		mContext.registerReceiver(smsReceiver, intentFilter);
	}
	
	private void unregisterSmsReceiver() {
		// A receiver exists only for phone-number accounts, so other accounts skip unregistering.
		if (smsReceiver != null) {
			mContext.unregisterReceiver(smsReceiver);
		}
	}

	protected abstract BaseResult<?> requestVerify(String tel,String code);
	protected abstract void onVerifySuccess(BaseResult<?> response, String tel,String code);
	protected abstract BaseResult<?> requestSendCode(String tel);

	@Override
	public void onBackPressed() {
		// Back asks for confirmation, and only the positive choice calls goBack.
		showConfirmDialog(getResString("lib_ensure_to_quit"),
				getResString("lib_alert_dialog_positive_text"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goBack();
					}
				}, getResString("lib_alert_dialog_negative_text"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// nothing
					}
				});
	}

    private class CodeCheckTask extends BaseResultAsyncTask {

        private String code;

        public CodeCheckTask(String code) {
            super(mContext,getResString("SendEmailOrPhone_check_code_loading"));
            this.code = code;
        }
        @Override
        protected void onSuccess(BaseResult<?> result) {
            // The trimmed code captured at click time is passed with the account to the subclass.
            onVerifySuccess(result, account, code);
        }

        @Override
        protected BaseResult<?> doInBackground(Object... params) {
            return requestVerify(account, code);
        }
        @Override
        protected void showErrorMessage(BaseResult<?> result) {
            // Any failure shows the same fixed message, whatever the result contains.
            ToastUtils.showToast(mContext, getResString("SendEmailOrPhone_check_code_fail"));
        }

    }

    private class SendCodeTask extends BaseResultAsyncTask {

        public SendCodeTask() {
            super(mContext, "", false);
        }

        @Override
        protected BaseResult<?> doInBackground(Object... params) {
            return requestSendCode(account);
        }
    }

	private SMSReceiver.OnAuthCodeListener smsListener = new SMSReceiver.OnAuthCodeListener() {
		@Override
		public void onAuthCodeReceived(String code) {
			// This only fills the field; the user still presses confirm to check the code.
			verificationCode.setText(code);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterSmsReceiver();
		// Removing pending runs stops the countdown from touching the button after destroy.
		mHandler.removeCallbacks(countdownRunnable);
	}
	@Override
	protected void onInitData() {
		if (getArguments() != null) {
			account = getArguments().getString("account");
		}
		if (StringUtils.isPhoneNumber(account)) {
			registerSmsReceiver();
		}
	}

	@Override
	protected View onInitView(View parentView) {
		View view = mActivity.getLayoutInflater().inflate(
				getResId("lib_fragment_verification", "layout"), null);
		// setupViews uses the @Binding fields, so injection must run first.
		ViewInjector.injectAll(this, view);
		setupViews();
		return view;
	}

}
