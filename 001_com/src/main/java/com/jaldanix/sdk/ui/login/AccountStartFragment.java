/*
 * Shared base for the account start screens. It gives them a close button that finishes the host
 * activity, a way to open local login for one platform, and a session logout.
 */
package com.jaldanix.sdk.ui.login;

import android.view.View;
import android.widget.ImageView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.ui.BaseFragment;

public abstract class AccountStartFragment extends BaseFragment {
	
    protected static final int TYPE_DEFAULT = 2;

	@Binding(name = "login_start_close", value = "id")
	protected ImageView closeButton;

	/**
	 * Only Account.PLATFORM_STAR_GAME opens LocalLoginFragment; any other value does nothing.
	 */
	protected void startLocalLogin(short platform) {
		if (platform == Account.PLATFORM_STAR_GAME) {
			ActivityLogin.startWithPlatform(mContext, LocalLoginFragment.class, platform);
		}
	}

	protected void bindCloseButton() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	protected void clearSession() {
		AccountSessionHelper.getInstance().logoutCurrent(mContext);
	}

	/**
	 * The host activity must be ActivityStartAccount, or this cast fails.
	 */
	@Override
	public void onBackPressed() {
		((ActivityStartAccount) mActivity).finishSelf();
	}

}
