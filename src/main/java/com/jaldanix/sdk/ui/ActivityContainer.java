/*
 * Hosts one fragment chosen by class through an Intent. The static create methods put the fragment
 * class and its arguments into extras. readIntent copies them into fragmentBundle while the base
 * activity is being created, and loadFragment then shows that fragment. Results for request codes
 * 8, 9 and 10 reach the current fragment only when they succeed.
 */
package com.jaldanix.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.jaldanix.sdk.ui.gamedata.GameDataFragment;
import com.jaldanix.sdk.ui.setting.FragmentSetting;

public class ActivityContainer extends BaseActivity {
	private boolean forcePortrait;

	@Override
	protected void readIntent(Intent intent) {
		// A missing or unknown extra leaves fragmentClazz null, and switchFragment then finishes
		// the activity.
		fragmentClazz = (Class<? extends Fragment>)intent.getSerializableExtra("fragmentClazz");
		putIntentExtras(intent);
	}


	private void putIntentExtras(Intent intent){
		// Each fragment class receives only its own extras and all others are dropped; for
		// example, a settings Intent gives the fragment just showDialog, which is false if absent.
		if(FragmentSetting.class.equals(fragmentClazz)){
			fragmentBundle.putBoolean("showDialog", intent.getBooleanExtra("showDialog", false));
		}
		if(SplashFragment.class.equals(fragmentClazz)){
			fragmentBundle.putInt("splashStyle", intent.getIntExtra("splashStyle", 0));
		}
		if(GameDataFragment.class.equals(fragmentClazz)){
			fragmentBundle.putString("URL", intent.getStringExtra("URL"));
		}
	}

	@Override
	protected void loadFragment() {
		switchFragment(fragmentClazz, fragmentBundle);
	}

	public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClazz){
		Intent intent = new Intent(context, ActivityContainer.class);
		// NEW_TASK lets callers start this activity from a context that is not an activity, such
		// as a service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fragmentClazz", fragmentClazz);
		return intent;
	}

	public static Intent createSettingIntent(Context context, boolean showDialog){
		Intent intent = createIntent(context, FragmentSetting.class);
		intent.putExtra("showDialog", showDialog);
		return intent;
	}

	public static Intent createSplashIntent(Context context, int splashStyle){
		Intent intent = createIntent(context, SplashFragment.class);
		intent.putExtra("splashStyle", splashStyle);
		return intent;
	}

	public static Intent createUrlIntent(Context context, String URL){
		Intent intent = createIntent(context, GameDataFragment.class);
		intent.putExtra("URL", URL);
		return intent;
	}
	@Override
	protected void setOrientation(int orientation) {
		if (forcePortrait){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.setOrientation(orientation);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request codes 9, 8 and 10 are handled by the current fragment itself
		if(requestCode==9) {
			// A failed or cancelled result for these codes is dropped here instead of reaching the
			// base handler.
			if(resultCode != Activity.RESULT_OK)
			{
				return;
			}
			currentFragment().onActivityResult(requestCode,resultCode,data);
		}else if(requestCode==8) {
			if(resultCode != Activity.RESULT_OK)
			{
				return;
			}
			currentFragment().onActivityResult(requestCode,resultCode,data);
		}else if(requestCode==10) {
			if(resultCode != Activity.RESULT_OK)
			{
				return;
			}
			currentFragment().onActivityResult(requestCode,resultCode,data);
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
