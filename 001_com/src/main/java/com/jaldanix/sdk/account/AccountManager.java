/*
 * Keeps the SDK's account state in step across the current account held by CorePlatform, the local
 * AccountDBManager store and registered listeners. Nick and avatar changes run as background tasks
 * that call PassportClient. On success they write the new value to the database, push the account
 * into CorePlatform and pass it to every AccountDataListener, then report a ResponseCode to the
 * caller's OnAccountListener. Removal and deactivation touch only the database, while logout also
 * updates CorePlatform when the account is the stored current login. Both listener lists are plain
 * ArrayLists held by the singleton and walked in registration order.
 */
package com.jaldanix.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.jaldanix.sdk.ResponseCode;
import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.net.ImageLoader;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AccountManager {

	/**
	 * Single shared instance; callers reach it through getInstance rather than through this field.
	 */
	private static AccountManager instance = new AccountManager();
	protected List<AccountDataListener> dataListeners = new ArrayList<AccountDataListener>();
	protected List<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();

	/**
	 * On each call the stored instance is passed through DynamicFixManager.fixObject and replaced
	 * by whatever comes back, so the object handed out can differ from the one created here.
	 */
	public static AccountManager getInstance() {
		instance = DynamicFixManager.getInstance().fixObject(
				instance);
		return instance;
	}

	public void updateNick(Context context, String newNick, Account account,
			JaldaNixPlatform.OnAccountListener listener) {
		new UpdateNickTask(context, newNick, account, listener).execute(0);
	}

	public void addDataListener(AccountDataListener dataListener) {
		// Null and already-registered listeners are ignored, so a listener added only through this
		// method is called at most once per notification.
		if (dataListener != null && !dataListeners.contains(dataListener)) {
			dataListeners.add(dataListener);
		}
	}

	public void addRefreshListener(RefreshListener refreshListener) {
		if (refreshListener != null && !refreshListeners.contains(refreshListener)) {
			refreshListeners.add(refreshListener);
		}
	}

	public void setCurrentAccount(Context context, Account account) {
		// The current-login flag is set before saving so the stored row carries it, and
		// CorePlatform receives the same object; account must not be null.
		account.setIsCurrentLoginAccount(Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
		CorePlatform.getInstance().setCurrentAccount(account);
		AccountDBManager.getInstance(context).saveAccount(account);
	}

	public void updateAvatar(Context context, String avatarPath,
			Account account, JaldaNixPlatform.OnAccountListener listener) {
		new UpdateAvatarTask(context, avatarPath, account, listener).execute(0);
	}

	public void removeDataListener(AccountDataListener dataListener) {
		if (dataListener != null && dataListeners.contains(dataListener)) {
			dataListeners.remove(dataListener);
		}
	}

	public void removeRefreshListener(RefreshListener refreshListener) {
		if (refreshListener != null && refreshListeners.contains(refreshListener)) {
			refreshListeners.remove(refreshListener);
		}
	}

	/**
	 * Returns false and shows a toast for the first rule that fails: empty text, unchanged from
	 * oldNick, or a GBK size outside 2 to 20 bytes.
	 */
	public boolean checkNickValid(Context context, String nick, String oldNick) {
		if (StringUtils.isEmptyText(nick)) {
			ToastUtils.showToast(context,
					ResourceUtils.getStringValue(context,
							"AccountManager_check_nick_empty"));
			return false;
		}
		if (nick.equals(oldNick)) {
			ToastUtils.showToast(context,
					ResourceUtils.getStringValue(context,
							"AccountManager_check_nick_same"));
			return false;
		}
		// ASCII letters take one GBK byte and common Chinese characters two, so "a" (1 byte)
		// fails, "ab" or one Chinese character (2 bytes) passes, and eleven Chinese characters (22
		// bytes) fail. If GBK is unavailable, the exception is only printed and the nick is
		// accepted.
		try {
			// nick length is measured in GBK bytes
			if (nick.getBytes("GBK").length < 2
					|| nick.getBytes("GBK").length > 20) {
				ToastUtils.showToast(context, ResourceUtils.getStringValue(
						context, "AccountManager_check_nick_size_incorrect"));
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	public void logoutAccount(Context context, Account account) {
		if (account != null) {
			// The token is blanked on the caller's object first. When it matches the stored
			// current login by user id, CorePlatform therefore receives the logged-out copy, and
			// clearToken then updates the database for any non-null account passed in.
			account.setToken("");
			Account currentAccount = AccountDBManager.getInstance(context)
					.getCurrentLoginAccount();
			if (currentAccount != null) {
				if (account.getUserId() == currentAccount.getUserId()) {
					CorePlatform.getInstance().setCurrentAccount(account);
				}
			}
			AccountDBManager.getInstance(context).clearToken(account);
		}
	}

	public void removeAccount(Context context, Account account) {
		AccountDBManager.getInstance(context).deleteOtherTempAccount(account.getUserId());
	}

	/**
	 * Nothing in this class calls this; listeners run in the order they were added.
	 */
	public void notifyRefreshListeners() {
		for (RefreshListener refreshListener : refreshListeners) {
			refreshListener.onRefresh();
		}
	}

	public void deactivateAccount(Context context, Account account) {
		AccountDBManager.getInstance(context).deleteAccount(account.getUserId());
	}

	/**
	 * Both update tasks call this after a successful change, passing the account that now holds
	 * the new value.
	 */
	public void notifyAccountUpdated(Account account) {
		for (AccountDataListener dataListener : dataListeners) {
			dataListener.onAccountDataUpdate(account);
		}
	}

	public Account loadAccount(Context context) {
		return AccountDBManager.getInstance(context).getLastLoginAccount();
	}

	/**
	 * Runs PassportClient.updateNickname with the account's token while showing a loading message,
	 * and applies the nick locally only after the server accepts it.
	 */
	private class UpdateNickTask extends BaseResultAsyncTask {
		private Context mContext;
		private String nick;
		private Account account;
		private JaldaNixPlatform.OnAccountListener listener;

		public UpdateNickTask(Context context, String nick, Account account,
				JaldaNixPlatform.OnAccountListener listener) {
			super(context, ResourceUtils.getStringValue(context,
					"AccountManager_update_nick_loading"));
			this.mContext = context;
			this.nick = nick;
			this.account = account;
			this.listener = listener;
			// A null account requests cancellation at once, since doInBackground reads
			// account.getToken().
			if (this.account == null) {
				cancel(true);
			}
		}

		@Override
		protected BaseResult<?> doInBackground(Object... params) {
			return PassportClient.getInstance(mContext).updateNickname(nick,
					account.getToken());
		}

		@Override
		protected void onSuccess(BaseResult<?> result) {
			ToastUtils.showToast(
					mContext,
					ResourceUtils.getStringValue(mContext,
							"AccountManager_update_nick_success"));
			// The database row is updated by user id before the in-memory account, CorePlatform
			// and the data listeners see the new nick.
			AccountDBManager.getInstance(mContext).updateNickName(
					account.getUserId(), nick);
			if (account != null) {
				account.setNick(nick);
				CorePlatform.getInstance().setCurrentAccount(account);
				AccountManager.getInstance().notifyAccountUpdated(account);
				notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS);
			} else {
				notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
			}
		}

		@Override
		protected void onError(BaseResult<?> result) {
			notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
		}

		private void notifyListener(int code) {
			if (listener != null) {
				listener.onCallBack(code);
			}
		}
	}

	/**
	 * Uploads the file at avatarPath with the account's token; the server's result carries the
	 * stored avatar name as a String.
	 */
	private class UpdateAvatarTask extends BaseResultAsyncTask {
		private Context mContext;
		private Account account;
		private String avatarPath;
		private JaldaNixPlatform.OnAccountListener listener;

		public UpdateAvatarTask(Context context, String avatarPath,
				Account account, JaldaNixPlatform.OnAccountListener listener) {
			super(context, ResourceUtils.getStringValue(context,
					"AccountManager_update_avatar_loading"));
			this.mContext = context;
			this.account = account;
			this.avatarPath = avatarPath;
			this.listener = listener;
			if (this.account == null) {
				cancel(true);
			}
		}

		@Override
		protected BaseResult<?> doInBackground(Object... params) {
			return PassportClient.getInstance(mContext).uploadAvatar(
					account.getToken(), avatarPath);
		}

		@Override
		protected void onSuccess(BaseResult<?> result) {
			String avatarName = (String) result.getResult();
			// The new name is applied to CorePlatform's current account, not to the account passed
			// in. The change counts as failed when the name is empty or no current account exists.
			Account currentAccount = CorePlatform.getInstance().getCurrentAccount(mContext);
			if (!StringUtils.isEmptyText(avatarName) && currentAccount != null) {
				AccountDBManager.getInstance(mContext).updateAvatar(
						currentAccount.getUserId(), avatarName);
				currentAccount.setAvatar(avatarName);
				CorePlatform.getInstance().setCurrentAccount(currentAccount);
				// ImageLoader.evictHead is called with the new name before the data listeners are
				// notified.
				ImageLoader.getInstance(mContext).evictHead(avatarName);
				AccountManager.getInstance().notifyAccountUpdated(
						currentAccount);
				ToastUtils.showToast(
						mContext,
						ResourceUtils.getStringValue(mContext,
								"AccountManager_update_avatar_success"));
				notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS);
			} else {
				ToastUtils.showToast(mContext, ResourceUtils.getStringValue(
						mContext, "AccountManager_update_avatar_fail"));
				notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
			}
		}

		@Override
		protected void onError(BaseResult<?> result) {
			// The retry toast appears only when a result exists and its message is empty; the
			// caller's listener gets the failure code in every case.
			if (result != null) {
				if (TextUtils.isEmpty(result.getMessage())) {
					ToastUtils.showToast(
							mContext,
							ResourceUtils.getStringValue(mContext,
									"AccountManager_update_avatar_fail_retry"));
				}
			}
			notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
		}

		/**
		 * A null listener is allowed; the code is then dropped.
		 */
		private void notifyListener(int code) {
			if (listener != null) {
				listener.onCallBack(code);
			}
		}
	}

	public interface RefreshListener {
		public void onRefresh();
	}

	/**
	 * Receives the updated account from notifyAccountUpdated after a successful nick or avatar
	 * change.
	 */
	public interface AccountDataListener {
		public void onAccountDataUpdate(Account account);
	}
}
