/*
 * Hosts TempPayAlertFragment in a new task after clearing the tracked activities. The fragment
 * class travels as a Serializable extra, which readIntent reads back and loadFragment shows with
 * no arguments.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jaldanix.sdk.ui.ActivityTracker;
import com.jaldanix.sdk.ui.BaseActivity;

/**
 * 游客账号提示
 *
 */
public class ActivityTempPayAlertDialog extends BaseActivity {

    @Override
    protected void readIntent(Intent intent) {
        fragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
    }

    @Override
    protected void loadFragment() {
        switchFragment(fragmentClazz, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static void start(Context context) {
        ActivityTracker.getInstance().clearAll();
        Intent intent = new Intent(context, ActivityTempPayAlertDialog.class);
        intent.putExtra("fragmentClazz", TempPayAlertFragment.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
