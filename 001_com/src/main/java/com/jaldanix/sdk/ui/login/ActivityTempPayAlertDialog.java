/*
 * Clears tracked activities, then starts a new task showing TempPayAlertFragment. The fragment
 * class travels in the intent, and the fragment is shown with no arguments.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.content.Intent;

import com.jaldanix.sdk.ui.ActivityTracker;
import com.jaldanix.sdk.ui.BaseActivity;

public class ActivityTempPayAlertDialog extends BaseActivity {
	
	public static void startTempPayAlert(Context context) {
		ActivityTracker.getInstance().clearAll();
		Intent intent = new Intent(context, ActivityTempPayAlertDialog.class);
		intent.putExtra("fragmentClazz", TempPayAlertFragment.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected void parseIntent(Intent data) {
		// Reads back the class put in by startTempPayAlert; Class is Serializable, so it can
		// travel as an intent extra.
		fragmentClazz = (Class) data.getSerializableExtra("fragmentClazz");
	}

	@Override
	protected void showFragment() {
		switchFragment(fragmentClazz, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
