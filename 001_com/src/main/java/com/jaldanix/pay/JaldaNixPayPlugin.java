package com.jaldanix.pay;

import android.content.Context;

import com.evdavan.pay.b_2;
import com.evdavan.pay.d;
import com.evdavan.pay.e;
import com.jaldanix.pay.bean.JaldaNixPayConfig;

/**
 * Each call to createConfig builds a new config object, so configs are not shared between callers.
 */
public class JaldaNixPayPlugin extends d {

    public b_2 createConfig() {
        return new JaldaNixPayConfig();
    }

    /**
     * Returns the shared manager, which is re-initialized with this context on every call.
     */
    @Override
    public e f(Context context) {
        return JaldaNixPayManager.getInstance(context);
    }
}
