/*
 * A process-wide registry of live activities. BaseActivity adds each one on create and removes it
 * on destroy, and the registry can finish all of them or all but one class. After each register or
 * unregister, it dismisses the welcome toast if any activity remains.
 */
package com.jaldanix.sdk.ui;

import android.app.Activity;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.util.ToastUtils;

import java.util.HashSet;
import java.util.Iterator;

public class ActivityTracker {
	private static final ActivityTracker INSTANCE = new ActivityTracker();

	private HashSet<Activity> activities;


	{
		activities = new HashSet<Activity>();
	}

	private ActivityTracker(){
	}

	public static ActivityTracker getInstance(){
		return INSTANCE;
	}

	public void register(Activity activity){
		activities.add(activity);
		updateState(activity);
	}

	public void unregister(Activity activity){
		activities.remove(activity);
		updateState(activity);
	}

	private void updateState(Activity activity) {
		Iterator<Activity> iterator = activities.iterator();
		if(!iterator.hasNext()){
			if (JaldaNixPlatform.getInstance().getCurrentAccount(activity) != null) {
			}
		}
		else{
			ToastUtils.dismissWelcomeToast(activity);
		}
	}

	public void clearAll(){
		for(Activity activity :activities){
			activity.finish();
		}
		activities.clear();
	}

	public synchronized void finishActivitiesExcept(String expectedActivitySimpleName){
		Iterator<Activity> iterator = activities.iterator();
		while(iterator.hasNext()){
			Activity ac = iterator.next();
			// Matching is by simple class name, so same-named classes from different packages are
			// both kept, along with every instance of the kept class.
			if(!ac.getClass().getSimpleName().equals(expectedActivitySimpleName)){
				ac.finish();
				iterator.remove();
			}
		}
	}

}
