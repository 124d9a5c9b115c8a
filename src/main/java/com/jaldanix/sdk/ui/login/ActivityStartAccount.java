/*
 * Entry screen of the account flow. start reads the saved accounts from the local database and
 * picks StartAccountFragment when there are none, or SelectAccountFragment otherwise. It then
 * clears the tracked activities and launches in a new task. The host shows the fragment class it
 * was given, with no arguments.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.ui.ActivityTracker;
import com.jaldanix.sdk.ui.BaseActivity;

import java.util.List;

/**
 * 启动帐号
 *
 */
public class ActivityStartAccount extends BaseActivity {

    @Override
    protected void readIntent(Intent intent) {
        fragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
    }

    @Override
    protected void loadFragment() {
        switchFragment(fragmentClazz, null);
    }

    public static void start(Context context) {
        List<Account> accountList = AccountDBManager.getInstance(context).getAccountList();
        Class<? extends Fragment> clazz;
        // A null result from the database is treated the same as an empty list.
        if (accountList == null || accountList.size() == 0) {
            // 没有保存的账号
            clazz = StartAccountFragment.class;
        } else {
            clazz = SelectAccountFragment.class;
        }
        ActivityTracker.getInstance().clearAll();
        Intent intent = new Intent(context, ActivityStartAccount.class);
        intent.putExtra("fragmentClazz", clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
