package net.garrimex.config;

import android.content.Context;

/**
 * Holds the application context for the parts of the help desk that take no Context parameter.
 */
public class GarriMexContext {

    private static final GarriMexContext INSTANCE = new GarriMexContext();
    private Context context;

    private GarriMexContext() {
    }

    public static GarriMexContext getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Keeps the application context so the singleton holds no Activity; the given context is
        // kept when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Returns null until setContext has been called.
     */
    public Context getContext() {
        return context;
    }
}
