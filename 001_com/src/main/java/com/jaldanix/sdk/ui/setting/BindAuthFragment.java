/*
 * Second step of binding a phone to the signed-in account: the user enters the SMS code for the
 * number passed in the arguments. The file supplies VerificationFragment with a send-code request
 * and a verify request, both carrying the current account's token, plus onVerifySuccess to apply a
 * verified binding. Applying it writes the new phone into the in-memory account, the account
 * database and the AccountManager listeners, then opens CancelBindFragment in its bound-success
 * state.
 */
package com.jaldanix.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;

import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.VerificationFragment;
import com.jaldanix.sdk.util.StringUtils;

public class BindAuthFragment extends VerificationFragment {

    @Override
    protected BaseResult<?> requestVerify(final String account, final String code) {
        final PassportClient passportClient = PassportClient.getInstance(mContext);
        // An empty BaseResult is the fallback, so an empty account or one that is not a phone
        // number gets no request from this method.
        BaseResult<?> baseResult = new BaseResult<Object>();
        if (!TextUtils.isEmpty(account)) {
            if (StringUtils.isPhoneNumber(account)) {
                // bindMobile sends number, code and the current account's token, and its result is
                // returned as is.
                baseResult = passportClient.bindMobile(account, code, mCorePlatform.getCurrentAccount(mContext).getToken());
            }
        }
        return baseResult;
    }

    @Override
    protected void onVerifySuccess(final BaseResult<?> baseResult, final String account, final String code) {
        // 更新当前账号并进入绑定结果界面
        final Account currentAccount = mCorePlatform.getCurrentAccount(mContext);
        // Without a current account nothing is saved and the screen does not change.
        if (currentAccount != null) {
            // 绑定手机
            if (StringUtils.isPhoneNumber(account)) {
                currentAccount.setPhone(account);
                // The edited account is handed back to the platform first, then only the phone
                // column is persisted through updatePhone.
                mCorePlatform.setCurrentAccount(currentAccount);
                AccountDBManager.getInstance(mContext).updatePhone(currentAccount);// 保存在数据库
            }
            // 更新界面
            AccountManager.getInstance().setCurrentAccount(mContext, currentAccount);
            // Registered data listeners, FragmentSetting among them, are told about the new phone
            // so their views redraw.
            AccountManager.getInstance().notifyAccountUpdated(currentAccount);
            final Bundle bundle = new Bundle();
            bundle.putString("account", account);
            // A true bindEmailOrPhoneState makes CancelBindFragment draw its success layout, whose
            // confirm button returns to FragmentSetting.
            bundle.putBoolean("bindEmailOrPhoneState", true);
            switchFragment(CancelBindFragment.class, bundle);
        }
    }

    @Override
    protected BaseResult<?> requestSendCode(final String account) {
        final PassportClient passportClient = PassportClient.getInstance(mContext);
        BaseResult<?> baseResult = new BaseResult<Object>();
        if (!TextUtils.isEmpty(account)) {
            if (StringUtils.isPhoneNumber(account)) {
                baseResult = passportClient.sendBindSms(account, mCorePlatform.getCurrentAccount(mContext).getToken());
            }
        }
        return baseResult;
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        // The title follows the inherited account field: an email address picks
        // BindAuthFragment_1, anything else BindAuthFragment_2.
        if (StringUtils.isEmail(account)) {
            mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
        } else {
            mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
        }
    }
}
