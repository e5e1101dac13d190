/*
 * Builds the launch Intent for the pay screen activity and configures it from that Intent.
 * createIntent stores a fragment class; handleIntent reads it back, and for PaymentFragment only
 * also copies payType and url into fragmentArgs. initContent then pushes that fragment.
 */
package com.jaldanix.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jaldanix.pay.JaldaNixPayManager;

public class PayActivity extends BaseActivity {
    private int payType;

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = new Intent(context, PayActivity.class);
        // NEW_TASK lets the activity be started from a non-activity Context. A Class object is
        // Serializable, so it can travel as an extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentClazz", fragmentClazz);
        return intent;
    }

    private void readPayExtras(Intent intent) {
        // For other fragment classes nothing is copied and payType stays 0. A missing "payType"
        // extra defaults to PAY_TYPE_ORDER, which is 1.
        if (PaymentFragment.class.equals(fragmentClass)) {
            payType = intent.getIntExtra("payType", PaymentFragment.PAY_TYPE_ORDER);
            fragmentArgs.putInt("payType", payType);
            fragmentArgs.putString("url", intent.getStringExtra("url"));
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        readPayExtras(intent);
    }

    @Override
    protected void initContent() {
        switchFragment(fragmentClass, fragmentArgs);
    }

    @Override
    public void finishSelf() {
        // Also reached when the navigator pops its last fragment. notifyPayStart is called only
        // when payType is 1, so screens other than PaymentFragment, where payType is 0, do not
        // trigger it.
        super.finishSelf();
        if (payType == PaymentFragment.PAY_TYPE_ORDER) {
            JaldaNixPayManager.getInstance(mContext).notifyPayStart();
        }
    }
}
