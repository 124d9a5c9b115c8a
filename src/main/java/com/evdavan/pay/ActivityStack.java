/*
 * Keeps one process-wide set of activities so that clearAll can finish all of them at once;
 * PaymentSdk calls it when the user token becomes invalid.
 */
package com.evdavan.pay;

import android.app.Activity;

import java.util.HashSet;

public final class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private HashSet<Activity> activities = new HashSet<Activity>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    private ActivityStack() {

    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void clearAll() {
        // Every tracked activity is finished, and then the set is emptied so that none is finished
        // twice.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
