/*
 * Keeps a process-wide set of live activities so they can be finished all together or all but one.
 * BaseActivity adds itself in onCreate and removes itself in onDestroy. Each change runs
 * checkAccount, which dismisses the welcome toast while any tracked activity remains.
 */
package com.jaldanix.sdk.ui;

import android.app.Activity;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.util.ToastUtils;

import java.util.HashSet;
import java.util.Iterator;

public class ActivityTracker {

	private static final ActivityTracker INSTANCE = new ActivityTracker();
	private HashSet<Activity> activities = new HashSet<Activity>();

	private ActivityTracker() {

	}

	public static ActivityTracker getInstance() {
		return INSTANCE;
	}

	private void checkAccount(Activity activity) {
		// After register the set always holds the caller, so register always dismisses the toast.
		// After unregister this happens only if other activities remain.
		if (!activities.iterator().hasNext()) { // 已没有任何Activity
			if (JaldaNixPlatform.getInstance().getCurrentAccount(activity) != null) {
			}
		} else {
			ToastUtils.dismissWelcomeToast(activity);
		}
	}

	public void register(Activity activity) {
		activities.add(activity);
		checkAccount(activity);
	}

	/**
	 * 关闭除指定名字Activity外的所有Activity
	 */
	public synchronized void finishOthers(String activityName) {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			// Matches by simple class name, so every tracked instance of the named class is kept.
			if (!activity.getClass().getSimpleName().equals(activityName)) {
				activity.finish();
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the walk.
				iterator.remove();
			}
		}
	}

	public void unregister(Activity activity) {
		activities.remove(activity);
		checkAccount(activity);
	}

	public void clearAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The set is cleared after the loop, because removing inside a for-each would throw.
		activities.clear();
	}

}
