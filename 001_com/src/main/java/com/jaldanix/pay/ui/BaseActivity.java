/*
 * Hosts a stack of pay screens as fragments inside one activity. onCreate registers the activity
 * with ActivityStack and applies orientation and full-screen settings from JaldaNixPayManager. It
 * then lets the subclass read the launch Intent through handleIntent, restores any saved fragment
 * class and arguments, inflates the base layout and calls the subclass's initContent. Subclasses
 * push screens with switchFragment and pop them with goBack, both through the inner
 * FragmentNavigator. The top of that stack receives back presses and non-OK activity results.
 * fragmentClass and fragmentArgs are the shared state that subclasses fill and that is saved to
 * and restored from the instance-state bundle.
 */
package com.jaldanix.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evdavan.pay.PaySdk;
import com.lanbedor.main.DynamicFixManager;
import com.evdavan.pay.ActivityStack;
import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.ui.view.ResizeLayout;

import java.util.Stack;

public abstract class BaseActivity extends FragmentActivity {
    protected Context mContext;

    /**
     * Created only in initLayout, so getCurrentFragment, goBack and switchFragment must not run
     * before onCreate reaches initLayout.
     */
    private FragmentNavigator navigator;

    private FragmentManager fragmentManager;

    /**
     * Fragment class a subclass wants shown; written to the saved-state bundle under
     * "fragmentClazz" and read back from it.
     */
    protected Class<? extends Fragment> fragmentClass;

    /**
     * Arguments for fragmentClass, saved under "fragmentBundle"; restoreFragmentState replaces
     * this object with the bundle found there.
     */
    protected Bundle fragmentArgs = new Bundle();

    private InputMethodManager mInputMethodManager;

    private int mOrientation;

    private JaldaNixPayManager payManager;

    protected ResizeLayout resizeLayout;

    /**
     * Container view id that every pushed fragment is added into, resolved by name in initLayout.
     */
    protected int contentLayoutId;

    private final int reservedId = 0;

    /**
     * When true, the default, onConfigurationChanged keeps the current UI; when false it rebuilds
     * the content on each rotation.
     */
    private boolean mIsSameLayoutBetweenLandAndPort = true;

    /**
     * The fragment manager and input method manager are fetched first because the navigator and
     * hiddenInputKeyboard use them. Orientation and full-screen flags are applied here, before
     * initLayout calls setContentView.
     */
    private void initFromIntent(Intent intent) {
        fragmentManager = getSupportFragmentManager();
        mInputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mOrientation = this.getResources().getConfiguration().orientation;
        payManager = JaldaNixPayManager.getInstance(mContext);
        setScreenOrientation(payManager.getScreenOrientation());
        setFullScreen(payManager.isFullScreen());
        handleIntent(intent);
    }

