/*
 * Hosts RegisterResetFragment for registering, recovering a password or updating a temporary
 * account; the mode travels as an int extra. readIntent copies the mode (default TYPE_REGISTER)
 * and an update type (default -1) into the fragment arguments, so the one shared fragment receives
 * both values.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.content.Intent;

import com.jaldanix.sdk.ui.BaseActivity;

/**
 * 注册相关的Activity
 *
 */
public class ActivityRegister extends BaseActivity {

    /**
     * 通过这个字段区分页面类型
     */
    public static final String FRAGMENT_TYPE_KEY = "extra_fragment_type";

    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_FORGET_PASSWORD = 1;
    public static final int TYPE_UPDATE_TEMP_ACCOUNT = 2;

    private int fragmentType;
    private int tempAccountType;

    @Override
    protected void readIntent(Intent intent) {
        fragmentType = intent.getIntExtra(FRAGMENT_TYPE_KEY, TYPE_REGISTER);
        tempAccountType = intent.getIntExtra("update_temp_account_type", -1);

        fragmentBundle.putInt(FRAGMENT_TYPE_KEY, fragmentType);
        fragmentBundle.putInt("update_temp_account_type", tempAccountType);
    }

    @Override
    protected void loadFragment() {
        // 注册和忘记密码共用这个Fragment
        switchFragment(RegisterResetFragment.class, fragmentBundle);
    }

    /**
     * Sets only the mode, so the fragment receives an update type of -1.
     */
    public static void start(Context context, int fragmentType) {
        Intent intent = new Intent(context, ActivityRegister.class);
        intent.putExtra(FRAGMENT_TYPE_KEY, fragmentType);
        context.startActivity(intent);
    }

    /**
     * Builds the Intent without starting it, leaving the launch to the caller.
     */
    public static Intent createIntent(Context context, int fragmentType, int tempAccountType) {
        Intent intent = new Intent(context, ActivityRegister.class);
        intent.putExtra(FRAGMENT_TYPE_KEY, fragmentType);
        intent.putExtra("update_temp_account_type", tempAccountType);
        return intent;
    }

}
