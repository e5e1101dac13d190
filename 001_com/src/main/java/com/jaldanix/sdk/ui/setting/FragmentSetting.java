/*
 * Settings screen for the signed-in account: shows avatar, email, nickname and phone, and routes
 * taps to logout, avatar picking, nickname and password editing, and phone binding. It registers
 * as an AccountManager data listener in onInitData and unregisters in onDetach, so account changes
 * made on the other setting screens redraw it through onAccountDataUpdate. On start it fetches
 * user info with RefreshUserInfoTask until one fetch has replaced the account, keeping the local
 * token and setting the platform flag. Avatar picking goes through mPhotoSelector, and its
 * activity results come back in onActivityResult.
 */
package com.jaldanix.sdk.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.net.ImageLoader;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.ui.PhotoSelector;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ViewInjector;

//设置 界面
public class FragmentSetting extends BaseFragment implements AccountManager.AccountDataListener {

    @Binding(value = "id", name = "lib_setting_avatar")
    private ImageView mAvatarImageView;// 用户头像

    @Binding(value = "id", name = "lib_nickname")
    private TextView mNicknameTextView;// 用户昵称

    @Binding(value = "id", name = "lib_email")
    private TextView mEmailTextView;// 用户邮箱

    @Binding(value = "id", name = "lib_phone")
    private TextView mPhoneTextView;// 用户手机绑定状态/ 用户手机号码

    @Binding(value = "id", name = "lib_rl_avatar")
    private RelativeLayout mAvatarLayout;// 修改头像界面

    @Binding(value = "id", name = "lib_rl_name")
    private RelativeLayout mNameLayout;// 修改昵称界面

    @Binding(value = "id", name = "lib_rl_modifypwd")
    private RelativeLayout mModifyPwdLayout;// 修改密码界面

    @Binding(value = "id", name = "lib_rl_email")
    private LinearLayout mEmailLayout;// 邮箱界面

    @Binding(value = "id", name = "lib_rl_phone")
    private RelativeLayout mPhoneLayout;// 手机号码绑定界面

    @Binding(value = "id", name = "lib_logout")
    private Button mLogoutCurrentAccount;// 切换账号按钮

    /**
     * Read from the showDialog argument; when true the avatar picker opens after the user-info
     * task's onSuccess.
     */
    private boolean isShowDialog = false;// 是否弹出修改头像对话框

    /**
     * Stays false until a refresh returns an Account, so onStart starts another refresh each time
     * until then.
     */
    private boolean isDataRefreshed = false;// 是否已刷新用户信息
    
