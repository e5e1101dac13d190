/*
 * Factory that supplies a JaldaNixPayConfig as the config and returns the JaldaNixPayManager
 * singleton as the SDK, so every createSdk call yields the same instance.
 */
package com.jaldanix.pay;

import android.content.Context;

import com.evdavan.pay.PaySdk;
import com.evdavan.pay.SdkConfig;
import com.evdavan.pay.SdkFactory;
import com.jaldanix.pay.bean.JaldaNixPayConfig;

public class JaldaNixPayPlugin extends SdkFactory {

    public SdkConfig createConfig() {
        return new JaldaNixPayConfig();
    }

    @Override
    public PaySdk createSdk(Context context) {
        return JaldaNixPayManager.getInstance(context);
    }
}
