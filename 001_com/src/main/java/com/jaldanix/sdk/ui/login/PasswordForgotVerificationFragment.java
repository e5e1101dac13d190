/*
 * Connects the password-recovery requests to VerificationFragment. Sending a code calls
 * findPassword, verifying calls checkCode, and a passed check moves on to ResetPasswordFragment.
 */
package com.jaldanix.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.ui.VerificationFragment;

public class PasswordForgotVerificationFragment extends VerificationFragment {
	
	@Override
	protected void onInitTitle(boolean showTitle) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_1"));
	}

	@Override
	protected BaseResult requestVerify(String userName, String code ) {
		PassportClient client = PassportClient.getInstance(mContext);
		return client.checkCode(userName, code);
	}

	@Override
	protected void onVerifySuccess(BaseResult response, String userName, String smsCode) {
        // The keys account and captcha match what ResetPasswordFragment reads in onInitData.
        Bundle bundle = new Bundle();
        bundle.putString("account", userName);
        bundle.putString("captcha", smsCode);
        switchFragment(ResetPasswordFragment.class, bundle);
	}
	
	@Override
	protected BaseResult<?> requestSendCode(String userName) {
		PassportClient client = PassportClient.getInstance(mContext);
		BaseResult result = null;
		// An empty user name returns null without a call to the server.
		if (TextUtils.isEmpty(userName)) {
			return result;
		}
		result = client.findPassword(userName);
		return result;
	}
}
