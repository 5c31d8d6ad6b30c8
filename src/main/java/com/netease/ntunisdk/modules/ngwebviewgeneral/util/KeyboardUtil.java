package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;

/**
 * Tells the floating window when the soft keyboard comes up or goes down, from the visible part of
 * the window: the keyboard is up when more than a quarter of the screen height is covered. A full
 * screen window is padded at the bottom meanwhile, so the page's input field stays above it.
 */
public class KeyboardUtil {

    private static FrameLayout sRoot;
    private static ViewTreeObserver.OnGlobalLayoutListener sListener;

    /** Replaces the listener of an earlier call, so the window has one at a time. */
    public static void assistActivity(final FrameLayout root, final UniWebView webView, final boolean fullScreen,
                                      final int screenHeight, final NgWebviewProxy2.KeyboardListener listener) {
        // Drops the listener of the previous root, which would otherwise keep firing and keep its
        // root alive.
        if (sRoot != null && sListener != null) {
            sRoot.getViewTreeObserver().removeOnGlobalLayoutListener(sListener);
        }
        sRoot = root;
        sListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Notifies only on a change, so repeated layouts with the keyboard up stay silent.
            private boolean keyboardUp;

            @Override
            public void onGlobalLayout() {
                if (webView == null || listener == null) {
                    return;
                }
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Example: screenHeight 2000 and visible bottom 1200 give covered 800, more than
                // 500, so the keyboard counts as up.
                int covered = screenHeight - visible.bottom;
                boolean up = covered > screenHeight / 4;
                if (up == keyboardUp) {
                    return;
                }
                keyboardUp = up;
                if (fullScreen) {
                    // Padding by the covered height lifts the content above the keyboard; it goes
                    // back to 0 when the keyboard hides.
                    root.setPadding(0, 0, 0, up ? covered : 0);
                }
                if (up) {
                    listener.up();
                } else {
                    listener.down();
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(sListener);
    }
}
