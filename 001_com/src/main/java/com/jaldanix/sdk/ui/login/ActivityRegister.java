/*
 * Hosts EmailOrPhoneInputFragment for registration, password recovery or account binding. The
 * choice comes from a fragment type in the intent, along with an optional temporary account type.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.content.Intent;

import com.jaldanix.sdk.ui.BaseActivity;

public class ActivityRegister extends BaseActivity {

	public static final String EXTRA_FRAGMENT_TYPE = "extra_fragment_type";

    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_FORGET_PASSWORD = 1;
	public static final int TYPE_BIND_ACCOUNT = 2;

    private int fragmentType;

	private int tempAccountType;

	public static Intent createIntent(Context context, int fragmentType, int tempAccountType) {
		Intent intent = new Intent(context, ActivityRegister.class);
		intent.putExtra(EXTRA_FRAGMENT_TYPE, fragmentType);
		intent.putExtra("update_temp_account_type", tempAccountType);
		return intent;
	}

	/**
	 * Unlike createIntent, this adds no temporary account type, so parseIntent falls back to -1.
	 */
	public static void startWithFragmentType(Context context, int fragmentType) {
		Intent intent = new Intent(context, ActivityRegister.class);
		intent.putExtra(EXTRA_FRAGMENT_TYPE, fragmentType);
		context.startActivity(intent);
	}

	@Override
	protected void parseIntent(Intent intent) {
		// A missing type opens the register flow (0). Both values are copied into the bundle under
		// the same keys so the fragment can read them.
		fragmentType = intent.getIntExtra(EXTRA_FRAGMENT_TYPE, TYPE_REGISTER);
		tempAccountType = intent.getIntExtra("update_temp_account_type", -1);
		fragmentBundle.putInt(EXTRA_FRAGMENT_TYPE, fragmentType);
		fragmentBundle.putInt("update_temp_account_type", tempAccountType);
	}

	@Override
	protected void showFragment() {
		switchFragment(EmailOrPhoneInputFragment.class, fragmentBundle);
	}

}
