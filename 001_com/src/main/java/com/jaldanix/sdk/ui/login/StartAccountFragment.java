/*
 * Offers a quick start or a login with a JaldaNix account. Quick start sets the temporary-account
 * show flag, then QuickStartTask calls restoreLogin in the background; success calls clearSession,
 * while errors either open LocalLoginFragment or show a toast.
 */
package com.jaldanix.sdk.ui.login;

import android.view.View;

import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.account.AppInfoPrefs;
import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.bean.GuestResult;
import com.jaldanix.sdk.net.ResultCodes;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

/**
 * Start screen offering quick start or JaldaNix account login. SelectAccountFragment returns here
 * once no saved accounts remain.
 */
public class StartAccountFragment extends AccountStartFragment {

	@Binding(name = "lib_quick_start_layout", value = "id")
	private View quickStartLayout;
	@Binding(name = "lib_sg_account_start_layout", value = "id")
	private View sgAccountStartLayout;

	private void setupListeners() {
		bindCloseButton();
		quickStartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
					// Set before the task runs, so the flag stays true even if quick start then
					// fails.
					AppInfoPrefs.getInstance().putBoolPref(mContext, "is_temp_account_show", true);
					new QuickStartTask().execute(0);
				}
			}
		});
		sgAccountStartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens local login through the inherited startLocalLogin for the JaldaNix
				// platform.
				startLocalLogin(Account.PLATFORM_STAR_GAME);
			}
		});
	}

	@Override
	protected void onInitData() {
		this.setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected View onInitView(View fragmentView) {
		setBackgroundTransparent();
		View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_start_account", "layout"), null);
		ViewInjector.inject(this, view, 2);
		setupListeners();
		return view;
	}

	private class QuickStartTask extends BaseResultAsyncTask {

		public QuickStartTask() {
			super(mContext, getResString("StartAccountFragment_1"));
		}

		@Override
		protected BaseResult<?> doInBackground(Object... params) {
			return AccountSessionHelper.getInstance().restoreLogin(mContext);
		}

		@Override
		protected void onSuccess(BaseResult<?> response) {
			clearSession();
		}

		@Override
		protected void onError(BaseResult<?> response) {
			// A login-required error that carries a GuestResult opens LocalLoginFragment with its
			// email; one without it does nothing, and any other error shows a toast.
			if (response.getCode() == ResultCodes.ERROR_CODE_LOGIN_REQUIRED) {
				if (response.getResult() instanceof GuestResult) {
					GuestResult guestResult = (GuestResult) response.getResult();
					ActivityLogin.startWithAccount(mContext, LocalLoginFragment.class, Account.PLATFORM_STAR_GAME, guestResult.getEmail());
				}
			} else {
				ToastUtils.showToast(mContext, getResString("StartAccountFragment_2"));
			}
		}

	}
}
