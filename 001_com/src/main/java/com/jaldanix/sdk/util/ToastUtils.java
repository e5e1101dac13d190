package com.jaldanix.sdk.util;

import android.content.Context;
import android.widget.Toast;

import com.jaldanix.pay.util.ToastUtil;
import com.jaldanix.sdk.common.ResourceUtils;

/**
 * Toasts are built with the application context and must be shown from a thread with a Looper.
 */
public class ToastUtils {

    private static Toast welcomeToast = null;

    /**
     * Reuses the pay package's single toast, so a new message replaces the one on screen.
     */
    public static void showToast(Context context, String message) {
        ToastUtil.showToast(context.getApplicationContext(), message);
    }

    /**
     * Shows the string lib_welcome_back followed by the nick. The toast is kept until
     * dismissWelcomeToast; a second call replaces it.
     */
    public static void showWelcomeToast(Context context, String nick) {
        dismissWelcomeToast(context);
        String welcome = ResourceUtils.getStringValue(context, "lib_welcome_back");
        welcomeToast = Toast.makeText(context.getApplicationContext(), welcome + nick, Toast.LENGTH_LONG);
        welcomeToast.show();
    }

    /**
     * Cancels the welcome toast if one was shown; otherwise does nothing.
     */
    public static void dismissWelcomeToast(Context context) {
        if (welcomeToast != null) {
            welcomeToast.cancel();
            welcomeToast = null;
        }
    }
}
