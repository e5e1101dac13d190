/*
 * Lets the user set a new password after a recovery code was verified, using the account and
 * captcha passed in the arguments. The confirm button checks the two inputs, stores the new
 * password in a field and runs ResetPasswordTask. That task calls resetPassword and, when a token
 * comes back, fetches the user with it and makes that user the current account. Text and focus of
 * both inputs are kept across configuration changes.
 */
package com.jaldanix.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.bean.AccessToken;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.net.ResultCodes;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class ResetPasswordFragment extends BaseFragment {
	
	/**
	 * account and captcha come from the arguments set by PasswordForgotVerificationFragment and
	 * are sent unchanged to resetPassword.
	 */
	private String account;

	private String captcha;

	/**
	 * Written by the confirm click before the task starts, then read by the task on its background
	 * thread.
	 */
	private String newPassword;

	@Binding(name = "lib_new_pwd", value = "id")
	private EditText newPasswordInput;

	@Binding(name = "lib_check_pwd", value = "id")
	private EditText checkPasswordInput;

	@Binding(name = "lib_confirm", value = "id")
	private Button confirmButton;

	private TextView hintView;
	
	private String savedNewPassword;
	private String savedCheckPassword;
	private boolean newPasswordFocused;
	private boolean checkPasswordFocused;
	
	@Override
	protected void onInitData() {
		if (getArguments() != null) {
			account = getArguments().getString("account");
			captcha = getArguments().getString("captcha");
		}
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("PasswordForgotResetPasswordFragment_1"));
	}
	
	@Override
	protected View onInitView(View parent) {
		View layout = mActivity.getLayoutInflater().inflate(
				getResId("lib_fragment_reset_password", "layout"), null);
		ViewInjector.injectView(this, layout);
		bindListeners();
		return layout;
	}
	
	private void bindListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPassword = newPasswordInput.getText().toString().trim();
				String checkPassword = checkPasswordInput.getText().toString().trim();
				if (validatePasswords(newPassword, checkPassword)) {
					// After validation both inputs are equal, so storing checkPassword stores the
					// new password.
					ResetPasswordFragment.this.newPassword = checkPassword;
					if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
						new ResetPasswordTask().execute(0);
					}
				}
			}
		});
	}
	
	private class ResetPasswordTask extends BaseResultAsyncTask {

        public ResetPasswordTask() {
            super(ResetPasswordFragment.this.mContext,
                    ResetPasswordFragment.this.getResString("PasswordForgotResetPasswordFragment_5"));
        }

		protected BaseResult resetRequest(Object... args) {
			PassportClient client = PassportClient.getInstance(ResetPasswordFragment.this.mContext);
			BaseResult<AccessToken> tokenResult = client.resetPassword(account,
					captcha, newPassword);
			// A failed reset or an empty result is returned as is, and no user lookup is
			// attempted.
			if (tokenResult.getCode() != ResultCodes.SUCCESS_CODE || tokenResult.getResult() == null) {
				return tokenResult;
			}
			String token = tokenResult.getResult().getToken();
			if (StringUtils.isEmptyText(token)) {
				return tokenResult;
			}
			// log in with the token issued for the new password
			BaseResult<Account> userResult = client.getCurrentUser(token);
			// The user is stored only when the lookup succeeds. The token, and a platform value
			// from ResourceUtils.toShortFlag applied to isGuest, are set on it first.
			if (userResult.getCode() == ResultCodes.SUCCESS_CODE && userResult.getResult() != null
					&& userResult.getResult() instanceof Account) {
				Account user = userResult.getResult();
				user.setToken(token);
                user.setPlatform(ResourceUtils.toShortFlag(user.isGuest()));
				AccountManager.getInstance().setCurrentAccount(ResetPasswordFragment.this.mContext, user);
			}
			// The reset result is returned even when the user lookup failed, so the task reports
			// the outcome of the reset.
			return tokenResult;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return resetRequest(params);
		}

		@Override
		protected void onSuccess(BaseResult result) {
			AccountSessionHelper.getInstance().logoutCurrent(ResetPasswordFragment.this.mContext);
		}
	}

    /**
     * Checks run in order and stop at the first failure, each with its own toast: both fields
     * filled, then checkPassword 6 to 20 characters long, then both equal. For example, abc12
     * fails the length check, while abcdef against abcdeg passes it and fails on equality. Only
     * checkPassword's length is tested, and the equality check carries that limit over to the new
     * password.
     */
    private boolean validatePasswords(String newPassword, String checkPassword) {
		if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(checkPassword)) {
			ToastUtils.showToast(mContext, getResString("PasswordForgotResetPasswordFragment_2"));
			return false;
		}
		if (checkPassword.length() < 6 || checkPassword.length() > 20) {
			ToastUtils.showToast(mContext, getResString("PasswordForgotResetPasswordFragment_3"));
			return false;
		}
		if (!newPassword.equals(checkPassword)) {
			ToastUtils.showToast(mContext, getResString("PasswordForgotResetPasswordFragment_4"));
			return false;
		}
		return true;
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		// Only non-empty saved values are restored, and focus is requested after each field's text
		// is set.
		if (!TextUtils.isEmpty(savedNewPassword)) {
			newPasswordInput.setText(savedNewPassword);
		}
		if (newPasswordFocused) {
			newPasswordInput.requestFocus();
		}
		if (!TextUtils.isEmpty(savedCheckPassword)) {
			checkPasswordInput.setText(savedCheckPassword);
		}
		if (checkPasswordFocused) {
			checkPasswordInput.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		// Empty text is saved as an empty string so restore leaves that field untouched.
		if (!TextUtils.isEmpty(newPasswordInput.getText().toString())) {
			savedNewPassword = newPasswordInput.getText().toString();
		} else {
			savedNewPassword = "";
		}
		newPasswordFocused = newPasswordInput.isFocused();
		
		if (!TextUtils.isEmpty(checkPasswordInput.getText().toString())) {
			savedCheckPassword = checkPasswordInput.getText().toString();
		} else {
			savedCheckPassword = "";
		}
		checkPasswordFocused = checkPasswordInput.isFocused();
	}
}
