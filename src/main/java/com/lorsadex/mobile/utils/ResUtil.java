/*
 * Resolves resource names to integer ids at runtime. Each public getter passes one fixed type
 * string ("id", "layout", "string", "drawable", "array", "style", "anim") to a single private
 * lookup, which searches the context's own package.
 */
package com.lorsadex.mobile.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Looks resources up by name at runtime in the app's own package. Returns 0 when the name is
 * missing (or the context is null); never throws.
 */
public final class ResUtil {

    private ResUtil() {
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * Example: getLayoutId(ctx, "main") searches type "layout" under ctx.getPackageName(). A null
     * context or empty name returns 0 without touching Resources, and 0 is also the result for an
     * unknown name, so callers must check for 0 before using the id.
     */
    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        try {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }
}
