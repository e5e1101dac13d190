/*
 * Looks up this app's resources at runtime by name and type through Resources.getIdentifier,
 * against the context's own package, with one thin wrapper per resource type. Two of the wrappers
 * return the resolved color or string value instead of an id. It also holds shared string keys and
 * small numeric codes, writes an Account's nickname and logo into a TextView, and maps a boolean
 * to an Account platform short. None of the methods keep state; each works against the Context it
 * is given.
 */
package com.jaldanix.sdk.common;

import android.content.Context;
import android.widget.TextView;

import com.jaldanix.sdk.bean.Account;

public class ResourceUtils {

    public static final String KEY_FRAGMENT_CLAZZ = "fragmentClazz";

    public static final String PREF_APP_INFO = "preference_app_info";

    public static final String PREF_APP_ID = "preference_app_id";

    public static final String PREF_APP_KEY = "preference_app_key";

    public static final String PREF_APP_CHANNEL_ID = "preference_app_channel_id";

    public static final String KEY_IS_TEMP_ACCOUNT_SHOW = "is_temp_account_show";

    public static final String PREF_WEBVIEW_URL = "preference_webview_url";

    public static final String PREF_FLOATVIEW_ALERT_STATE = "preference_floatview_setting_alert_state";

    public static final String KEY_ACTION_TYPE = "action_type";

    public static final String KEY_PLATFORM = "platform";

    public static final String KEY_ACCOUNT = "account";

    public static final String KEY_CAPTCHA = "captcha";

    public static final String KEY_SHOW_DIALOG = "showDialog";

    /**
     * 闪屏界面类型
     **/
    public static final String KEY_SPLASH_STYLE = "splashStyle";

    /**
     * 更新过临时账号的标记
     **/
    public static final String KEY_UPDATE_TEMP_ACCOUNT_TYPE = "update_temp_account_type";

    public static final int CODE_ZERO = 0;

    public static final int CODE_ONE = 1;

    public static final int CODE_TWO = 2;

    /**
     * 标记是否为绑定到Email或者Phone
     **/
    public static final String KEY_BIND_EMAIL_OR_PHONE_STATE = "bindEmailOrPhoneState";

    public static final short SHORT_ONE = 1;

    /**
     * 标记是否为从取消绑定页面过来
     **/
    public static final String KEY_FROM_CANCEL_BIND = "fromCancelBind";

    public static final int CODE_EIGHT = 8;

    public static final int CODE_NINE = 9;

    public static final int CODE_TEN = 10;

    /**
     * getIdentifier returns 0 when the context's package has no resource with that name and type,
     * so every id wrapper below also returns 0 in that case. Because lookup is by string, a
     * resource that is renamed or stripped at build time turns into 0 here rather than a compile
     * error.
     */
    public static int getResourceId(Context context, String name,
                                    String resType) {
        return context.getResources().getIdentifier(name, resType,
                context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    /**
     * Resources.getDrawable(int) without a theme is the deprecated form; the annotation only
     * silences that warning.
     */
    @SuppressWarnings("deprecation")
    public static void applyAccountView(TextView view, Account account) {
        // The drawable is resolved through the view's own context, so no separate Context
        // parameter is needed.
        Context context = view.getContext();
        // A null account leaves both the text and the drawables exactly as they were.
        if (account != null) {
            view.setText(account.getNick());
            // Only PLATFORM_STAR_GAME gets the logo, placed as the right-hand drawable. Other
            // platforms leave the view's drawables unchanged.
            switch (account.getPlatform()) {
                case Account.PLATFORM_STAR_GAME:
                    // This call sets all four compound slots at once, so any left, top or bottom
                    // drawable already on the view is cleared. The logo is shown at its intrinsic
                    // size.
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            context.getResources().getDrawable(
                                    getDrawableId(context, "lib_logo_star_game")), null);
                    break;
                default:
                    break;
            }
        }
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, name, "color");
    }

    /**
     * This returns a packed ARGB color, whereas getColorId returns the resource id. A missing name
     * resolves to id 0, and getColor(0) throws Resources.NotFoundException.
     */
    public static int getColorValue(Context context, String name) {
        return context.getResources().getColor(
                getResourceId(context, name, "color"));
    }

    /**
     * As with getColorValue, an unknown name reaches getString(0), which throws
     * Resources.NotFoundException instead of returning null.
     */
    public static String getStringValue(Context context, String name) {
        return context.getResources().getString(
                getResourceId(context, name, "string"));
    }

    /**
     * True gives PLATFORM_TEMP (-1) and false gives PLATFORM_STAR_GAME (0). This is not SHORT_ONE.
     */
    public static short toShortFlag(boolean flag) {
        return flag ? Account.PLATFORM_TEMP : Account.PLATFORM_STAR_GAME;
    }

}
