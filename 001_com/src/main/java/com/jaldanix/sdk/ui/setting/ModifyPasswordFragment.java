/*
 * Runs the change-password screen: validates three trimmed password fields, then sends the old and
 * new password with the current account's token to the passport client on a background task. When
 * the reply carries an AccessToken, the new token replaces the account's token, the account is
 * stored as the current one, and the screen switches to the settings fragment. Across a
 * configuration change, field text and focus are copied into plain fields before the change and
 * written back after. onInitData must have loaded the account before a click can start the task.
 */
package com.jaldanix.sdk.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.AccessToken;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class ModifyPasswordFragment
  extends BaseFragment
{
  /**
   * Loaded in onInitData and may be null; while it is null, tapping confirm starts no request.
   */
  private Account account;
  @Binding(name="lib_confirm", value="id")
  private Button confirmButton;
  @Binding(name="lib_newpwd", value="id")
  private EditText newPasswordEdit;
  @Binding(name="lib_checknewpwd", value="id")
  private EditText confirmPasswordEdit;
  /**
   * Filled by saveDataBeforeConfigurationChanged and read back by
   * restoreDataFromLastConfiguration, together with the focus flags.
   */
  private String savedNewPassword;
  private String savedConfirmPassword;
  private boolean newPasswordFocused;
  private boolean confirmPasswordFocused;
  @Binding(name="lib_oldpwd", value="id")
  private EditText oldPasswordEdit;
  private String savedOldPassword;
  private boolean oldPasswordFocused;
  
  /**
   * Checks run in order and only the first failure shows a toast. The result is true only when
   * every check passes. For example, old "abc" and new "abc123" pass the empty check but fail the
   * length check.
   */
  private boolean validateInput(String oldPwd, String newPwd, String checkNewPwd)
  {
    boolean result = false;
    if ((StringUtils.isEmptyText(oldPwd)) || (StringUtils.isEmptyText(newPwd)) || 
      (StringUtils.isEmptyText(checkNewPwd)))
    {
      ToastUtils.showToast(this.mContext, getResString("ModifyPasswordFragment_3"));
    }
    else if ((oldPwd.length() < 6) || (oldPwd.length() > 20) || 
      (newPwd.length() < 6) || (newPwd.length() > 20))
    {
      ToastUtils.showToast(this.mContext, getResString("ModifyPasswordFragment_4"));
    }
    else if (!newPwd.equals(checkNewPwd))
    {
      ToastUtils.showToast(this.mContext, getResString("ModifyPasswordFragment_5"));
    }
    else
    {
      result = true;
    }
    return result;
  }
  
  @Override
  protected void onInitData()
  {
    this.account = this.mCorePlatform.getCurrentAccount(this.mContext);
  }
  
  @Override
  protected void onInitTitle(boolean isShowTitle)
  {
    // Always passes true, so the title bar shows whatever isShowTitle says.
    super.onInitTitle(true);
    this.mTitleLayout.setTitle(getResString("ModifyPasswordFragment_2"));
  }
  
  @Override
  protected View onInitView(View container)
  {
    View view = this.mActivity.getLayoutInflater().inflate(getResId("lib_fragment_modifypwd", "layout"), null);
    
    // Fills the @Binding fields from the inflated view; it must run before confirmButton is used
    // below, or that field is still null.
    ViewInjector.injectView(this, view);
    
    this.confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Values are trimmed, so "  abc123 " is checked and sent as the six-character "abc123".
        String oldPwd = ModifyPasswordFragment.this.oldPasswordEdit.getText().toString().trim();
        String newPwd = ModifyPasswordFragment.this.newPasswordEdit.getText().toString().trim();
        String checkNewPwd = ModifyPasswordFragment.this.confirmPasswordEdit.getText().toString().trim();
        // Validation runs first, so its toasts appear even without an account. A null account or
        // no network then silently stops here.
        if ((ModifyPasswordFragment.this.validateInput(oldPwd, newPwd, checkNewPwd)) && 
          (ModifyPasswordFragment.this.account != null) && 
          (NetworkUtil.getInstance(ModifyPasswordFragment.this.mContext).isNetworkAvailable())) {
          // The 0 is handed on to doInBackground; changePassword does not read its params.
          new ModifyPasswordTask(ModifyPasswordFragment.this.mContext, oldPwd, newPwd).execute(0);
        }
      }
    });
    return view;
  }
  
  @Override
  protected void restoreDataFromLastConfiguration()
  {
    // Empty saved text is skipped, so the field keeps whatever it already holds.
    if (!TextUtils.isEmpty(this.savedOldPassword)) {
      this.oldPasswordEdit.setText(this.savedOldPassword);
    }
    // If several focus flags are set, the last requestFocus in this order (old, new, confirm)
    // wins.
    if (this.oldPasswordFocused) {
      this.oldPasswordEdit.requestFocus();
    }
    if (!TextUtils.isEmpty(this.savedNewPassword)) {
      this.newPasswordEdit.setText(this.savedNewPassword);
    }
    if (this.newPasswordFocused) {
      this.newPasswordEdit.requestFocus();
    }
    if (!TextUtils.isEmpty(this.savedConfirmPassword)) {
      this.confirmPasswordEdit.setText(this.savedConfirmPassword);
    }
    if (this.confirmPasswordFocused) {
      this.confirmPasswordEdit.requestFocus();
    }
  }
  
  @Override
  protected void saveDataBeforeConfigurationChanged()
  {
    // An empty field is saved as "" rather than null, which the restore step treats as nothing to
    // restore.
    if (!TextUtils.isEmpty(this.oldPasswordEdit.getText().toString())) {
      this.savedOldPassword = this.oldPasswordEdit.getText().toString();
    } else {
      this.savedOldPassword = "";
    }
    this.oldPasswordFocused = this.oldPasswordEdit.isFocused();
    if (!TextUtils.isEmpty(this.newPasswordEdit.getText().toString())) {
      this.savedNewPassword = this.newPasswordEdit.getText().toString();
    } else {
      this.savedNewPassword = "";
    }
    this.newPasswordFocused = this.newPasswordEdit.isFocused();
    if (!TextUtils.isEmpty(this.confirmPasswordEdit.getText().toString())) {
      this.savedConfirmPassword = this.confirmPasswordEdit.getText().toString();
    } else {
      this.savedConfirmPassword = "";
    }
    this.confirmPasswordFocused = this.confirmPasswordEdit.isFocused();
  }
  
  class ModifyPasswordTask
    extends BaseResultAsyncTask
  {
    private String oldPassword;
    private String newPassword;
    
    public ModifyPasswordTask(Context context, String oldPwd, String newPwd)
    {
      super(context, ModifyPasswordFragment.this.getResString("ModifyPasswordFragment_6"));
      this.oldPassword = oldPwd;
      this.newPassword = newPwd;
    }
    
    protected BaseResult<AccessToken> changePassword(Object... params)
    {
      // Reads account when the task runs; the click handler checked it was non-null before
      // starting.
      return PassportClient.getInstance(ModifyPasswordFragment.this.mContext).changePassword(this.oldPassword, this.newPassword, ModifyPasswordFragment.this.account.getToken());
    }
    
    @Override
    protected Object doInBackground(Object[] params)
    {
      return changePassword(params);
    }
    
    @Override
    protected void onSuccess(BaseResult<?> baseResult)
    {
      // Any other result, including null, does nothing: no toast and no screen change.
      if ((baseResult.getResult() != null) && ((baseResult.getResult() instanceof AccessToken)))
      {
        String token = ((AccessToken)baseResult.getResult()).getToken();
        if (ModifyPasswordFragment.this.account != null)
        {
          ModifyPasswordFragment.this.account.setToken(token);
          // Storing the account again keeps the saved current account holding the new token.
          AccountManager.getInstance().setCurrentAccount(ModifyPasswordFragment.this.mContext, ModifyPasswordFragment.this.account);
        }
        ToastUtils.showToast(ModifyPasswordFragment.this.mContext, ModifyPasswordFragment.this.getResString("ModifyPasswordFragment_7"));
        ModifyPasswordFragment.this.switchFragment(FragmentSetting.class, null, true);
      }
    }
  }
}
