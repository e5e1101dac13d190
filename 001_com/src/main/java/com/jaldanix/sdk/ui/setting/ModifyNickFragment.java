/*
 * Edits the nickname of the signed-in account. onInitData takes a snapshot of the current account
 * and its nick, and onInitView prefills the field with the cursor at the end. The confirm button
 * returns at once when the trimmed input equals the stored nick, and otherwise sends it through
 * the platform's modifyNick. Only the update-success response code navigates back; any other code
 * leaves the user on the screen.
 */
package com.jaldanix.sdk.ui.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.ViewInjector;

public class ModifyNickFragment extends BaseFragment {
    private Account mAccount;// 用户
    private String mNick;// 用户昵称

    @Binding(value = "id", name = "lib_confirm")
    private Button mConfirmButton;// 确认按钮

    @Binding(value = "id", name = "lib_nick")
    private EditText mNickEditText;// 用户昵称输入框

    @Override
    protected void onInitData() {
        mAccount = mCorePlatform.getCurrentAccount(mContext);
        // With no current account mNick stays null, the field starts empty and confirm does
        // nothing.
        if (null != mAccount) {
            mNick = mAccount.getNick();
        }
    }

    @Override
    protected void onInitTitle(final boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ModifyNickFragment_1"));
    }

    @Override
    protected View onInitView(final View contentView) {
        final View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_modifynick", "layout"), null);
        ViewInjector.injectView(this, view);
        if (!TextUtils.isEmpty(mNick)) {
            mNickEditText.setText(mNick);
            // Puts the cursor after the existing nick, e.g. a 5-character nick sets the selection
            // at index 5.
            mNickEditText.setSelection(mNick.length());
        }
        // 设置确认修改用户昵称点击监听器
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 检查网络并检查用户是否为空
                if (NetworkUtil.getInstance(mContext).isNetworkAvailable() && null != mAccount) {
                    final String nick = mNickEditText.getText().toString().trim();
                    // 判断新昵称是否和旧的相同，如果是则返回
                    if (nick.equals(mAccount.getNick())) {
                        goBack();
                    }
                    // 否则进行网络修改
                    else {
                        mCorePlatform.modifyNick(mContext, nick, new JaldaNixPlatform.OnAccountListener() {
                            @SuppressWarnings("fallthrough")
                            @Override
                            public void onCallBack(final int errorCode) {
                                switch (errorCode) {
                                // The success case runs on into default, whose break only ends the
                                // switch, so the result is the same.
                                case ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS:
                                    goBack();
                                default:
                                    break;
                                }
                            }
                        });
                    }
                }
            }
        });
        return view;
    }

}
