package com.jaldanix.sdk.util;

import android.content.Context;
import android.widget.Toast;

import com.jaldanix.sdk.common.ResourceUtils;

/**
 * Toasts are built with the application context and must be shown from a thread with a Looper.
 */
public class ToastUtils {

    private static Toast toast = null;

    private static Toast welcomeToast = null;

    /**
     * Reuses a single toast, so a new message replaces the one on screen.
     */
    public static void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        }
        toast.setText(message);
        toast.show();
    }

    /**
     * Shows the string lib_welcome_back followed by the nick ("欢迎回来，" when the string is not
     * in the host's resources). The toast is kept until dismissWelcomeToast; a second call
     * replaces it.
     */
    public static void showWelcomeToast(Context context, String nick) {
        dismissWelcomeToast(context);
        int id = ResourceUtils.getResourceId(context, "lib_welcome_back", "string");
        String welcome = id != 0 ? context.getString(id) : "欢迎回来，";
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