    private void setViewActions() {

        // 切换账号监听器
        mLogoutCurrentAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The account is logged out first, then startLoginByMode is called.
                JaldaNixPlatform.getInstance().logoutAccount(mContext);
                AccountSessionHelper.getInstance().startLoginByMode(mContext);
            }
        });

        // 修改头像点击监听器
        mAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mPhotoSelector.show();// 显示选择头像对话框
            }
        });

        // 修改昵称点击监听器
        mNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switchFragment(ModifyNickFragment.class, null);
            }
        });

        // 修改密码点击监听器
        mModifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a current account the password screen is not opened.
                if (null != mCorePlatform.getCurrentAccount(mContext)) {
                    switchFragment(ModifyPasswordFragment.class, null);
                }
            }
        });

        // 绑定手机或改变绑定状态点击监听器
        mPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Account account = mCorePlatform.getCurrentAccount(mContext);
                if (null != account) {
                    // 手机号码为空,则进入绑定手机号码界面
                    if (StringUtils.isEmptyText(account.getPhone())) {
                        switchFragment(BindPhoneFragment.class, null);
                    }
                    // 手机号码不为空,则进入修改已绑定手机号码界面
                    else {
                        final Bundle bundle = new Bundle();
                        bundle.putString("account", account.getPhone());
                        switchFragment(CancelBindFragment.class, bundle);
                    }
                }
            }
        });
    }

    private void setViewData(final Account account) {
        // A null account leaves all views untouched.
        if (null != account) {

            // 设置头像
            if (!StringUtils.isEmptyText(account.getAvatar())) {
                ImageLoader.getInstance(mContext).loadHeadImage(mAvatarImageView, account.getAvatar());
            }

            // 设置邮箱
            if (!StringUtils.isEmptyText(account.getEmail())) {
                mEmailTextView.setText(account.getEmail());
            }

            // 设置 昵称
            if (!StringUtils.isEmptyText(account.getNick())) {
                mNicknameTextView.setText(account.getNick());
            }

            // 设置手机号码或绑定状态
            if (!StringUtils.isEmptyText(account.getPhone())) {
                mPhoneTextView.setText(account.getPhone());
            } else {
                mPhoneTextView.setText(getResString("lib_not_bind"));
            }
        }
    }

    /**
     * 上传头像
     * 
     * @param data
     *            数据
     */
    private void uploadAvatar(final Intent data) {
        // The chosen image path comes in the save-path extra and is uploaded with a null callback.
        final String filePath = data.getStringExtra("save-path");
        Logger.debug("filePath:" + filePath);
        mCorePlatform.uploadAvatar(mContext, filePath, null);
    }

    @Override
    public void onAccountDataUpdate(final Account account) {
        setViewData(account);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The picker dialog is hidden for every result, cancelled ones included, before anything
        // else.
        mPhotoSelector.hideDialog();
        if (resultCode == Activity.RESULT_OK) {
            // Request code 10 has its save-path extra uploaded; any other code goes to
            // PhotoSelector.onPickResult.
            if (requestCode == 10) {
                uploadAvatar(data);
            } else {
                mPhotoSelector.onPickResult(requestCode, data);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with addDataListener in onInitData, so a detached fragment gets no more account
        // updates.
        AccountManager.getInstance().removeDataListener(this);
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);// 是否只加载横屏布局
        AccountManager.getInstance().addDataListener(this);
        if (null != getArguments()) {
            isShowDialog = getArguments().getBoolean("showDialog", false);
        }
        // mPhotoSelector is created here; the avatar click, onActivityResult and the refresh task
        // all use it.
        mPhotoSelector = new PhotoSelector(mContext);
    }

    @Override
    protected void onInitTitle(final boolean showTitle) {
        super.onInitTitle(true);
        // 设置title
        mTitleLayout.setTitle(getResString("SettingFragment_1"));
    }

    @Override
    protected View onInitView(final View contentView) {
        final View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_setting", "layout"), null);
        ViewInjector.injectView(this, view);
        setViewActions();
        setViewData(mCorePlatform.getCurrentAccount(mContext));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, so changes made while another screen was showing appear even
        // without a listener call.
        setViewData(mCorePlatform.getCurrentAccount(mContext));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isDataRefreshed) {
            new RefreshUserInfoTask().execute(0);
        }
    }

    /**
     * 获取用户信息
     */
    private class RefreshUserInfoTask extends BaseResultAsyncTask {
        public RefreshUserInfoTask() {
            super(mContext, getResString("lib_refresh_user_info"), true);
        }

        @Override
        protected void onSuccess(final BaseResult baseResult) {

            // Only an Account result replaces the current account. The avatar dialog below still
            // opens when requested, whatever the result.
            // With nobody signed in any more, there is no token to keep and nothing is replaced.
            final Account currentAccount = mCorePlatform.getCurrentAccount(mContext);
            // A null or non-Account result, or no signed-in account, skips the swap, leaves
            // isDataRefreshed false so the next onStart tries again, and still reaches the dialog
            // step.
            if (null != baseResult.getResult() && baseResult.getResult() instanceof Account
                    && null != currentAccount) {
                final Account account = (Account) baseResult.getResult();
                // 拿到 Token
                account.setToken(currentAccount.getToken());
                // 拿到 账号类型
                account.setPlatform(ResourceUtils.toShortFlag(account.isGuest()));
                AccountManager.getInstance().setCurrentAccount(mContext, account);
                // This fragment is itself a registered listener, so the notification also redraws
                // it through onAccountDataUpdate.
                AccountManager.getInstance().notifyAccountUpdated(account);
                isDataRefreshed = true;
            }
            // 弹出对话框
            if (isShowDialog) {
                mPhotoSelector.show();
            }
        };

        protected BaseResult requestUserInfo(final Object... params) {
            final PassportClient passportClient = PassportClient.getInstance(mContext);
            BaseResult baseResult = new BaseResult();
            // 判断 Token
            final Account currentAccount = mCorePlatform.getCurrentAccount(mContext);
            // With no account or an empty token nothing is requested and a new empty BaseResult is
            // returned.
            if (null != currentAccount && !StringUtils.isEmptyText(currentAccount.getToken())) {
                baseResult = passportClient.getCurrentUser(currentAccount.getToken());
            }
            return baseResult;
        };

        @Override
        protected Object doInBackground(Object[] params) {
            // Returns requestUserInfo's BaseResult as the task result.
            return requestUserInfo(params);
        }
    }

}
