/*
 * Opens the account start screen in a new task. It shows the account picker when accounts are
 * stored locally and the start page otherwise.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.content.Intent;

import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.ui.ActivityTracker;
import com.jaldanix.sdk.ui.BaseActivity;

import java.util.List;

public class ActivityStartAccount extends BaseActivity {

	public static void startWithAccountCheck(Context context) {
		List<Account> accountList = AccountDBManager.getInstance(context).getAccountList();
		Class<?> fragmentClazz = null;
		// A null or empty stored list leads to StartAccountFragment; one or more stored accounts
		// lead to SelectAccountFragment.
		if(accountList == null || accountList.size() == 0){
			fragmentClazz = StartAccountFragment.class;
		}else{
			fragmentClazz = SelectAccountFragment.class;
		}
		// Tracked activities are cleared before the start. FLAG_ACTIVITY_NEW_TASK allows starting
		// from a non-Activity context.
		ActivityTracker.getInstance().clearAll();
		Intent intent = new Intent(context, ActivityStartAccount.class);
		intent.putExtra("fragmentClazz", fragmentClazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void parseIntent(Intent data) {
		fragmentClazz = (Class) data.getSerializableExtra("fragmentClazz");
	}

	@Override
	protected void showFragment() {
		switchFragment(fragmentClazz, null);
	}
	
}
