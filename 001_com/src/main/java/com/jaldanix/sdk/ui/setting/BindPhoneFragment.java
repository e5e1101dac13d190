/*
 * First step of binding a phone: the user types a number, it is checked locally, a bind SMS is
 * requested for it, and on success BindAuthFragment opens with that number as its account
 * argument. The field is prefilled with the device number unless the screen was opened from the
 * change-binding flow. mPhone and mPhoneFocused carry the input and focus across a configuration
 * change, filled in saveDataBeforeConfigurationChanged and read back in
 * restoreDataFromLastConfiguration. The request runs in SendPhoneCodeTask and uses the current
 * account's token.
 */
package com.jaldanix.sdk.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.DeviceInfo;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class BindPhoneFragment extends BaseFragment {

    @Binding(value = "id", name = "lib_bind_account")
    private EditText mPhoneEditText;// 绑定手机号码

    @Binding(value = "id", name = "lib_confirm")
    private Button mConfirmButton;// 绑定手机号码确定按钮

    private String mPhone;// 需绑定的手机号码

    private boolean mPhoneFocused;// 记录手机号码的焦点，防止Fragment跳转后返回界面时没有焦点

    /**
     * Set from the fromCancelBind argument; true when CancelBindAuthFragment opened this screen,
     * which turns off the device-number prefill.
     */
    private boolean mFromCancelBind; // 记录从修改绑定中的绑定还是从设置跳转

    /**
     * 绑定手机检查
     * 
     * @param phone
     *            手机号
     * @return 手机号是否有效
     */
    private boolean checkPhone(final String phone) {
        // An empty input and a non-phone string each show their own toast and return false, so at
        // most one message appears per click.
        boolean result = false;
        if (StringUtils.isEmptyText(phone)) {
            ToastUtils.showToast(mContext, getResString("BindPhoneFragment_1"));
        } else if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(mContext, getResString("BindPhoneFragment_2"));
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onInitData() {
        // With no arguments, as when FragmentSetting opens this screen, mFromCancelBind stays
        // false.
        if (null != getArguments()) {
            mFromCancelBind = getArguments().getBoolean("fromCancelBind");
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
    }

    @Override
    protected View onInitView(View contentView) {
        final View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind", "layout"), null);
        ViewInjector.injectView(this, view);
        mPhoneEditText.setHint(getResString("lib_input_phone"));
        // Only a fresh bind prefills the device number; replacing an existing binding does not
        // offer it.
        if (!mFromCancelBind) {
            mPhoneEditText.setText(DeviceInfo.getPhoneNumber(mContext));// 设置绑定手机号码提示
        }
        // 确认点击监听器，发送绑定手机检查请求
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // mPhone holds the trimmed number here; saveDataBeforeConfigurationChanged later
                // replaces it with the raw field text.
                mPhone = mPhoneEditText.getText().toString().trim();
                if (checkPhone(mPhone)) {
                    // 检查网络
                    if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                        new SendPhoneCodeTask(mContext, mPhone).execute(0);
                    }
                }
            }
        });
        return view;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(mPhone)) {
            mPhoneEditText.setText(mPhone);
        }
        if (mPhoneFocused) {
            mPhoneEditText.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // An empty field stores "" rather than null, and restore then skips setText because the
        // value is empty.
        if (!TextUtils.isEmpty(mPhoneEditText.getText().toString())) {
            mPhone = mPhoneEditText.getText().toString();
        } else {
            mPhone = "";
        }
        mPhoneFocused = mPhoneEditText.isFocused();
    }

    // 发送绑定手机请求
    class SendPhoneCodeTask extends BaseResultAsyncTask {

        private String phone;

        public SendPhoneCodeTask(final Context context, final String phone) {
            // The phone is kept on the task so the same value is used for the SMS request and for
            // the next screen.
            super(context, getResString("BindPhoneFragment_3"));
            this.phone = phone;
        }

        @Override
        protected void onSuccess(final BaseResult<?> baseResult) {
            final Bundle bundle = new Bundle();
            bundle.putString("account", phone);
            // The exact number the SMS was sent to becomes BindAuthFragment's account, so
            // verification binds that same number.
            switchFragment(BindAuthFragment.class, bundle);
        };

        protected BaseResult<?> requestInBackground(final Object... params) {
            final PassportClient passportClient = PassportClient.getInstance(mContext);
            return passportClient.sendBindSms(phone, mCorePlatform.getCurrentAccount(mContext).getToken());
        };

        @Override
        protected Object doInBackground(Object[] params) {
            // Returns requestInBackground's BaseResult as the task result.
            return requestInBackground(params);
        }
    }
}
