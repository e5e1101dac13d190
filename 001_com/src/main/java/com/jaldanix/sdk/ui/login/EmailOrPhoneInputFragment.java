/*
 * Collects an account and, in two of its modes, a password, checks them and starts one of three
 * background tasks chosen by fragmentType. onInitData reads the mode from the arguments,
 * onInitTitle and setupViews adapt the shared layout to it, and the confirm listener checks the
 * input and starts RegisterTask, CheckAccountTask or UpdateTempAccountTask. Each task makes its
 * network calls in doInBackground, may cache the resulting Account through AccountManager, and on
 * success either ends the session or moves to another fragment. The typed account text and its
 * focus are kept in fields across a configuration change.
 */
package com.jaldanix.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.AccessToken;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.net.ResultCodes;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.ui.account.PersonHomeFragment;
import com.jaldanix.sdk.util.DeviceInfo;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

/**
 * One layout serves three modes chosen by "extra_fragment_type": TYPE_EMAIL logs in or registers
 * by email, TYPE_PHONE looks up an account for a forgotten password, and
 * ActivityRegister.TYPE_BIND_ACCOUNT upgrades the current guest account.
 */
public class EmailOrPhoneInputFragment extends BaseFragment {

	/**
	 * Mode values read from "extra_fragment_type"; TYPE_EMAIL is 0, so missing arguments fall back
	 * to email mode.
	 */
	private static final int TYPE_EMAIL = 0;// 类型：邮箱
	private static final int TYPE_PHONE = 1;// 类型：手机号
	@Binding(name = "lib_account", value = "id")
	private EditText accountEditText;
	@Binding(name = "lib_password", value = "id")
	private EditText passwordEditText;
	@Binding(name = "lib_temp_update_tip", value = "id")
	private TextView tipTextView;
	@Binding(name = "lib_confirm", value = "id")
	private Button confirmButton;

	/**
	 * Set only in onInitData; any value other than the three handled modes leaves the layout as
	 * inflated and makes the confirm button do nothing.
	 */
	private int fragmentType;// 类型：由外部设定
	/**
	 * Read only in bind mode: 1 prefills the device phone number, 2 only sets a hint, and any
	 * other value, including the default 0, sets neither hint nor title.
	 */
	private int updateTempAccountType;
	/**
	 * Written by saveDataBeforeConfigurationChanged and read back by
	 * restoreDataFromLastConfiguration.
	 */
	private boolean accountHadFocus;
	private String savedAccountText;

	/**
	 * Returns true only for a non-empty string that StringUtils.isEmail accepts; each failing case
	 * shows its own toast, so callers just stop.
	 */
	private boolean checkEmail(String accountText) {
		if (TextUtils.isEmpty(accountText)) {
			ToastUtils.showToast(mContext, getResString("SendEmailOrPhoneFragment_7"));
			return false;
		} else if (StringUtils.isEmail(accountText)) {
			return true;
		} else {
			ToastUtils.showToast(mContext, getResString("SendEmailOrPhoneFragment_8"));
			return false;
		}
	}

