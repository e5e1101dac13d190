/*
 * Shows the account's current binding in one of two states chosen by the bindEmailOrPhoneState
 * argument. In the normal state the button offers to change the binding and runs CancelBindTask,
 * which sends a check SMS for a phone account and then opens CancelBindAuthFragment. In the
 * success state, reached from BindAuthFragment, a reminder is shown and the button returns to
 * FragmentSetting. refreshViews builds every label, button action and orientation-specific image
 * from mBindAccount, mBindSuccess and mAccount, which onInitData reads once; going back also lands
 * on FragmentSetting.
 */
package com.jaldanix.sdk.ui.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ViewInjector;

//修改绑定界面
public class CancelBindFragment extends BaseFragment {
    /**
     * The account string from the arguments; whether it is an email or a phone picks the labels,
     * the images and whether an SMS is sent.
     */
    private String mBindAccount;// 绑定账号
    private Account mAccount;// 用户
    /**
     * True only after a successful bind; false when opened from FragmentSetting, which passes no
     * such flag.
     */
    private boolean mBindSuccess;// 绑定状态

    @Binding(value = "id", name = "bind_remind_info")
    private TextView mRemindInfoTextView;// 修改成功后提示

    @Binding(value = "id", name = "lib_nickname")
    private TextView mNicknameTextView;// 用户昵称

    @Binding(value = "id", name = "lib_bind_tips")
    private TextView mBindTipsTextView;// 绑定提示

    @Binding(value = "id", name = "lib_bind_account")
    private TextView mBindAccountTextView;// 绑定账号

    @Binding(value = "id", name = "bind_remind_info_layout")
    private View mRemindInfoLayout;

    @Binding(value = "id", name = "lib_change_bind")
    private Button mChangeBindButton;// 修改绑定按钮

    @Binding(value = "id", name = "lib_cancle_bind_imageview")
    private ImageView mCancelBindImageView;

    // 更新界面
    private void refreshViews() {
        // 修改成功后界面
        if (mBindSuccess) {
            mRemindInfoLayout.setVisibility(View.VISIBLE);
            mChangeBindButton.setBackgroundResource(getResDrawableId("lib_button_red_background"));
            mChangeBindButton.setText(getResString("lib_confirm"));
            mChangeBindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The confirm button and goBack both call switchFragment with the same
                    // arguments, so they lead to the same place.
                    switchFragment(FragmentSetting.class, null, true);
                }
            });
        } else {
            // 设置邮箱提示
            if (StringUtils.isEmail(mBindAccount)) {
                mChangeBindButton.setText(getResString("lib_change_email"));
            }
            // 设置手机提示
            else {
                mChangeBindButton.setText(getResString("lib_change_phone"));
            }
            mRemindInfoLayout.setVisibility(View.GONE);
            mChangeBindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                        // Without a network the button does nothing.
                        new CancelBindTask(mContext).startTask();
                    }
                }
            });
        }
        // 设置昵称
        if (null != mAccount) {
            // The label resource is joined with a coloured %s and formatted with the nickname,
            // then Html.fromHtml renders the font colour.
            mNicknameTextView.setText(Html.fromHtml(String.format(getResString("lib_bind_account") + "<font color = '#d45c51'>%s</font>", mAccount.getNick())));
        }
        // 设置邮箱或手机提示
        if (StringUtils.isEmail(mBindAccount)) {
            mBindAccountTextView.setText(mBindAccount);
            // Images vary by orientation and by mBindSuccess, e.g. portrait and not yet bound
            // selects lib_mail_change_bind_port.
            final boolean isLand = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLand) {
                if (mBindSuccess) {
                    mCancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_success_bind_land"));
                } else {
                    mCancelBindImageView.setBackgroundResource(getResDrawableId("lib_mail_change_bind_land"));
                }
            } else {
                if (mBindSuccess) {
                    mCancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_success_bind_port"));
                } else {
                    mCancelBindImageView.setBackgroundResource(getResDrawableId("lib_mail_change_bind_port"));
                }
            }
            mBindTipsTextView.setText(getResString("lib_bind_email_tips"));
        } else {
            // The phone branch follows the same orientation and state choice with phone drawables,
            // then sets the number and the phone tips text.
            final boolean isLand = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLand) {
                if (mBindSuccess) {
                    mCancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_success_bind_land"));
                } else {
                    mCancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_change_bind_land"));
                }
            } else {
                if (mBindSuccess) {
                    mCancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_success_bind_port"));
                } else {
                    mCancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_change_bind_port"));
                }
            }
            mBindAccountTextView.setText(mBindAccount);
            mBindTipsTextView.setText(getResString("lib_bind_phone_tips"));
        }
    }

    @Override
    protected void goBack() {
        switchFragment(FragmentSetting.class, null, true);
    }

    @Override
    protected void onInitData() {
        // Separate landscape and portrait layouts are requested, matching the _land and _port
        // drawables chosen in refreshViews.
        setIsSameLayoutBetweenLandAndPort(false);
        // The account is read once here; refreshViews and CancelBindTask both use this snapshot,
        // including its token.
        mAccount = mCorePlatform.getCurrentAccount(mContext);
        if (null != getArguments()) {
            mBindAccount = getArguments().getString("account");
            mBindSuccess = getArguments().getBoolean("bindEmailOrPhoneState");
        }
    }

    @Override
    protected void onInitTitle(final boolean showTitle) {
        super.onInitTitle(true);
        if (StringUtils.isEmail(mBindAccount)) {
            mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
        } else {
            mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
        }
    }

    @Override
    protected View onInitView(final View contentView) {
        final View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_cancel_bind", "layout"), null);
        ViewInjector.injectView(this, view);
        refreshViews();
        return view;
    }

    // 发送修改绑定请求
    class CancelBindTask extends BaseResultAsyncTask {

        public CancelBindTask(final Context context) {
            super(context, getResString("BindEmailFragment_3"));
        }

        @Override
        protected void onSuccess(final BaseResult<?> baseResult) {
            final Bundle bundle = new Bundle();
            bundle.putString("account", mBindAccount);
            // mBindAccount is passed on so CancelBindAuthFragment can pick its title and gate its
            // requests on the phone format.
            switchFragment(CancelBindAuthFragment.class, bundle);
        };

        protected BaseResult<?> requestInBackground(final Object... params) {
            final PassportClient passportClient = PassportClient.getInstance(mContext);
            BaseResult<?> baseResult = new BaseResult<Object>();// 网络返回对象
            // 手机号码才发送验证短信
            if (StringUtils.isPhoneNumber(mBindAccount)) {
                baseResult = passportClient.sendCheckMobileSms(mAccount.getToken());
            }
            return baseResult;
        };

        @Override
        protected Object doInBackground(Object[] params) {
            // Returns requestInBackground's BaseResult as the task result.
            return requestInBackground(params);
        }
    }

}
