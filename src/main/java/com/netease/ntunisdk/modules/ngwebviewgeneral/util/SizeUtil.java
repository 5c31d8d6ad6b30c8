package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

/**
 * Sizes from the design drafts: "G10" is drawn on a 1920 x 1080 screen, the WeChat-style notice
 * dialog on a 1334 x 750 one; a design size is scaled by the real screen.
 */
public class SizeUtil {

    private static final float G10_WIDTH = 1920f;
    private static final float G10_HEIGHT = 1080f;
    private static final float DIALOG_SHORT_SIDE = 750f;

    public static int dpToPx(Context context, int dp) {
        // Rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getWidthPxOfG10(int screenWidth, int designPx) {
        // Example: a 1280 px wide screen makes 100 design px into 66.7.
        return screenWidth * designPx / G10_WIDTH;
    }

    public static float getHeightPxOfG10(int screenHeight, int designPx) {
        return screenHeight * designPx / G10_HEIGHT;
    }

    public static float getWidthPxOfWeiXinDialog(int screenWidth, int screenHeight, int designPx) {
        // Both sides scale by the short screen side, so the dialog keeps its design shape: short
        // side 1080 and 375 design px give 540.
        return Math.min(screenWidth, screenHeight) * designPx / DIALOG_SHORT_SIDE;
    }

    public static float getHeightPxOfWeiXinDialog(int screenWidth, int screenHeight, int designPx) {
        return Math.min(screenWidth, screenHeight) * designPx / DIALOG_SHORT_SIDE;
    }
}
