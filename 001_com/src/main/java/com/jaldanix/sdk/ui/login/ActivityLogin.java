/*
 * Hosts a login fragment chosen by the caller, with the fragment class and a platform code passed
 * as intent extras. The static starters build the intent through createIntent. parseIntent reads
 * the class and platform back, copies extras into the fragment bundle for LocalLoginFragment, and
 * picks an enter animation. finishSelf picks the matching exit animation.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.ui.ActivityTracker;
import com.jaldanix.sdk.ui.BaseActivity;

public class ActivityLogin extends BaseActivity {

	private static final String TAG = "ActivityLogin";

	private short platform;

	/**
	 * Fallback when the intent has no platform extra. Because -1 is not 0, such a launch still
	 * plays the slide animations.
	 */
	private short defaultPlatform = -1;

	public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClazz,
			short platform) {
		Intent intent = new Intent(context, ActivityLogin.class);
		intent.putExtra("fragmentClazz", fragmentClazz);
		intent.putExtra("platform", platform);
		return intent;
	}

	public static void startWithAccount(Context context,
			Class<? extends Fragment> fragmentClazz, short platform,
			String account) {
		Intent intent = ActivityLogin.createIntent(context, fragmentClazz,
				platform);
		intent.putExtra("account", account);
		context.startActivity(intent);
	}

	// 启动登陆框并清空Activity栈
	public static void startClearTask(Context context,
			Class<? extends Fragment> fragmentClazz) {
		// Tracked activities are cleared first. FLAG_ACTIVITY_NEW_TASK lets the start work when
		// the context is not an Activity.
		ActivityTracker.getInstance().clearAll();
		Intent intent = ActivityLogin.createIntent(context, fragmentClazz,
				Account.PLATFORM_STAR_GAME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startWithPlatform(Context context,
			Class<? extends Fragment> fragmentClazz, short platform) {
		Intent intent = ActivityLogin.createIntent(context, fragmentClazz,
				platform);
		context.startActivity(intent);
	}

	private void saveExtras(Intent data) {
		// Only LocalLoginFragment receives the platform, account and action type; other fragments
		// get no extras from here. fragmentClazz and platform must already be set, and parseIntent
		// sets them before calling this.
		if (LocalLoginFragment.class.equals(fragmentClazz)) {
			fragmentBundle.putShort("platform", platform);
			fragmentBundle.putString("account", data.getStringExtra("account"));
			fragmentBundle.putString("action_type", data.getStringExtra("action_type"));
		}
	}

	@Override
	protected void parseIntent(Intent data) {
		fragmentClazz = (Class) data.getSerializableExtra("fragmentClazz");
		platform = data.getShortExtra("platform", defaultPlatform);
		saveExtras(data);
		playEnterAnimation(platform);
	}

	public void playEnterAnimation(Short platform) {
		// A platform of 0 skips the animation; any other value, including the -1 fallback, slides
		// the screen up.
		if (platform.shortValue() != 0) {
			int enterAnim = getResId("lib_slide_up_in", "anim");
			this.overrideTransition(enterAnim, 0);
		}
	}

	@Override
	protected void showFragment() {
		switchFragment(fragmentClazz, fragmentBundle);
	}

	public void playExitAnimation(Short platform) {
		if (platform.shortValue() != 0) {
			int exitAnim = getResId("lib_slide_down_out", "anim");
			this.overrideTransition(exitAnim, 0);
		}
	}
	
	@Override
	public void finishSelf() {
		// The exit transition is applied after finishing, using the same rule as the enter
		// animation: 0 means none.
		super.finishSelf();
		playExitAnimation(platform);
	}

}
