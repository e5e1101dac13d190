/*
 * Base shell for the SDK's screens, showing fragments inside one content container where each tab
 * keeps its own back stack. onCreate registers with ActivityTracker, lets the subclass parse its
 * Intent, configures the window from platform settings, restores a saved fragment class and
 * bundle, inflates the layout and then calls the subclass's showFragment. Fragments live in
 * FragmentTab stacks: switchFragment pushes onto the current tab, goBack pops it and finishes the
 * activity at the root, and setupTabs with switchTab swaps between several tabs. Back presses and
 * non-OK activity results go to the fragment on top of the current stack.
 */
package com.jaldanix.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ui.view.ResizeLayout;

import java.util.Stack;

public abstract class BaseActivity extends FragmentActivity {
	
	private static final String TAG = "BaseActivity";
	/**
	 * These keys are shared by onSaveInstanceState and restoreState. ActivityContainer uses the
	 * same "fragmentClazz" name for its Intent extra.
	 */
	static final String KEY_FRAGMENT_CLAZZ = "fragmentClazz";
	static final String KEY_FRAGMENT_BUNDLE = "fragmentBundle";

	/**
	 * The container view that fragments are added into. It is set in initLayout or replaced by
	 * setupTabs.
	 */
	private int contentViewId;
	private FragmentManager fragmentManager;
	private ResizeLayout resizeLayout;
	/**
	 * Tabs are keyed by tab id. currentTab is either the TAB_NONE tab from initCurrentTab, one of
	 * these tabs, or null between setupTabs and the first switchTab.
	 */
	private SparseArray<FragmentTab> tabs;
	private FragmentTab currentTab;

	private void initFromIntent(Intent intent) {
		// The matching unregister call is made in onDestroy.
		ActivityTracker.getInstance().register(this);

		mContext = this;
		tabs = new SparseArray<BaseActivity.FragmentTab>();
		fragmentManager = getSupportFragmentManager();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mCorePlatform = CorePlatform.getInstance();
		// This subclass hook runs after the fields above are set, so overrides can use mContext
		// and mCorePlatform.
		parseIntent(intent);
	}	

