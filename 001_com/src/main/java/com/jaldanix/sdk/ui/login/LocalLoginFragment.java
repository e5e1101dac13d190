/*
 * Shows an account and password login form, optionally prefilled with an account from the fragment
 * arguments. The login button checks the input and runs LocalLoginTask, which signs in through
 * AccountSessionHelper off the main thread. The other two buttons open ActivityRegister for
 * password recovery or registration. Text and focus are kept in fields across a configuration
 * change, and savedAccount serves both as the prefilled account and as the saved text.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class LocalLoginFragment extends BaseFragment {

	@Binding(name = "lib_account", value = "id")
	private EditText accountInput;

	@Binding(name = "lib_password", value = "id")
	private EditText passwordInput;

	@Binding(name = "lib_forget_password", value = "id")
	private TextView forgetPasswordView;

	@Binding(name = "lib_register", value = "id")
	private Button registerButton;

	@Binding(name = "lib_login_button", value = "id")
	private Button loginButton;

	private String savedAccount;
	private String savedPassword;
	private boolean accountFocused;
	private boolean passwordFocused;

	@Override
	protected void onInitData() {
		// The optional account argument is read here so bindListeners can prefill the input.
		setIsSameLayoutBetweenLandAndPort(false);
		if (getArguments() != null)
			savedAccount = getArguments().getString("account");
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		// The title is always shown, whatever showTitle says.
		super.onInitTitle(true);	
		mTitleLayout.setTitle(getResString("LocalLoginFragment_1"));
	}

	@Override
	protected View onInitView(View parent) {
		View layout = mActivity.getLayoutInflater().inflate(
				getResId("lib_fragment_local_login", "layout"), null);
		// Injection must run before bindListeners, because the @Binding fields stay null until
		// then.
		ViewInjector.injectView(this, layout);
		bindListeners();
		return layout;
	}
	
	private void bindListeners() {
		if (!TextUtils.isEmpty(savedAccount)) {
			accountInput.setText(savedAccount);
		}
		
		forgetPasswordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                ActivityRegister.startWithFragmentType(mContext,
                        ActivityRegister.TYPE_FORGET_PASSWORD);
			}		
		});
		
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                ActivityRegister.startWithFragmentType(mContext,
                        ActivityRegister.TYPE_REGISTER);
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so an account made only of spaces counts as empty and
				// stops at the next check.
				String account = accountInput.getText().toString().trim();
				String password = passwordInput.getText().toString().trim();
				// typing this keyword as the account shows the SDK version instead of logging in
				if("JaldaNixSDK-Version".equals(account)) {
					ToastUtils.showToast(mContext, "JaldaNixSDK-Version:"+ getResString("lib_star_game_sdk_version"));
					return;
				}
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
					ToastUtils.showToast(mContext, getResString("LocalLoginFragment_2"));
					return;
				}
				// Without a network no task is started here.
				if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
					new LocalLoginTask(mContext, account, password).execute(0);
				}
			}
		});
	}
	
	/**
	 * Runs the password login on a background thread with the trimmed input held in its fields. A
	 * resource string is handed to the BaseResultAsyncTask constructor.
	 */
	private class LocalLoginTask extends BaseResultAsyncTask {

		private String account;
		private String password;

		public LocalLoginTask(Context context, String account, String password) {
			super(context, LocalLoginFragment.this.getResString("LocalLoginFragment_3"));
			this.account = account;
			this.password = password;
		}

		protected BaseResult loginRequest(Object... args) {
			return AccountSessionHelper.getInstance().loginWithPassword(LocalLoginFragment.this.mContext,
					account, password);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The BaseResult from loginWithPassword is the task's result.
			return loginRequest(params);
		}

		@Override
		protected void onSuccess(BaseResult result) {
			AccountSessionHelper.getInstance().logoutCurrent(LocalLoginFragment.this.mContext);
		}

	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		// Only non-empty saved text is written back. If both focus flags are set, the password
		// field requests focus last.
		if (!TextUtils.isEmpty(savedAccount)) {
			accountInput.setText(savedAccount);
		}
		if (accountFocused) {
			accountInput.requestFocus();
		}
		if (!TextUtils.isEmpty(savedPassword)) {
			passwordInput.setText(savedPassword);
		}
		if (passwordFocused) {
			passwordInput.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		// Empty fields are stored as empty strings so restore skips them, and focus is recorded
		// for each field.
		if (!TextUtils.isEmpty(accountInput.getText())) {
			savedAccount = accountInput.getText().toString();
		} else {
			savedAccount = "";
		}
		accountFocused = accountInput.isFocused();
		if (!TextUtils.isEmpty(passwordInput.getText())) {
			savedPassword = passwordInput.getText().toString();
		} else {
			savedPassword = "";
		}
		passwordFocused = passwordInput.isFocused();
	}

}
