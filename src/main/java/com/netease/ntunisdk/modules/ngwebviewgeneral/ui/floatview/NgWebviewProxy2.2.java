package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.MultiWindowModeAdapterUtil;

/**
 * Floating web view proxy. The sensor listener below reacts to display rotation by adjusting
 * the black borders, navigation bars, and the floating window layout.
 */
public class NgWebviewProxy2 {

    private Activity mGameContext;

    private int mScreenWidth, mScreenHeight;

    private int rotation; // 0 portrait, 1 landscape, 2 reverse portrait, 3 reverse landscape

    private boolean isSensorChanged = false;

    private FrameLayout mUniWvRootView;
    private FrameLayout mUniWvContainer;

    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    private RelativeLayout mRightNavigationBar;

    private LinearLayout mBlackBorderTop;
    private LinearLayout mBlackBorderRight;

    // In split-screen / multi-window mode the black border is dropped
    private boolean isCloseBlackBorderOfMultiWindow = false;

    private WebviewParams wvParams;

    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;

    // Whether the web view is treated as full screen for the black borders
    private boolean isRealFullScreen = false;

    // Whether the draggable web view is currently shown full screen
    private boolean isDraggableFullScreen = false;

    // Whether the first landscape drag size and position still has to be set
    private boolean isSetFirstLandscapeDragSize = true;

    private boolean isSetFistPortraitDragSize = true;

    SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Runs on every sensor event but acts only when the display rotation differs from the
            // cached value, so repeated events at the same orientation cost one getRotation() call
            // and nothing more.
            if(rotation != ((WindowManager)mGameContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
                if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
                    return;
                }
                isSensorChanged = true;
                int currentRotation = ((WindowManager)mGameContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // 999 is not a valid Surface rotation, so this branch runs once, on the first
                // change seen while rotation still holds 999; it decides the multi-window black
                // border and sets the cached rotation without resetting the drag restore size.
                if (rotation == 999) {
                    // Rotations 2 and 3 pass true to the multi-window check and 0 and 1 pass
                    // false.
                    if (currentRotation == 2 || currentRotation == 3) {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mGameContext, true);
                    } else {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mGameContext, false);
                    }
                    // When the multi-window check closes the borders, both borders are given a
                    // fixed 90-pixel thickness, -1 (MATCH_PARENT) along their long side.
                    if (isCloseBlackBorderOfMultiWindow) {
                        mBlackBorderRight.setLayoutParams(new RelativeLayout.LayoutParams(90, -1));
                        mBlackBorderTop.setLayoutParams(new RelativeLayout.LayoutParams(-1, 90));
                    }
                    rotation = ((WindowManager)mGameContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                } else {
                    // The cached rotation must be updated before the switch below, which branches
                    // on it; setDefaultDraggableRestoreSize() then sees the new orientation.
                    rotation = ((WindowManager)mGameContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    if (wvParams.isDraggable() && wvParams.isNavigationBarVisible()) {
                        setDefaultDraggableRestoreSize();
                    }
                }
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, rotation: " + rotation);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isCloseBlackBorderOfMultiWindow: " + isCloseBlackBorderOfMultiWindow);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, WebviewUpdateState: " + mWebviewUpdateState);
                // With no pending update the full-screen flag alone decides. After an update it is
                // true only for UPDATE_OF_FULLSCREEN, with full screen or any nonzero width or
                // height, and without the no-adaptive flag.
                isRealFullScreen = WebviewUpdateState.NO_UPDATE.equals(mWebviewUpdateState) ? !!wvParams.isFullScreen() : ((wvParams.isFullScreen() || wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && WebviewUpdateState.UPDATE_OF_FULLSCREEN.equals(mWebviewUpdateState) && !wvParams.isFullScreenNoAdaptive());
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isRealFullScreen: " + isRealFullScreen);
                switch (rotation) {
                    case 0: // Portrait
                    {
                        // The top border is skipped for surveys and when multi-window mode has
                        // closed the black border.
                        if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow) {
                            showTopBlackBorder();
                        }
                        // Both sizes at 0 means the view fills the screen; the adaptable-off flag
                        // and drag mode also keep the current size, so only a sized, non-draggable
                        // view is re-fitted to portrait.
                        if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0 || wvParams.isCloseHorAndVerAdaptable() || wvParams.isDraggable()) {
                            //full screen
                        } else {
                            handleNoFullScreenRotateOfPortrait();
                        }
                        if (wvParams.isNavigationBarVisible()) {
                            showBottomNavigationBar();
                        }
                        // In portrait a draggable view is forced full screen once; the flag keeps
                        // later portrait events from resizing it again.
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            isDraggableFullScreen = true;
                            // Only a portrait event that is the first handled event takes the
                            // screen-size path; later ones pass "0,0" and "9999,9999" to
                            // updateSizeAndLocation.
                            if (isSetFistPortraitDragSize) {
                                updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                            } else {
                                updateSizeAndLocation("0,0", "9999,9999");
                            }
                        }
                    }
                    break;
                    case 1: // Landscape
                    {
                        // Landscape and reverse landscape mirror each other: the border and the
                        // right navigation bar swap parent edges, and the container sits between
                        // them. Each addRule with 0 clears the rule from the other orientation,
                        // since the same LayoutParams objects are reused.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.black_border_right);
                        mBlackBorderRight.setLayoutParams(params);

                        params = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.right_navigation_bar);
                        mRightNavigationBar.setLayoutParams(params);