	private void restoreState(Bundle savedInstanceState) {
		// Only a bundle written by onSaveInstanceState carries the class key, so a fresh start
		// keeps the values parseIntent set.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_FRAGMENT_CLAZZ)) {
			fragmentClazz = (Class<? extends Fragment>) savedInstanceState.getSerializable(KEY_FRAGMENT_CLAZZ);
			fragmentBundle = savedInstanceState.getBundle(KEY_FRAGMENT_BUNDLE);
		}
	}

	private void addTabs(int[] tabIds, Class<? extends Fragment>[] tabClazzes,
			Bundle[] tabArgss, View[] views) {
		for (int i = 0; i < tabIds.length; i++) {
			// A new id builds its tab, and the tab's constructor instantiates the root fragment. A
			// known id keeps its stack and only takes the new view, flagged so the next attachTo
			// detaches and reattaches the top fragment. All four arrays are read by the same
			// index, so each must be at least as long as tabIds.
			if (tabs.get(tabIds[i]) == null) {
				tabs.put(
						tabIds[i],
						new FragmentTab(tabIds[i], tabClazzes[i], tabArgss[i],
								views[i], false));
			} else {
				tabs.get(tabIds[i]).setView(views[i]);
				tabs.get(tabIds[i]).setNeedsReattach(true);
			}
		}
	}

	protected Context mContext;
	protected CorePlatform mCorePlatform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. setupWindow must run before setContentView, because
		// requestWindowFeature throws once content is set. restoreState must follow parseIntent so
		// saved values win. initLayout comes last because showFragment needs contentViewId.
		initFromIntent(getIntent());
		setupWindow();
		initCurrentTab();
		restoreState(savedInstanceState);
		initLayout();
	}

	private void initLayout() {
		resizeLayout = (ResizeLayout) getLayoutInflater().inflate(getResId("lib_activity_base_layout", "layout"), null);
		setContentView(resizeLayout);
		// Must be set before showFragment, because pushFragment adds into this container.
		contentViewId = getResId("content_layout", "id");
		showFragment();
	}

	private void setupWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		applyOrientation(JaldaNixPlatform.getInstance().getScreenOrientation(mContext));
		setFullScreen(JaldaNixPlatform.getInstance().isFullScreen(mContext));
	}

	private void initCurrentTab() {
		currentTab = new FragmentTab(FragmentTab.TAB_NONE);
	}

	private void setFullScreen(boolean enable) {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		if (enable) {
			attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attributes);
			// In full screen the window cannot resize around the keyboard, so it pans instead;
			// otherwise it resizes. Both modes keep the keyboard hidden on entry.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			attributes.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attributes);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}		
	}

	private InputMethodManager mInputMethodManager;

	private void hiddenInputKeyboard() {
		// Called before every fragment switch, back step, pause and resume so the keyboard does
		// not stay open over the next screen.
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected abstract void showFragment();

	protected void switchFragment(Class<? extends Fragment> clazz, Bundle args) {
		switchFragment(clazz, args, false);
	}
	
	protected void switchFragment(Class<? extends Fragment> clazz, Bundle args, boolean clearTop) {
		hiddenInputKeyboard();
		// A null class, such as one from an Intent without "fragmentClazz", finishes the activity
		// instead of showing anything.
		if (clazz == null) {
			finishSelf();
		} else {
			currentTab.pushFragment(clazz, args, clearTop);
		}
	}

	protected void switchTab(int tabId) {
		FragmentTab newTab = tabs.get(tabId);
		// Selecting the tab already shown does nothing. tabId must have been registered by
		// setupTabs.
		if (currentTab != newTab) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if (currentTab != null) {
				currentTab.detachFrom(ft);
			}
			newTab.attachTo(ft);
			ft.setTransition(FragmentTransaction.TRANSIT_UNSET);
			// commitAllowingStateLoss followed by executePendingTransactions applies the change at
			// once, even after state has been saved.
			ft.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
			currentTab = newTab;
		}
	}

	protected void setupTabs(int contentViewId, int[] tabIds, Class<? extends Fragment>[] tabClazzes, Bundle[] tabArgss, View[] views) {
		this.contentViewId = contentViewId;
		// A tab shown by an earlier setupTabs is hidden now, as currentTab is cleared so the first
		// switchTab only attaches and has nothing to detach.
		if (tabs.indexOfValue(currentTab) >= 0) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			currentTab.detachFrom(ft);
			ft.commitAllowingStateLoss();
		}
		currentTab = null;
		addTabs(tabIds, tabClazzes, tabArgss, views);
	}

	protected void overrideTransition(int enterAnim, int exitAnim) {
		// overridePendingTransition exists from API level 5 onward.
		if (Build.VERSION.SDK_INT > 4) {
			overridePendingTransition(enterAnim, exitAnim);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hiddenInputKeyboard();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hiddenInputKeyboard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.getInstance().unregister(this);
	}

	protected Class<? extends Fragment> fragmentClazz;
	
	/**
	 * Starts empty so that subclasses can add to it in parseIntent. restoreState may replace it
	 * with the saved bundle.
	 */
	protected Bundle fragmentBundle = new Bundle();

	protected BaseFragment currentFragment() {
		// The current tab's stack must not be empty, because Stack.peek throws EmptyStackException
		// otherwise.
		return (BaseFragment) currentTab.records.peek().fragment;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the launch class and bundle are saved, not the fragment stack, so a restored
		// activity rebuilds from that pair.
		outState.putSerializable(KEY_FRAGMENT_CLAZZ, fragmentClazz);
		outState.putBundle(KEY_FRAGMENT_BUNDLE, fragmentBundle);
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// With the default true, nothing happens here. When a subclass sets false, showFragment
		// runs again and pushes a fresh instance on top, which inflates under the new
		// configuration.
		if (!mIsSameLayoutBetweenLandAndPort) {
			hiddenInputKeyboard();
			showFragment();
		}
	}

	public void finishSelf() {
		finish();
	}

	public void setBackgroundTransparent() {
		// 0 is a fully transparent color.
		resizeLayout.setBackgroundColor(0);
	}

	@Override
	public void onBackPressed() {
		currentFragment().onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed here. The activity closes only if the fragment leads
			// to that, for example through goBack at the root.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void goBack(Bundle result) {
		hiddenInputKeyboard();
		// Pops one fragment and resumes the one beneath it with result. At the root of the stack,
		// the activity finishes instead.
		currentTab.popFragment(result);
	}

    private boolean mIsSameLayoutBetweenLandAndPort = true;

	protected void setIsSameLayoutBetweenLandAndPort(boolean bool) {
		mIsSameLayoutBetweenLandAndPort = bool;
	}

	protected int getResId(String name, String dir) {
		// Looks up a resource by name at runtime. getIdentifier returns 0 when nothing matches.
		return getResources().getIdentifier(name, dir, getPackageName());
	}

	protected void parseIntent(Intent intent) {
		// nothing
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result is passed up to this activity's caller and closes the activity. Any other
		// result goes to the top fragment.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finishSelf();
		} else {
			currentFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void applyOrientation(int screenOrientation) {
		// Values other than the four platform constants leave the requested orientation unchanged.
		switch (screenOrientation) {
		case JaldaNixPlatform.SCREEN_ORIENTATION_LAND:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case JaldaNixPlatform.SCREEN_ORIENTATION_SENSOR_LAND:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		case JaldaNixPlatform.SCREEN_ORIENTATION_PORT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case JaldaNixPlatform.SCREEN_ORIENTATION_SENSOR_PORT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		}
	}

	/**
	 * One tab's fragment stack. The top entry is the visible fragment, and lower entries stay
	 * added but hidden.
	 */
	private final class FragmentTab {

		private static final int TAB_NONE = 0;
		private Class<? extends Fragment> tabClazz;
		private Bundle tabArgs;
		private Stack<TabEntry> records = new Stack<BaseActivity.FragmentTab.TabEntry>();
		private View view;
		private int id;
		private boolean needsReattach;

		private final class TabEntry {
			private String tag;
			private Fragment fragment;

			@Override
			public boolean equals(Object o) {
				if (this == o)
					return true;
				if (o == null || getClass() != o.getClass())
					return false;

				TabEntry tabEntry = (TabEntry) o;

				// Two entries are equal when their tags (class canonical names) match, whatever
				// the fragment instance. pushFragment's contains and equals checks rely on this.
				return !(tag != null ? !tag.equals(tabEntry.tag) : tabEntry.tag != null);

			}

			@Override
			public int hashCode() {
				int result = fragment != null ? fragment.hashCode() : 0;
				result = 31 * result + (tag != null ? tag.hashCode() : 0);
				return result;
			}
		}

		/**
		 * Used for the TAB_NONE tab. Its stack starts empty and is filled by the first
		 * pushFragment.
		 */
		private FragmentTab(int id) {
			this.id = id;
		}

		private FragmentTab(int id, Class<? extends Fragment> clazz,
				Bundle args, View view, boolean needsReattach) {
			this.id = id;
			this.tabClazz = clazz;
			this.tabArgs = args;
			this.view = view;
			this.needsReattach = needsReattach;
			init();
		}

		public void setNeedsReattach(boolean needsReattach) {
			this.needsReattach = needsReattach;
		}

		public void setView(View view) {
			this.view = view;
		}

		private void init() {
			TabEntry tabEntry = new TabEntry();
			// The canonical name is both the fragment's tag and the class name that
			// Fragment.instantiate loads.
			tabEntry.tag = tabClazz.getCanonicalName();
			tabEntry.fragment = Fragment.instantiate(BaseActivity.this,
					tabClazz.getCanonicalName(), tabArgs);
			records.push(tabEntry);
		}

		private void attachTo(FragmentTransaction ft) {
			view.setSelected(true);
			TabEntry tabEntry = records.peek();
			Fragment fragment = tabEntry.fragment;
			// A fragment added earlier was only hidden. It is shown again after being rebuilt if
			// addTabs flagged it, or otherwise resumed by hand. A fragment never added is added
			// under its tag.
			if (fragment.isAdded()) {
				if (needsReattach) {
					ft.detach(fragment);
					ft.attach(fragment);
					needsReattach = false;
				} else {
					fragment.onResume();
				}
				ft.show(fragment);
			} else {
				if (!fragment.isAdded()) {
					ft.add(contentViewId, fragment, tabEntry.tag);
				}
			}
		}

		private void pushFragment(Class<? extends Fragment> clazz, Bundle extras) {
			pushFragment(clazz, extras, false);
		}

		private void pushFragment(Class<? extends Fragment> clazz, Bundle extras, boolean clearTop) {
			TabEntry tabEntry = new TabEntry();
			tabEntry.fragment = DynamicFixManager.getInstance().createFragment(clazz, BaseActivity.this, extras);
			tabEntry.tag = clazz.getCanonicalName();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Example: with stack [A, B, C], pushing B with clearTop removes C and then the old B,
			// leaving [A]. A is then hidden and the new B added, giving [A, B]. Without clearTop
			// the result is [A, B, C, B].
			if (clearTop && records.contains(tabEntry)) {
				while (!records.empty() && !records.peek().equals(tabEntry)) {
					ft.remove(records.pop().fragment);
				}
				ft.remove(records.pop().fragment);
			}
			// There is nothing to hide when the stack is empty, as with the first fragment of the
			// TAB_NONE tab. hide alone does not pause a fragment, hence the direct onPause call.
			if (!records.empty()) {
				// The previous top is paused and hidden; the new fragment is added in its place.
				records.peek().fragment.onPause();
				ft.hide(records.peek().fragment);
			}
			ft.add(contentViewId, tabEntry.fragment);
			ft.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
			// The new entry becomes the top used by currentFragment, onBackPressed and
			// popFragment.
			records.push(tabEntry);
		}

		private void detachFrom(FragmentTransaction ft) {
			view.setSelected(false);
			// This uses currentTab rather than this tab. Both callers only invoke it on
			// currentTab, so the two are the same.
			ft.hide(currentTab.topFragment());
			currentTab.topFragment().onPause();
		}

		private boolean popFragment(Bundle result) {
			boolean handled = true;
			// Example: with [A, B], B is popped and A resumed with result. With [A], the activity
			// finishes and false is returned.
			if (records.size() > 1) {
				popTop();
				resumeTop(result);
			} else {
				finishSelf();
				handled = false;
			}
			return handled;
		}

		private Fragment topFragment() {
			return records.peek().fragment;
		}

		private void resumeTop(Bundle result) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Fragment topFragment = records.peek().fragment;
			// The result reaches only BaseFragment tops, and only when it is non-null, before the
			// fragment is resumed and shown.
			if (topFragment instanceof BaseFragment && result != null) {
				((BaseFragment) topFragment).onFragmentResult(result);
			}
			topFragment.onResume();
			ft.show(topFragment);
			ft.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}

		private void popTop() {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// The fragment is removed from the manager and its entry is discarded from the stack.
			ft.remove(records.pop().fragment);
			ft.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
	}
}