	/**
	 * The caller has already trimmed the password, so a value of only spaces counts as empty here.
	 */
	private boolean checkPasswordNotEmpty(String password) {
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(mContext, getResString("SendEmailOrPhoneFragment_13"));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Must run after ViewInjector.inject, since every bound view is null before it.
	 */
	private void setupViews() {
		switch (fragmentType) {
		case TYPE_EMAIL:
			accountEditText.setHint(getResString("lib_input_email_or_phone"));
			tipTextView.setVisibility(View.GONE);
			break;
		case TYPE_PHONE:
			accountEditText.setHint(getResString("SendEmailOrPhoneFragment_forget_pwd_hint"));
			confirmButton.setText(getResString("lib_confirm_next"));
			// Phone mode never reads the password, so its field is hidden.
			passwordEditText.setVisibility(View.GONE);
			tipTextView.setVisibility(View.GONE);
			break;
		case ActivityRegister.TYPE_BIND_ACCOUNT:
			tipTextView.setVisibility(View.VISIBLE);
			switch (updateTempAccountType) {
			case 1:
				// Prefilled from DeviceInfo.getPhoneNumber; the user can still edit it before
				// confirming.
				accountEditText.setText(DeviceInfo.getPhoneNumber(mContext));
				accountEditText.setHint(getResString("SendEmailOrPhoneFragment_6"));
				break;
			case 2:
				accountEditText.setHint(getResString("SendEmailOrPhoneFragment_5"));
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountEditText.getText().toString().trim();
				String password = passwordEditText.getText().toString().trim();
				// With no network the click does nothing further in this code.
				if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
					switch (fragmentType) {
					case TYPE_EMAIL:
						// Short-circuit order: a bad email shows only the email toast, and the
						// password is checked only after the email passes.
						if (checkEmail(account) && checkPasswordNotEmpty(password)) {
							new RegisterTask(account, password).execute(0);
						}
						break;
					case TYPE_PHONE:
						if (TextUtils.isEmpty(account)) {
							ToastUtils.showToast(mContext, getResString("SendEmailOrPhoneFragment_14"));
							break;
						}
						// Either form is accepted here; "abc" fails both checks and gets the
						// format toast.
						if (!StringUtils.isEmail(account) && !StringUtils.isPhoneNumber(account)) {
							ToastUtils.showToast(getActivity(), getResString("lib_toast_format_error"));
							break;
						}
						new CheckAccountTask(account).execute(0);
						break;
					case ActivityRegister.TYPE_BIND_ACCOUNT:
						if (checkEmail(account) && checkPasswordNotEmpty(password)) {
							new UpdateTempAccountTask(account, password).execute(0);
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	protected void onInitData() {
		// Without arguments both fields stay 0, which means email mode with no bind sub-type.
		if (getArguments() != null) {
			fragmentType = getArguments().getInt("extra_fragment_type");
			updateTempAccountType = getArguments().getInt("update_temp_account_type");
		}
	}

	@Override
	protected void onInitTitle(boolean isShowTitle) {
		// Passes true whatever isShowTitle is, so this fragment always shows its title bar.
		super.onInitTitle(true);
		switch (fragmentType) {
		case TYPE_EMAIL:
			mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_1"));
			break;
		case TYPE_PHONE:
			mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_2"));
			break;
		case ActivityRegister.TYPE_BIND_ACCOUNT:
			switch (updateTempAccountType) {
			case 1:
				mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_4"));
				break;
			case 2:
				mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_3"));
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected View onInitView(View fragmentView) {
		View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_register_reset", "layout"), null);
		ViewInjector.inject(this, view);
		setupViews();
		return view;
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		// An empty field is saved as "", which this check skips, so setText runs only when there
		// is text to bring back.
		if (!TextUtils.isEmpty(savedAccountText)) {
			accountEditText.setText(savedAccountText);
		}

		if (accountHadFocus) {
			accountEditText.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		if (!TextUtils.isEmpty(accountEditText.getText().toString())) {
			savedAccountText = accountEditText.getText().toString();
		} else {
			savedAccountText = "";
		}
		// Focus is read at save time so the restore step can put it back on the account field.
		accountHadFocus = accountEditText.isFocused();
	}

	// 更新游客账号
	private class UpdateTempAccountTask extends BaseResultAsyncTask {

		private String account;
		private String password;

		public UpdateTempAccountTask(String account, String password) {
			super(mContext, getResString("SendEmailOrPhoneFragment_9"));
			this.account = account;
			this.password = password;
		}

		@Override
		protected BaseResult<?> doInBackground(Object... params) {
			// Returned unchanged when there is no current account or it has no token, so
			// guestToUser is never called then.
			BaseResult<?> response = new BaseResult();
			Account acc = CorePlatform.getInstance().getCurrentAccount(mContext);
			if (acc != null && !TextUtils.isEmpty(acc.getToken())) {
				PassportClient client = PassportClient.getInstance(mContext);
				// The guest is identified by its token and given the entered email and password.
				response = client.guestToUser(account, password, acc.getToken());
				if (response.getCode() == ResultCodes.SUCCESS_CODE) { // 成功
					// The guest's token is reused to fetch the upgraded profile and then set on
					// it, because that Account replaces the current one.
					BaseResult<Account> userInfo = client.getCurrentUser(acc.getToken());
					if (userInfo.getCode() == ResultCodes.SUCCESS_CODE && userInfo.getResult() != null) {
						if (userInfo.getResult() instanceof Account) {
							Account user = userInfo.getResult();
							user.setToken(acc.getToken());
							user.setPlatform(ResourceUtils.toShortFlag(user.isGuest()));
							AccountManager.getInstance().setCurrentAccount(mContext, user);
							// The profile result replaces the guestToUser result, so the profile
							// call's outcome, success or error, is what the task returns.
							response = userInfo;
						}
					} else {
						response = userInfo;
					}
				}
			}
			return response;
		}

		/**
		 * Runs after the upgrade and profile fetch; it goes back to PersonHomeFragment.
		 */
		@Override
		protected void onSuccess(BaseResult<?> response) {
			// 回退到用户信息描述界面
			switchFragment(PersonHomeFragment.class, null);
		}
	}

	// 账号是否已经注册
	private class CheckAccountTask extends BaseResultAsyncTask {

		private String account;

		public CheckAccountTask(String account) {
			super(mContext, getResString("SendEmailOrPhoneFragment_10"));
			this.account = account;
		}

		@Override
		protected BaseResult<?> doInBackground(Object... args) {
			PassportClient client = PassportClient.getInstance(mContext);
			// The task's outcome is taken from the result of findPassword alone.
			return client.findPassword(account);
		}

		@Override
		protected void onSuccess(BaseResult<?> response) {
			Bundle data = new Bundle();
			// The checked account is passed on under the key "account" for the verification step.
			data.putString("account", account);
			switchFragment(PasswordForgotVerificationFragment.class, data);
		}

		@Override
		protected void onError(BaseResult<?> response) {
			super.onError(response);
		}
	}

	/**
	 * 查找账号，注册或者登录
	 * 
	 */
	private class RegisterTask extends BaseResultAsyncTask {

		private String account;
		private String password;

		public RegisterTask(String account, String password) {
			super(mContext, getResString("SendEmailOrPhoneFragment_9"));
			this.account = account;
			this.password = password;
		}

		@Override
		protected BaseResult<?> doInBackground(Object... args) {
			// register is called in every case, but the user is cached only when the account is an
			// email, the call succeeded and a non-empty token came back.
			PassportClient client = PassportClient.getInstance(mContext);
			BaseResult<AccessToken> response = client.register(account, password);
			if (StringUtils.isEmail(account) && response.getCode() == ResultCodes.SUCCESS_CODE) {
				if (response.getResult() != null) {
					String token = response.getResult().getToken();
					if (!StringUtils.isEmptyText(token)) {
						BaseResult<?> userInfo = client.getCurrentUser(token);
						if (userInfo.getCode() == ResultCodes.SUCCESS_CODE) {
							if (userInfo.getResult() != null) {
								if (userInfo.getResult() instanceof Account) {
									Account user = (Account) userInfo.getResult();
									// The token from register is set on the fetched profile before
									// it becomes the current account.
									user.setToken(token);
									user.setPlatform(ResourceUtils.toShortFlag(user.isGuest()));
									AccountManager.getInstance().setCurrentAccount(mContext, user);
								}
							}
						}
					}
				}
			}
			// The register response is returned, not the profile, so success is judged by register
			// alone.
			return response;
		}

		@Override
		protected void onSuccess(BaseResult<?> response) {
			
			// On success this ends the current session through logoutCurrent; it does not switch
			// fragments.
			AccountSessionHelper.getInstance().logoutCurrent(mContext);

		}
	}
}
