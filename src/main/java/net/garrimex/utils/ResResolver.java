package net.garrimex.utils;

import android.content.Context;

import net.garrimex.config.GarriMexContext;

/**
 * Looks resources up by name in the host's package, so the help desk needs no R of its own.
 */
public class ResResolver {

    private static int getId(String name, String type) {
        Context context = GarriMexContext.getInstance().getContext();
        // getIdentifier gives 0 when no resource of that name and type is in the host package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * A 0 id is passed on unchanged by the layout and view lookups, so callers must check it.
     */
    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    /**
     * A string resource by name, "" when there is none.
     */
    public static String getString(String name) {
        int id = getId(name, "string");
        // id 0 means there is no such string, and it maps to "".
        return id == 0 ? "" : GarriMexContext.getInstance().getContext().getString(id);
    }
}
