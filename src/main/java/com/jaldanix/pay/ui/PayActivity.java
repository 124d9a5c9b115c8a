package com.jaldanix.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jaldanix.pay.JaldaNixPayManager;

public class PayActivity extends BaseActivity {

    private int payType;

    @Override
    protected void handleIntent(Intent intent) {
        // Reads the class put in by createIntent. It stays null when the extra is absent, and then
        // loadContent finishes the activity.
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        readPayArgs(intent);
    }

    private void readPayArgs(Intent intent) {
        // Pay arguments are read only for PaymentFragment. payType defaults to PAY_TYPE_ORDER when
        // the extra is missing.
        if (PaymentFragment.class.equals(fragmentClass)) {
            payType = intent.getIntExtra("payType", PaymentFragment.PAY_TYPE_ORDER);
            fragmentArgs.putInt("payType", payType);
            fragmentArgs.putString("url", intent.getStringExtra("url"));
        }
    }

    @Override
    protected void loadContent() {
        switchFragment(fragmentClass, fragmentArgs);
    }

    @Override
    public void finishSelf() {
        super.finishSelf();
        // payType stays 0 for other fragments, so notifyPayStart fires only when a PaymentFragment
        // of type PAY_TYPE_ORDER is closed.
        if (payType == PaymentFragment.PAY_TYPE_ORDER) {
            JaldaNixPayManager.getInstance(mContext).notifyPayStart();
        }
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = new Intent(context, PayActivity.class);
        // NEW_TASK allows starting this activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentClazz", fragmentClazz);
        return intent;
    }
}
