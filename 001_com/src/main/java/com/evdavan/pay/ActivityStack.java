/*
 * Keeps one shared set of activities so clearAll can finish each registered one and then empty the
 * set; an activity is tracked only between its add and remove calls.
 */
package com.evdavan.pay;

import android.app.Activity;

import java.util.HashSet;

public final class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private HashSet<Activity> activities = new HashSet<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void clearAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
