/*
 * Verifies the currently bound phone before it may be replaced. requestSendCode asks for an SMS
 * using only the account token, and requestVerify checks the entered code against that token. A
 * verified code opens BindPhoneFragment marked fromCancelBind, where the user enters the new
 * number. Pressing back asks for confirmation before leaving.
 */
package com.jaldanix.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.VerificationFragment;
import com.jaldanix.sdk.util.StringUtils;

public class CancelBindAuthFragment extends VerificationFragment {
    @Override
    protected BaseResult<?> requestVerify(final String account, final String code) {
        final PassportClient passportClient = PassportClient.getInstance(mContext);
        BaseResult<?> baseResult = new BaseResult<Object>();
        if (!TextUtils.isEmpty(account)) {
            if (StringUtils.isPhoneNumber(account)) {
                // The account string is not sent; it only has to be a non-empty phone number for
                // the check to run.
                baseResult = passportClient.checkUserMobileCode(code, mCorePlatform.getCurrentAccount(mContext).getToken());
            }
        }
        return baseResult;
    }

    @Override
    protected void onVerifySuccess(final BaseResult<?> baseResult, final String account, final String code) {
        // 进入绑定手机号码界面
        if (StringUtils.isPhoneNumber(account)) {
            final Bundle bundle = new Bundle();
            bundle.putBoolean("fromCancelBind", true);
            switchFragment(BindPhoneFragment.class, bundle);
        }
    }

    @Override
    protected BaseResult<?> requestSendCode(final String account) {
        final PassportClient passportClient = PassportClient.getInstance(mContext);
        BaseResult<?> baseResult = new BaseResult<Object>();
        if (!TextUtils.isEmpty(account)) {
            if (StringUtils.isPhoneNumber(account)) {
                // As in CancelBindFragment, the request is keyed by the token alone, not by the
                // account argument.
                baseResult = passportClient.sendCheckMobileSms(mCorePlatform.getCurrentAccount(mContext).getToken());
            }
        }
        return baseResult;
    }

    @Override
    public void onBackPressed() {
        // 确认后退出界面
        showConfirmDialog(getResString("lib_ensure_to_quit"), getResString("lib_alert_dialog_positive_text"), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goBack();
            }
        }, getResString("lib_alert_dialog_negative_text"), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        // An email account picks CancelBindAuthFragment_1 as the title, anything else
        // CancelBindAuthFragment_2.
        if (StringUtils.isEmail(account)) {
            mTitleLayout.setTitle(getResString("CancelBindAuthFragment_1"));
        } else {
            mTitleLayout.setTitle(getResString("CancelBindAuthFragment_2"));
        }
    }
}
