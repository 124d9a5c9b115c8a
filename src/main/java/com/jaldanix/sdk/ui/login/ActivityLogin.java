/*
 * Hosts one login-flow fragment chosen by the caller. The static helpers put the fragment class
 * and a short platform code into the Intent. readIntent reads them back into fields that
 * loadFragment then uses to switch to that fragment. For LocalLoginFragment it also copies the
 * platform, a preset account name and an action type into the fragment arguments. A platform other
 * than 0 gives a slide-up entry and a slide-down exit when finishSelf closes the screen.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jaldanix.sdk.ui.ActivityTracker;
import com.jaldanix.sdk.ui.BaseActivity;

/**
 * 登录相关的Activity
 *
 */
public class ActivityLogin extends BaseActivity {
    private static final String TAG = "ActivityLogin";
    /**
     * Used when the Intent has no platform extra; since -1 is not 0, such launches get the slide
     * animations.
     */
    private short defaultPlatform = -1;
    private short platform;

    @Override
    protected void readIntent(Intent intent) {
        fragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        platform = intent.getShortExtra("platform", defaultPlatform);
        // Must come after the platform is read, because it copies that field into the fragment
        // bundle.
        putLoginArgs(intent);
        // 设置进入动画
        animateIn(platform);
    }

    private void putLoginArgs(Intent intent) {
        // Only LocalLoginFragment gets these extras; absent extras are stored as null.
        if (LocalLoginFragment.class.equals(fragmentClazz)) {
            fragmentBundle.putShort("platform", platform);
            fragmentBundle.putString("account", intent.getStringExtra("account"));
            fragmentBundle.putString("action_type", intent.getStringExtra("action_type"));
        }
    }

    @Override
    protected void loadFragment() {
        switchFragment(fragmentClazz, fragmentBundle);
    }

    /***
     * @param clazz    fragment class
     * @param platform 平台
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> clazz, short platform) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("fragmentClazz", clazz);
        intent.putExtra("platform", platform);
        return intent;
    }

    /***
     * 本地帐号登陆配置账号
     *
     * @param clazz    fragment class
     * @param platform 平台
     * @param account  传递的用户名
     */
    public static void startWithAccount(Context context, Class<? extends Fragment> clazz, short platform, String account) {
        Intent intent = createIntent(context, clazz, platform);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }


    public static void start(Context context, Class<? extends Fragment> clazz, short platform) {
        context.startActivity(createIntent(context, clazz, platform));
    }

    /**
     * 平台不为0时使用滑入动画
     */
    public void animateIn(Short platform) {
        // The primitive field is boxed on the way in, so the argument is never null for these
        // internal calls.
        if (platform != 0) {
            setTransitionAnim(getResId("lib_slide_up_in", "anim"), 0);
        }
    }

    public void animateOut(Short platform) {
        if (platform != 0) {
            setTransitionAnim(getResId("lib_slide_down_out", "anim"), 0);
        }
    }

    /**
     * 清空页面栈后在新任务中启动
     */
    public static void startNewTask(Context context, Class<? extends Fragment> clazz) {
        // Clears the tracked activities before launching. FLAG_ACTIVITY_NEW_TASK lets a
        // non-Activity context start the screen. Platform 0 means this launch gets no slide
        // animation.
        ActivityTracker.getInstance().clearAll();
        Intent intent = createIntent(context, clazz, (short) 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void finishSelf() {
        // Sets the exit animation after the superclass finish, using the platform read from the
        // launching Intent.
        super.finishSelf();
        animateOut(platform);
    }
}
