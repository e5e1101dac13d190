/*
 * Stand-in for the outside Alipay payment plug-in (com.jaldanix.pay.alipayplugin.MobileSecurePayer),
 * which is not part of this project. It never pays: every call answers "unpaid" so the pay page
 * flow (PaymentFragment) can run without the real plug-in.
 */
package com.jaldanix.pay.alipayplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {

    /**
     * Alipay status for a payment the user did not complete; anything but 9000 means unpaid.
     */
    static final int RESULT_STATUS_UNPAID = 6001;

    static final String RESULT_UNAVAILABLE = "resultStatus={" + RESULT_STATUS_UNPAID
            + "};memo={支付插件在此环境中不可用};result={}";

    public MobileSecurePayer() {
    }

    /**
     * Returns at once. A background thread then posts exactly one Message to handler, with the
     * given what and, as obj, a result string of the form
     * "resultStatus={N};memo={...};result={...}". Here N is always 6001 (not paid). orderInfo and
     * activity are not used.
     */
    public boolean pay(String orderInfo, final Handler handler, final int what, Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(what, RESULT_UNAVAILABLE);
                handler.sendMessage(message);
            }
        }, "MobileSecurePayer").start();
        return true;
    }
}
