package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

/**
 * Whether the floating window's size or location was changed through updateSizeAndLocation, and
 * whether that change made it full screen.
 */
public enum WebviewUpdateState {
    /**
     * NO_UPDATE: the size and location are still those the window opened with.
     */
    NO_UPDATE,
    UPDATE_OF_FULLSCREEN,
    UPDATE_OF_NO_FULLSCREEN
}