    /**
     * Only overwrites the fields when the bundle holds the class key, so on a fresh start the
     * values set by handleIntent are kept.
     */
    private void restoreFragmentState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("fragmentClazz")) {
                fragmentClass = (Class<? extends Fragment>) savedInstanceState
                        .getSerializable("fragmentClazz");
                fragmentArgs = savedInstanceState.getBundle("fragmentBundle");
            }
        }
    }

    /**
     * The navigator is created before initContent because initContent normally calls
     * switchFragment. The layout and container are looked up by name, so resources named
     * "pay_activity_base_layout" and "content_layout" must exist in the app package.
     */
    private void initLayout() {
        navigator = new FragmentNavigator(0);
        resizeLayout = (ResizeLayout) this.getLayoutInflater().inflate(
                getResId("pay_activity_base_layout", "layout"), null);
        setContentView(resizeLayout);
        contentLayoutId = getResId("content_layout", "id");
        initContent();
    }

    /**
     * In full-screen mode the soft keyboard pans the window; otherwise the window is resized for
     * it. In both modes the keyboard starts hidden.
     */
    private void setFullScreen(boolean isFullScreen) {

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (isFullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    // Maps the pay manager's orientation setting to an ActivityInfo value
    private void setScreenOrientation(int orientation) {
        // A value other than the four PaySdk constants leaves the requested orientation unchanged.
        switch (orientation) {
            case PaySdk.SCREEN_ORIENTATION_LAND:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case PaySdk.SCREEN_ORIENTATION_PORT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case PaySdk.SCREEN_ORIENTATION_SENSOR_LAND:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case PaySdk.SCREEN_ORIENTATION_SENSOR_PORT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }
    }

    /**
     * Called once from onCreate with the launch Intent, before saved state is restored and before
     * initContent; the default does nothing.
     */
    protected void handleIntent(Intent intent) {
    }

    abstract protected void initContent();

    /**
     * Returns the navigator's top entry. With an empty stack, peek throws EmptyStackException, and
     * the cast requires the top fragment to be a PayFragment.
     */
    protected PayFragment getCurrentFragment() {
        return (PayFragment) navigator.fragmentStack.peek().fragment;
    }

    public void finishSelf() {
        this.finish();
    }

    /**
     * Resolves a resource by name and type in this app's package; getIdentifier returns 0 when no
     * such resource exists.
     */
    protected int getResId(String name, String defType) {
        return getResources().getIdentifier(name, defType, getPackageName());
    }

    /**
     * When one or no fragment is on the stack, popFragment finishes the activity instead of
     * popping; args reach the newly shown fragment.
     */
    protected void goBack(Bundle args) {
        hiddenInputKeyboard();
        navigator.popFragment(args);
    }

    protected void hiddenInputKeyboard() {
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from any launched activity finishes this one and passes RESULT_OK on to its
        // caller. Any other result code goes to the top fragment.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finishSelf();
        } else {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        getCurrentFragment().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientation = newConfig.orientation;
        // Rebuild order: the keyboard is hidden, the subclass saves its data, initContent builds
        // the content again, then the subclass restores its data.
        if (!mIsSameLayoutBetweenLandAndPort) {
            hiddenInputKeyboard();
            saveDataBeforeConfigurationChanged();
            initContent();
            restoreDataFromLastConfiguration();
        }
    }

    /**
     * Do some things before switch activity's ui
     */
    protected void saveDataBeforeConfigurationChanged() {

    }

    /**
     * Restore some data for activity's ui
     */
    protected void restoreDataFromLastConfiguration() {

    }

    /**
     * Tell BaseActivity, is this activity's landscape ui and portrait ui is same.
     */
    protected void setIsSameLayoutBetweenLandAndPort(boolean isSame) {
        mIsSameLayoutBetweenLandAndPort = isSame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, which happens later in
        // initLayout.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        JaldaNixPayManager.getInstance(mContext).notifyPaySuccess();
        ActivityStack.getInstance().add(this);

        initFromIntent(this.getIntent());
        // Runs after initFromIntent so that a saved fragment class and arguments take precedence
        // over those read from the Intent.
        restoreFragmentState(savedInstanceState);
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    /**
     * The back key is consumed and sent to the top fragment. onBackPressed does the same, so both
     * paths reach the fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getCurrentFragment().onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hiddenInputKeyboard();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreFragmentState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("fragmentClazz", fragmentClass);
        outState.putBundle("fragmentBundle", fragmentArgs);
    }

    /**
     * A null class finishes the activity, for example when the Intent carried no fragment class.
     */
    protected void switchFragment(Class<? extends Fragment> fragmentClazz, Bundle args) {
        hiddenInputKeyboard();
        if (fragmentClazz == null) {
            finishSelf();
        } else {
            navigator.pushFragment(fragmentClazz, args);
        }
    }

    /**
     * Keeps its own stack that mirrors the fragments added to contentLayoutId. Only the top
     * fragment is visible; the ones below stay added but hidden.
     */
    private class FragmentNavigator {
        private int id;
        private View view;
        private String tag;

        private Stack<StackEntry> fragmentStack = new Stack<StackEntry>();

        /**
         * equals compares tags, which are canonical class names, so two entries for the same
         * fragment class compare equal.
         */
        private class StackEntry {
            private Fragment fragment;
            private String tag;

            @Override
            public boolean equals(Object o) {
                return tag.equals(((StackEntry) o).tag);
            }
        }

        /**
         * Creates the fragment through DynamicFixManager with this activity and args. The old top
         * gets onPause called directly and is hidden in the same transaction that adds the new
         * fragment. commitAllowingStateLoss avoids IllegalStateException after
         * onSaveInstanceState. executePendingTransactions applies the change at once, so the
         * fragment is attached before it is pushed.
         */
        private void pushFragment(Class<? extends Fragment> fragmentClazz, Bundle args) {
            StackEntry stackEntry = new StackEntry();
            stackEntry.fragment = DynamicFixManager.getInstance().createFragment(fragmentClazz,
                    BaseActivity.this, args);
            stackEntry.tag = fragmentClazz.getCanonicalName();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!fragmentStack.empty()) {
                fragmentStack.peek().fragment.onPause();
                transaction.hide(fragmentStack.peek().fragment);
            }

            transaction.add(contentLayoutId, stackEntry.fragment);

            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();

            fragmentStack.push(stackEntry);
        }

        /**
         * Returns true after removing the top and showing the one below; returns false when it
         * finishes the activity because at most one entry remains.
         */
        private boolean popFragment(Bundle args) {
            if (fragmentStack.size() > 1) {
                removeTopFragment();
                showTopFragment(args);

                return true;
            } else {
                finishSelf();
                return false;
            }
        }

        private void removeTopFragment() {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The entry is popped inside the remove call, so the stack and the fragment manager
            // change together.
            transaction.remove(fragmentStack.pop().fragment);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        /**
         * The revealed fragment gets args through onFragmentResult only if it is a PayFragment and
         * args is non-null. Then onResume is called directly before it is shown.
         */
        private void showTopFragment(Bundle args) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentStack.peek().fragment;
            if (fragment instanceof PayFragment &&
                    args != null) {
                ((PayFragment) fragment).onFragmentResult(args);
            }
            fragment.onResume();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        /**
         * The id is only stored; initLayout passes 0.
         */
        private FragmentNavigator(int id) {
            this.id = id;
        }
    }
}
