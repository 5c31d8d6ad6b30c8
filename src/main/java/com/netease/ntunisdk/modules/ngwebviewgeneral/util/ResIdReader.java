package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's package; 0 means not found.
 */
public class ResIdReader {

    /**
     * name is the bare resource name, without type or package; 0 if absent.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