                        params = (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                        params.addRule(RelativeLayout.LEFT_OF, R.id.right_navigation_bar);
                        params.addRule(RelativeLayout.RIGHT_OF, R.id.black_border_right);
                        // isInMultiWindowMode() exists only from API 24 (N); the version check
                        // must stay before the call.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGameContext.isInMultiWindowMode()) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        mUniWvContainer.setLayoutParams(params);
                        // A draggable view that is not full screen gets no right border.
                        if (isRealFullScreen && !wvParams.isSurvey() && (!wvParams.isDraggable() || isDraggableFullScreen) && !isCloseBlackBorderOfMultiWindow) {
                            showRightBlackBorder();
                        }
                        if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0 || wvParams.isCloseHorAndVerAdaptable() || wvParams.isDraggable()) {
                            //full screen
                        } else {
                            handleNoFullScreenRotateOfLandscape();
                        }
                        if (wvParams.isNavigationBarVisible()) {
                            // A floating draggable view puts its navigation bar on top; a
                            // full-screen one keeps it on the right edge.
                            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                                showTopNavigationBar();
                            } else {
                                showRightNavigationBar();
                            }
                        }
                        // The first landscape drag size is applied once; the flag is cleared after
                        // it whichever branch ran.
                        if (isSetFirstLandscapeDragSize) {
                            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                                mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                                // Default floating size: a third of the screen width and the
                                // screen height minus 20. For example a 2400 x 1080 screen gives
                                // 792 x 1060.
                                if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {//No size given, use the default
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                                    updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                                    mUniWvRootViewLayoutParams.width = (int) (mScreenWidth * 0.33);
                                    mUniWvRootViewLayoutParams.height = mScreenHeight - 20;
                                    mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "width: " + mUniWvRootViewLayoutParams.width);
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "height: " + mUniWvRootViewLayoutParams.height);
                                    // A null or empty floating value counts as "Left". With no x
                                    // origin the window starts 50 pixels in, or 100 when the
                                    // device has a cutout, which sits on the left in this
                                    // rotation.
                                    if (("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) && wvParams.getOriginX() == 0) {
                                        mUniWvRootViewLayoutParams.x = (wvParams.isHasCutout() ? 100 : 50);
                                    } else if ("Right".equals(wvParams.getFloating()) && wvParams.getOriginX() == 0) {//Floating right without an x origin
                                        // Right-aligned with a 50-pixel margin. On a 2400-wide
                                        // screen with width 792, x = 2400 - 792 - 50 = 1558.
                                        mUniWvRootViewLayoutParams.x = mScreenWidth - mUniWvRootViewLayoutParams.width - 50;
                                    } else {
                                        mUniWvRootViewLayoutParams.x = wvParams.getOriginX();
                                    }
                                    // A y origin of 0 means unset and falls back to 10 pixels from
                                    // the top.
                                    if (wvParams.getOriginY() == 0) {
                                        mUniWvRootViewLayoutParams.y = 10;
                                    } else {
                                        mUniWvRootViewLayoutParams.y = wvParams.getOriginY();
                                    }
                                } else if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) { //Drag mode with a given size
                                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                                }
                                // Pushes the changed width, height, gravity and position to the
                                // window; the fields above have no effect until this call.
                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            } else if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating()) && isDraggableFullScreen) { // Draggable full screen
                                setDefaultDraggableRestoreSize();
                                updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                            }
                            isSetFirstLandscapeDragSize = false;
                        }
                    }
                    break;
                    case 2: // Reverse portrait
                    {
                        if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow) {
                            showTopBlackBorder();
                        }
                        if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0 || wvParams.isCloseHorAndVerAdaptable() || wvParams.isDraggable()) {
                            //full screen
                        } else {
                            handleNoFullScreenRotateOfPortrait();
                        }
                        if (wvParams.isNavigationBarVisible()) {
                            showBottomNavigationBar();
                        }
                        // Same one-time forced full screen as in portrait.
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            isDraggableFullScreen = true;
                            if (isSetFistPortraitDragSize) {
                                updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                            } else {
                                updateSizeAndLocation("0,0", "9999,9999");
                            }
                        }
                    }
                    break;
                    case 3: // Reverse landscape
                    {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.black_border_right);
                        mBlackBorderRight.setLayoutParams(params);

                        params = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.right_navigation_bar);
                        mRightNavigationBar.setLayoutParams(params);

                        params = (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                        params.addRule(RelativeLayout.LEFT_OF, R.id.black_border_right);
                        params.addRule(RelativeLayout.RIGHT_OF, R.id.right_navigation_bar);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGameContext.isInMultiWindowMode()) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        mUniWvContainer.setLayoutParams(params);
                        if (isRealFullScreen && !wvParams.isSurvey() && (!wvParams.isDraggable() || isDraggableFullScreen) && !isCloseBlackBorderOfMultiWindow) {
                            showRightBlackBorder();
                        }
                        if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0 || wvParams.isCloseHorAndVerAdaptable() || wvParams.isDraggable()) {
                            //full screen
                        } else {
                            handleNoFullScreenRotateOfLandscape();
                        }
                        if (wvParams.isNavigationBarVisible()) {
                            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                                showTopNavigationBar();
                            } else {
                                showRightNavigationBar();
                            }
                        }
                        // Same one-time first landscape sizing as in landscape, shared through the
                        // same flag, so only the first landscape-type rotation applies it.
                        if (isSetFirstLandscapeDragSize) {
                            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                                mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                                if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {//No size given, use the default
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                                    updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                                    mUniWvRootViewLayoutParams.width = (int) (mScreenWidth * 0.33);
                                    mUniWvRootViewLayoutParams.height = mScreenHeight - 20;
                                    mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "width: " + mUniWvRootViewLayoutParams.width);
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "height: " + mUniWvRootViewLayoutParams.height);
                                    if (("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) && wvParams.getOriginX() == 0) {
                                        // In reverse landscape the cutout is on the right, so the
                                        // extra 100-pixel margin moves from the left default to
                                        // the right one.
                                        mUniWvRootViewLayoutParams.x = 50;
                                    } else if ("Right".equals(wvParams.getFloating()) && wvParams.getOriginX() == 0) {//Floating right without an x origin
                                        mUniWvRootViewLayoutParams.x = mScreenWidth - mUniWvRootViewLayoutParams.width - (wvParams.isHasCutout() ? 100 : 50);
                                    } else {
                                        mUniWvRootViewLayoutParams.x = wvParams.getOriginX();
                                    }
                                    if (wvParams.getOriginY() == 0) {
                                        mUniWvRootViewLayoutParams.y = 10;
                                    } else {
                                        mUniWvRootViewLayoutParams.y = wvParams.getOriginY();
                                    }
                                } else if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) { //Drag mode with a given size
                                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                                }

                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            } else if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating()) && isDraggableFullScreen) {
                                setDefaultDraggableRestoreSize();
                                updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                            }
                            isSetFirstLandscapeDragSize = false;
                        }
                    }
                    break;
                }
                // Cleared after any handled rotation, so only an initial portrait event uses the
                // screen-size drag path.
                isSetFistPortraitDragSize = false;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

}
