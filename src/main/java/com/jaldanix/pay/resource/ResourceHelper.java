/*
 * Looks up app resources by name at run time through Resources.getIdentifier in the app's own
 * package. Also holds the intent extra keys and numeric constants the payment screens share.
 */
package com.jaldanix.pay.resource;

import android.content.Context;

/**
 * 这个类中保存SDK中定义的资源id和整数常量
 */
public class ResourceHelper {

    public static final String URL_KEY = "url";

    public static final String PAY_TYPE_KEY = "payType";

    /**
     * Page size for record queries; RecordQueryTask always asks for page 1 with this size.
     */
    public static final int PAGE_SIZE = 10;

    public static final int DELAY_MS = 1000;

    public static final String FRAGMENT_CLASS_KEY = "fragmentClazz";

    public static final String FRAGMENT_BUNDLE_KEY = "fragmentBundle";

    /**
     * Returns 0 when no resource of that name and type exists. getString and getColor then pass 0
     * to Resources, which throws Resources.NotFoundException.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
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

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getResourceId(context, name, "color"));
    }

    public static int getAnimId(Context context, String name) {
        return getResourceId(context, name, "anim");
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getResourceId(context, name, "string"));
    }
}
