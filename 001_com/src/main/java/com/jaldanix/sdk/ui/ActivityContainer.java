/*
 * Hosts one fragment inside the shared BaseActivity shell, with the fragment chosen by the
 * launching Intent. The static create methods build an Intent that carries the fragment class and
 * one extra for that fragment. During onCreate, parseIntent reads the class and applyExtras copies
 * the matching extra into fragmentBundle; showFragment then pushes the class with that bundle. For
 * request codes 8, 9 and 10, only OK results are passed to the shown fragment.
 */
package com.jaldanix.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.jaldanix.sdk.ui.account.WebViewFragment;
import com.jaldanix.sdk.ui.setting.FragmentSetting;

/**
 * 独立的Activity容器，接受Intent，然后将Fragment作为内容显示出来，典型的使用场景是任何时候都用一个Activity来打开一个Fragment，<br>
 *
 * 如果需要以独立模式打开Fragment，通过一个窗口进入是可以考虑使用这个容器。
 *
 */
public class ActivityContainer extends BaseActivity {

	@Override
	protected void parseIntent(Intent intent) {
		// This runs before setupWindow and the layout are set up. If there is saved state,
		// onCreate restores it afterward and it replaces both fragmentClazz and fragmentBundle.
		fragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
		applyExtras(intent);
	}

	@Override
	protected void showFragment() {
		// Called from initLayout once the content container id is known. If fragmentClazz is null,
		// switchFragment finishes the activity.
		switchFragment(fragmentClazz, fragmentBundle);
	}

	public static Intent createIntent(Context context,
			Class<? extends Fragment> clazz) {
		Intent intent = new Intent(context, ActivityContainer.class);
		// NEW_TASK lets these intents be started from a non-Activity Context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A Class is Serializable, so parseIntent reads it back with getSerializableExtra.
		intent.putExtra("fragmentClazz", clazz);
		return intent;
	}

	public static Intent createSplashIntent(Context context, int splashStyle) {
		Intent intent = createIntent(context, SplashFragment.class);
		intent.putExtra("splashStyle", splashStyle);
		return intent;
	}

	public static Intent createAccountIntent(Context context, boolean showDialog) {
		Intent intent = createIntent(context, FragmentSetting.class);
		intent.putExtra("showDialog", showDialog);
		return intent;
	}

	public static Intent createUrlIntent(Context context, String url) {
		Intent intent = createIntent(context, WebViewFragment.class);
		intent.putExtra("URL", url);
		return intent;
	}

	private void applyExtras(Intent intent) {
		// Only the extra for the requested fragment is copied. For example, a FragmentSetting
		// intent without "showDialog" gets false, and a SplashFragment intent without
		// "splashStyle" gets 0.
		if (FragmentSetting.class.equals(fragmentClazz)) {
			fragmentBundle.putBoolean("showDialog",
					intent.getBooleanExtra("showDialog", false));
		}
		if (SplashFragment.class.equals(fragmentClazz)) {
			fragmentBundle.putInt("splashStyle",
					intent.getIntExtra("splashStyle", 0));
		}
		if (WebViewFragment.class.equals(fragmentClazz)) {
			fragmentBundle.putString("URL",
					intent.getStringExtra("URL"));
		}
	}

	@Override
	protected void applyOrientation(int screenOrientation) {
		// Called from setupWindow with the platform's orientation. When forcePortrait is set, that
		// value is ignored.
		if (forcePortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.applyOrientation(screenOrientation);
		}
	}

	private boolean forcePortrait;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 8:
		case 9:
		case 10:
			// For these codes only an OK result reaches the fragment and any other result is
			// dropped. The base class instead finishes on OK and forwards everything else.
			if (resultCode == RESULT_OK) {
				currentFragment().onActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
	}
}
