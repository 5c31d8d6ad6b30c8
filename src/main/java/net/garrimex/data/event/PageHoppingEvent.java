package net.garrimex.data.event;

import android.os.Bundle;

/**
 * Asks the help-desk UI to go to another page; code 1009 opens the URL in "intent_url".
 */
public class PageHoppingEvent {

    private final int code;
    /**
     * The Bundle is kept as given, not copied, so later changes to it show through.
     */
    private final Bundle bundle;

    public PageHoppingEvent(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    public int getCode() {
        return code;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
