/*
 * Looks up resources by name at runtime rather than through generated constants, using
 * getIdentifier against the context's package. Each typed helper passes its resource type, such as
 * "string" or "layout", to getResourceId, and getString and getColor then load the value. It also
 * holds shared intent extra keys and the page size that the record query uses.
 */
package com.jaldanix.pay.resource;

import android.content.Context;

public class ResourceUtil {

    public static final String KEY_URL = "url";
    public static final String KEY_PAY_TYPE = "payType";
    public static final String KEY_FRAGMENT_CLAZZ = "fragmentClazz";
    public static final String KEY_FRAGMENT_BUNDLE = "fragmentBundle";
    /**
     * Records requested per query; RecordQueryTask always asks for page 1 of this size.
     */
    public static final int PAGE_SIZE = 10;
    public static final int DEFAULT_DELAY_MS = 1000;

    public static int getDrawableId(Context context, String drawable) {
        return getResourceId(context, drawable, "drawable");
    }

    public static int getLayoutId(Context context, String layout) {
        return getResourceId(context, layout, "layout");
    }

    public static int getStyleId(Context context, String style) {
        return getResourceId(context, style, "style");
    }

    public static int getColor(Context context, String color) {
        return context.getResources().getColor(getResourceId(context, color, "color"));
    }

    public static String getString(Context context, String string) {
        return context.getResources().getString(getResourceId(context, string, "string"));
    }

    public static int getViewId(Context context, String view) {
        return getResourceId(context, view, "id");
    }

    /**
     * getIdentifier returns 0 for an unknown name. getString and getColor then throw
     * Resources.NotFoundException.
     */
    public static int getResourceId(Context context, String name, String type) {
        // The lookup uses the context's own package, so the resource must exist there under
        // exactly this name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getAnimId(Context context, String anim) {
        return getResourceId(context, anim, "anim");
    }
}
