/*
 * Lets the user pick one of the saved accounts and log in with it, or delete saved accounts.
 * onInitData loads the last account as currentAccount and creates the popup, onInitView wires the
 * rows, and each onResume reloads the list from AccountDBManager and builds or refreshes the
 * adapter. Picking a popup row sets currentAccount, the footer opens LocalLoginFragment, and a
 * confirmed delete updates login state, prefs and the list, going back to StartAccountFragment
 * once the list is empty. The login row runs SelectedAccountLoginTask for currentAccount.
 */
package com.jaldanix.sdk.ui.login;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.AppInfoPrefs;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.ui.view.HiddenPopUp;
import com.jaldanix.sdk.util.DensityUtil;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

import java.util.List;

public class SelectAccountFragment extends AccountStartFragment {

	@Binding(name = "lib_select_account", value = "id")
	private ImageView selectAccountIcon;
	@Binding(name = "lib_selected_account_layout_main", value = "id")
	private View selectedAccountMainLayout;
	@Binding(name = "lib_popup_window_anchor", value = "id")
	private View popupAnchor;
	@Binding(name = "lib_platform_tip", value = "id")
	private ImageView platformTipImage;
	@Binding(name = "lib_name", value = "id")
	private TextView mNicknameTextView;
	@Binding(name = "lib_login_layout", value = "id")
	private View loginLayout;
	@Binding(name = "lib_select_account_layout", value = "id")
	private View selectAccountLayout;
	@Binding(name = "lib_selected_account_layout", value = "id")
	private View selectedAccountLayout;

	/**
	 * Created in onInitData, so it exists before setupPopUp configures it during onInitView.
	 */
	protected HiddenPopUp accountPopUp;
	private AccountAdapter accountAdapter;
	/**
	 * Null until the first onResume that gets a non-null list from the database; after that the
	 * same instance is refilled and handed to the adapter.
	 */
	private List<Account> accountList;
	/**
	 * The account the login row acts on; null when none was loaded or after it is deleted, and
	 * then login only shows a toast.
	 */
	private Account currentAccount;

	private void setupListeners() {
		// Runs once after injection and shows the account loaded in onInitData.
		refreshSelectedAccount();
		bindCloseButton();
		setupPopUp();

		selectedAccountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountPopUp();
			}
		});

		selectAccountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountPopUp();
			}
		});
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentAccount == null) {
					ToastUtils.showToast(mContext, getResString("SelectAccountFragment_1"));
				} else {
					if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
						new SelectedAccountLoginTask().execute(0);
					}
				}
			}
		});

	}

	private void refreshSelectedAccount() {
		// With no account only the nickname is cleared; the logo keeps its last image.
		if (currentAccount != null) {
			setPlatformLogo(currentAccount.getPlatform());
			mNicknameTextView.setText(currentAccount.getNick());
		} else {
			mNicknameTextView.setText("");
		}
	}

	private void setupPopUp() {
		View footView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_account_list_foot_view"), null);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(LocalLoginFragment.class, null);
				accountPopUp.hidePopupWindow();
			}
		});

		accountPopUp.setListView(getResId("lib_listview_select_account", "layout"));
		accountPopUp.setBackground(getResId("lib_select_account_pop_window_background", "drawable"));
		accountPopUp.getListView().addFooterView(footView);
		accountPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (accountList != null) {
					// position indexes accountList directly; the footer row has its own click
					// listener.
					currentAccount = accountList.get(position);
					refreshSelectedAccount();
					accountPopUp.hidePopupWindow();
				}
			}
		});
		accountPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Resetting the height on dismiss keeps a height set for a long list from carrying
				// over to the next show.
				accountPopUp.setPopupWindowHeight(0);
			}
		});
	}

	private void showAccountPopUp() {
		// Nothing is shown for a null or empty list. Width matches the selected-account row;
		// height is fixed only from 3 accounts in portrait (33*3+6 = 105 dp) or 2 in landscape
		// (33*2+14 = 80 dp), converted to pixels.
		if (accountList != null && accountList.size() > 0) {
			accountPopUp.setPopupWindowWidth(selectedAccountMainLayout.getWidth());
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if (accountList != null && accountList.size() >= 3) {
					accountPopUp.setPopupWindowHeight(DensityUtil.dip2px(mContext, 33 * 3 + 6));
				}
			} else {
				if (accountList != null && accountList.size() >= 2) {
					accountPopUp.setPopupWindowHeight(DensityUtil.dip2px(mContext, 33 * 2 + 14));
				}
			}
			accountPopUp.showAndHideInMiddle(popupAnchor);
		}
	}

	private void initAccountAdapter() {
		// Only the first call builds the adapter and its delete listener; later calls just hand it
		// the list again.
		if (accountAdapter == null) {
			accountAdapter = new AccountAdapter(mContext, accountList);
			accountAdapter.setOnAccountDeleteListener(new AccountAdapter.OnAccountDeleteListener() {
				@Override
				public void onAccountDelete(final Account account) {

					// The account's nickname is placed between two resource strings to form the
					// confirmation text.
					String dialogMessage = getResString("AccountAdapter_dialog_alert1") + account.getNick() + getResString("AccountAdapter_dialog_alert2");
					showConfirmDialog(dialogMessage, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// This local holds the platform's logged-in
							// account. If the deleted account is that one, matched by userId, it
							// is logged out first.
							Account loggedInAccount = mCorePlatform.getCurrentAccount(mContext);
							if (loggedInAccount != null && loggedInAccount.getUserId() == account.getUserId()) {
								JaldaNixPlatform.getInstance().logoutAccount(mContext);
							}
							// 若删除的是临时账号，则将is_temp_account_show置为false
							if (account.getPlatform() == Account.PLATFORM_TEMP) {
								AppInfoPrefs.getInstance().putBoolPref(mContext, "is_temp_account_show", false);
							} else {
								AccountManager.getInstance().deactivateAccount(mContext, account);
							}

							// Removed from the in-memory list and the adapter refreshed before
							// onAccountRemoved checks whether any remain.
							accountList.remove(account);
							accountAdapter.notifyDataSetChanged();
							onAccountRemoved(account);
						}
					});

				}
			});
			accountPopUp.setAdapter(accountAdapter);
		} else {
			accountAdapter.setAccounts(accountList);
		}
	}

	private void onAccountRemoved(Account account) {
		// 刷新selectedAccount
		if ((currentAccount != null) && (currentAccount.getUserId() == account.getUserId())) {
			setPlatformLogo(Account.PLATFORM_STAR_GAME);
			mNicknameTextView.setText("");
			currentAccount = null;
		}

		// Re-shows the popup sized for the shorter list; with an empty list showAccountPopUp
		// returns without showing it.
		showAccountPopUp();

		if (!accountPopUp.isShowing()) {
			showAccountPopUp();
		}

		// 返回到起始页
		if (accountList == null || accountList.size() == 0) {
			// With no accounts left, the popup is closed and the start screen shown.
			accountPopUp.hidePopupWindow();
			switchFragment(StartAccountFragment.class, null);
		}

	}

	/**
	 * -1 shows the temporary-account logo and 0 the JaldaNix logo. Any other value leaves the
	 * current image.
	 */
	public void setPlatformLogo(short type) {
		switch (type) {
		case Account.PLATFORM_TEMP:
			platformTipImage.setImageResource(getResId("lib_logo_temp", "drawable"));
			break;
		case Account.PLATFORM_STAR_GAME:
			platformTipImage.setImageResource(getResId("lib_logo_star_game", "drawable"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Its width and height were measured for the old orientation, so an open popup is closed.
		if (accountPopUp != null && accountPopUp.isShowing()) {
			accountPopUp.hidePopupWindow();
		}
	}

	@Override
	protected void onInitData() {
		this.setIsSameLayoutBetweenLandAndPort(false);
		accountPopUp = new HiddenPopUp(mContext);
		this.currentAccount = AccountManager.getInstance().loadAccount(mContext);

	}

	@Override
	protected View onInitView(View fragmentView) {
		setBackgroundTransparent();
		View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_select_account", "layout"), null);
		ViewInjector.inject(this, view, 2);
		setupListeners();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume; a null result leaves the list and adapter as they were.
		List<Account> accounts = AccountDBManager.getInstance(mContext).getAccountList();
		if (accounts != null) {
			if (accountList == null) {
				accountList = accounts;
			} else {
				// Refilled in place instead of reassigned, so the reference held by this fragment
				// stays the same.
				accountList.clear();
				accountList.addAll(accounts);
			}
			initAccountAdapter();
		}
	}

	private class SelectedAccountLoginTask extends BaseResultAsyncTask {

		public SelectedAccountLoginTask() {
			super(mContext, getResString("SelectAccountFragment_2"));
		}

		@Override
		protected BaseResult<?> doInBackground(Object... params) {
			// Refreshes the session of currentAccount in the background; the login row starts this
			// only when currentAccount is not null.
			return AccountSessionHelper.getInstance().refreshAccount(mContext, currentAccount);
		}

		@Override
		protected void onSuccess(BaseResult<?> response) {
			// On success the inherited clearSession is called.
			clearSession();
		}

		@Override
		protected void onError(BaseResult<?> response) {
			// On failure a JaldaNix account reopens login with its email, a temporary account gets
			// a toast, and other platforms get no feedback.
			if (currentAccount.getPlatform() == Account.PLATFORM_STAR_GAME) {
				ActivityLogin.startWithAccount(mContext, LocalLoginFragment.class, currentAccount.getPlatform(), currentAccount.getEmail());
			} else if (currentAccount.getPlatform() == Account.PLATFORM_TEMP) {
				ToastUtils.showToast(mContext, getResString("SelectAccountFragment_3"));
			}
		}
	}
}
