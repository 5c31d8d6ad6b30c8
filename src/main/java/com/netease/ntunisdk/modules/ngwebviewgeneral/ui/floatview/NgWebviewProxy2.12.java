package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2
{
    private WebViewCallback mWebViewCallback;

    private Activity mGameContext;
    private UniWebView uniWv;
    OutJumpDialog outJumpDialog;
    private WebviewParams wvParams;
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private FrameLayout mUniWvRootView;

    private boolean isReadyToRestore = false;
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    private int restoreX = 0;
    private int restoreY = 0;
    private int rotation;
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean isCloseBlackBorderOfMultiWindow = false;
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
    private boolean isRealFullScreen = false;	//判断此时真实的全屏／非全屏状态，主要是为了处理部分非全屏，部分全屏适配刘海屏的问题

    private int updateLocationX = 0;
    private int updateLocationY = 0;
    private int updateSizeWidth = 0;
    private int updateSizeHeight = 0;

    private boolean isDraggableFullScreen = false;	//是否处于可拖动窗口全屏状态，由于可拖动窗口全屏状态实际上还是盖在非全屏状态上，因此可拖动窗口全屏状态 并不会改变  isRealFullScreen 的值
    private boolean isSetFirstLandscapeDragSize = true;	//第一次横屏可拖动窗口 更新控件尺寸
    private boolean isSetFistPortraitDragSize = true;	//第一次竖屏可拖动窗口 更新控件尺寸

    public class CallbackInterface {
        @JavascriptInterface
        public void nativeCall(final String action, final String data) {
            NgWebviewLog.i("UniSDK NgWebviewProxy2", "[CallbackInterface] $CallbackInterface.nativeCall, action:"+action+", data:"+data);
            // action is compared by calling equals on it, so a null action from JavaScript throws
            // before anything is handled or forwarded.
            if (action.equals("close")) {
                closeWebview("js");
            } else if (action.equals("log")) {
                try {
                    JSONObject obj = new JSONObject(data);
                    NgWebviewLog.i(obj.getString("tag"), obj.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(action.equals("toast")){
                // The 'log' and 'toast' branches parse data as a JSON object; malformed data or a
                // missing key only prints the stack trace, and the call is still forwarded to the
                // callback below.
                try {
                    JSONObject obj = new JSONObject(data);
                    String content = obj.getString("message");
                    Toast.makeText(mGameContext,content, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This method runs on the WebView's JavaScript bridge thread, so the callback is
            // posted to the UI thread; every action, including 'close', is forwarded after the
            // local handling above.
            if (mWebViewCallback != null) {
                mGameContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NgWebviewLog.i("UniSDK NgWebviewProxy2", "WebViewProxy [CallbackInterface] OnWebViewListener.OnAction, current thread=" + Thread.currentThread().getId());
                        mWebViewCallback.surveyNotifyNative(action, data);
                    }
                });
            }
        }
    }

    /**
     * 针对问题设备或模拟器，按横竖屏分别调整导航栏、黑边及可拖动窗口的尺寸与位置
     */
    private void handleProblemDeviceOrMulator() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleProblemDeviceOrMulator...");
        if (this.mScreenWidth > this.mScreenHeight) {/* 横竖屏的判断，如果宽大于高则是横屏*/
            // Because && binds tighter than ||, any non-zero configured width triggers the
            // landscape non-fullscreen handling on its own; the adaptable and draggable checks
            // only guard the height-only case.
            if (wvParams.getWidth() != 0
                    || wvParams.getHeight() != 0 && !wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                handleNoFullScreenRotateOfLandscape();
            }
            if (wvParams.isNavigationBarVisible()) {
                if (!wvParams.isDraggable() || isDraggableFullScreen) {
                    showRightNavigationBar();
                } else {
                    showTopNavigationBar();
                }
            }
            // Landscape sizing of the draggable window happens once; the flag is cleared at the
            // end even when neither branch applies, so later rotations keep the existing window
            // layout.
            if (isSetFirstLandscapeDragSize) {
                if (wvParams.isDraggable() && !isDraggableFullScreen) {
                    mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    /*默认不设置宽度大小时进行宽度大小的调整，可拖动窗口初始化 尺寸设置*/
                    if ((wvParams.getWidth() == 0) && (wvParams.getHeight() == 0)) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                        // Default draggable window is a third of the screen width and 20 px
                        // shorter than the screen, e.g. 2400x1080 gives 792x1060.
                        int defaultDraggableWidth = (int) (mScreenWidth * 0.33);
                        int defaultDraggableHeight = mScreenHeight - 20;
                        updateNavigationSizeAndLocation(defaultDraggableWidth, defaultDraggableHeight);
                        mUniWvRootViewLayoutParams.width = (int) (mScreenWidth * 0.33);
                        mUniWvRootViewLayoutParams.height = mScreenHeight - 20;
                        mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "width: " + mUniWvRootViewLayoutParams.width);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "height: " + mUniWvRootViewLayoutParams.height);
                        // An empty or 'Left' floating value with no configured originX puts the
                        // window 50 px from the left edge; 'Right' mirrors it, e.g. 2400 - 792 -
                        // 50 = 1558.
                        if (("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) && (wvParams.getOriginX() == 0)) {
                            mUniWvRootViewLayoutParams.x = 50;
                        } else if (("Right".equals(wvParams.getFloating())) && (wvParams.getOriginX() == 0)) {
                            mUniWvRootViewLayoutParams.x = mScreenWidth - mUniWvRootViewLayoutParams.width - 50;
                        } else {
                            mUniWvRootViewLayoutParams.x = wvParams.getOriginX();
                        }
                        if (wvParams.getOriginY() == 0) {
                            mUniWvRootViewLayoutParams.y = 10;
                        } else {
                            mUniWvRootViewLayoutParams.y = wvParams.getOriginY();
                        }
                    } else if ((wvParams.getWidth() != 0) && (wvParams.getHeight() != 0)) {
                        int newWidth = wvParams.getWidth();
                        int newHeight = wvParams.getHeight();
                        updateNavigationSizeAndLocation(newWidth, newHeight);
                    }
                    mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                } else if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                    setDefaultDraggableRestoreSize();    //初始化 微调window控件的相关属性值
                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight()); //下边控件的适配尺寸调整
                }
                isSetFirstLandscapeDragSize = false;    //之后是默认可拖动窗口的样式
            }

        } else {/* 竖屏*/
            if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow) {
                showTopBlackBorder();
            }
            //保底非全屏处理
            if ((wvParams.getWidth() != 0) || (wvParams.getHeight() != 0)) {
                if (!wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                    handleNoFullScreenRotateOfPortrait();
                }
            }
            if (wvParams.isNavigationBarVisible()) {
                showBottomNavigationBar();
            }
            // In portrait the draggable window is always forced to fullscreen;
            // isDraggableFullScreen is set before sizing so a later landscape pass shows the
            // right-hand navigation bar.
            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                isDraggableFullScreen = true;
                if (isSetFistPortraitDragSize) {  //第一次竖屏设置可拖动窗口时，按屏幕尺寸调整控件
                    int updateDragSizeWidth;
                    updateDragSizeWidth = mScreenWidth;
                    int updateDragSizeHeight;
                    updateDragSizeHeight = mScreenHeight;
                    updateNavigationSizeAndLocation(updateDragSizeWidth, updateDragSizeHeight);
                } else { //如果不是第一次竖屏设置可拖动窗口，设置为全屏状态
                    String startPoint = "0,0";
                    // An end point of 9999,9999 exceeds any screen size, which makes
                    // updateSizeAndLocation take its fullscreen branch.
                    String endPoint = "9999,9999";
                    updateSizeAndLocation(startPoint, endPoint);
                }
            }
        }
    }

    /**
     * startPoint is "x,y" and endPoint is "width,height". A part that does not split into exactly
     * two pieces leaves the previous stored value in place; a non-numeric piece throws
     * NumberFormatException, which the try above does not catch.
     */
    public void updateSizeAndLocation(String startPoint, String endPoint) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation, location: " + startPoint);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation, size: " + endPoint);
        String[] location = null;
        String[] size = null;
        try {
            location = startPoint.split(",");
            size = endPoint.split(",");
        } catch (Exception e) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "location or size setting formatting exception: " + e.getMessage());
        }
        if (null != location && location.length == 2) {
            updateLocationX = Integer.parseInt(location[0]);
            updateLocationY = Integer.parseInt(location[1]);
        }
        if (null != size && size.length == 2) {
            updateSizeWidth = Integer.parseInt(size[0]);
            updateSizeHeight = Integer.parseInt(size[1]);
        }
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootViewLayoutParams.x = updateLocationX;
        mUniWvRootViewLayoutParams.y = updateLocationY;
        mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // Fullscreen is chosen only when the window is anchored at 0,0 and the requested size
        // covers the whole screen; any other combination is laid out as a floating window of the
        // requested size.
        if ((mUniWvRootViewLayoutParams.x == 0) && (mUniWvRootViewLayoutParams.y == 0) && (mScreenWidth <= updateSizeWidth) && (mScreenHeight <= updateSizeHeight)) {
            //处理全屏显示
            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
            KeyboardUtil2.assistActivity(mUniWvRootView, uniWv, true, mScreenHeight, mKeyboardListener);
            //全屏显示可拖动窗口的导航栏
            if (wvParams.isNavigationBarVisible()) {
                // Landscape is judged by rotation, or by width greater than height on problem
                // devices, where rotation may not match the real orientation.
                if ((rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) || (ModelAdapterUtil.isProblemDeviceOrMulator() && (mScreenWidth > mScreenHeight))) {
                    showRightNavigationBar();
                } else {
                    showBottomNavigationBar();
                }
            } else {
                showBottomNavigationBar();
            }
            mUniWvRootViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mUniWvRootViewLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (wvParams.isHasCutout()) {
                if (!wvParams.isFullScreenNoAdaptive()) {
                    if (!wvParams.isSurvey() && (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) && !isCloseBlackBorderOfMultiWindow) {
                        showRightBlackBorder();
                    }
                    if (!wvParams.isSurvey() && (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) && !isCloseBlackBorderOfMultiWindow) {
                        showTopBlackBorder();
                    }
                    // Cutout mode is set only on API 28 and above, where the field exists; API 30
                    // and above use ALWAYS and 28 to 29 use SHORT_EDGES.
                    if (Build.VERSION.SDK_INT >= 28) {
                        if (Build.VERSION.SDK_INT >= 30) {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                    }
                } else {
                    try{
                        // Reflection is used here so the field is set without an API level check;
                        // on releases without the field the lookup fails, and the exception is
                        // only logged.
                        Field field = mUniWvRootViewLayoutParams.getClass().getField("layoutInDisplayCutoutMode");
                        field.setInt(mUniWvRootViewLayoutParams, 1);
                    }catch(Exception e){
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation Exception: "+e.getMessage());
                    }
                }
            }

            mWebviewUpdateState = WebviewUpdateState.UPDATE_OF_FULLSCREEN;
            // The state is assigned just before this check, so in the fullscreen branch the result
            // depends only on the params and the no-adaptive flag.
            isRealFullScreen = wvParams.isFullScreen() || wvParams.getWidth() != 0 || wvParams.getHeight() != 0;
            isRealFullScreen = isRealFullScreen && WebviewUpdateState.UPDATE_OF_FULLSCREEN.equals(mWebviewUpdateState) && !wvParams.isFullScreenNoAdaptive();
            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
            setImmersiveLayout();
        } else {/*处理非全屏显示*/
            KeyboardUtil2.assistActivity(mUniWvRootView, uniWv, false, mScreenHeight, mKeyboardListener);
            updateNavigationSizeAndLocation(updateSizeWidth, updateSizeHeight);
            mUniWvRootViewLayoutParams.width = updateSizeWidth;
            mUniWvRootViewLayoutParams.height = updateSizeHeight;
            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.x: " + mUniWvRootViewLayoutParams.x);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.y: " + mUniWvRootViewLayoutParams.y);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.width: " + mUniWvRootViewLayoutParams.width);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.height: " + mUniWvRootViewLayoutParams.height);
            mWebviewUpdateState = WebviewUpdateState.UPDATE_OF_NO_FULLSCREEN;
            // The state here is UPDATE_OF_NO_FULLSCREEN, so isRealFullScreen always ends up false
            // in the non-fullscreen branch.
            isRealFullScreen = wvParams.isFullScreen() || wvParams.getWidth() != 0 || wvParams.getHeight() != 0;
            isRealFullScreen = isRealFullScreen && WebviewUpdateState.UPDATE_OF_FULLSCREEN.equals(mWebviewUpdateState) && !wvParams.isFullScreenNoAdaptive();
            hideAllBlackBorder();
        }
    }

    /**
     * Does nothing unless the jump dialog exists and is showing.
     */
    private void updateDialogSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateDialogSize...");
        if (outJumpDialog == null) {
            return;
        }
        if (!outJumpDialog.isShowing()) {
            return;
        }
        // The dialog uses CurrentScreenStatus 0 for landscape and 1 for portrait, and the value
        // must be set before the close button and window attributes are refreshed.
        switch (rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                outJumpDialog.CurrentScreenStatus = 0;
                outJumpDialog.updateDialogCloseButton();
                outJumpDialog.updateDialogWindowAttributes();
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeWidth: " + outJumpDialog.dialogLandscapeWidth);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeHeight: " + outJumpDialog.dialogLandscapeHeight);
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                outJumpDialog.CurrentScreenStatus = 1;
                outJumpDialog.updateDialogCloseButton();
                outJumpDialog.updateDialogWindowAttributes();
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitWidth: " + outJumpDialog.dialogPortraitWidth);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitHeight: " + outJumpDialog.dialogPortraitHeight);
                break;
        }
    }

    /**
     * 设置非全屏时默认的可拖动窗口状态
     */
    private void setDefaultDraggableRestoreSize() {
        // The default left offset is 50 px, raised to 100 px only for ROTATION_90 with a cutout.
        int defaultX = 50;
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "set Drag mode default restore size...");
        if (wvParams.isDraggable()) {
            // 仅 ROTATION_90 且有刘海时右移默认横坐标
            if (rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                defaultX += 50;
            }
            //为了处理刘海屏情况下，某些手机 rotation == Surface.ROTATION_90/Surface.ROTATION_270 时 height/width 是反过来的，特殊处理，确保稳定性
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                // This swaps the stored screen dimensions themselves, so every later use of
                // mScreenWidth and mScreenHeight sees the landscape order.
                if (mScreenWidth < mScreenHeight) {
                    int temp = mScreenHeight;
                    mScreenHeight = mScreenWidth;
                    mScreenWidth = temp;
                }
            }
            // A zero width or height means the value is not configured: restore falls back to a
            // third of the screen width and the screen height minus 20, e.g. 2400x1080 gives
            // 792x1060.
            if (wvParams.getWidth() == 0) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth: " + mScreenWidth);
                restoreWidth = (int) (mScreenWidth * 0.33);
            } else {
                restoreWidth = wvParams.getWidth();
            }
            if (wvParams.getHeight() == 0) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenHeight: " + mScreenHeight);
                restoreHeight = mScreenHeight - 20;
            } else {
                restoreHeight = wvParams.getHeight();
            }
            if (wvParams.getOriginX() == 0) {
                restoreX = defaultX;
            } else {
                restoreX = wvParams.getOriginX();
            }
            // The default top offset for a restored window is 20 px, while the first landscape
            // layout above uses 10 px.
            if (wvParams.getOriginY() == 0) {
                restoreY = 20;
            } else {
                restoreY = wvParams.getOriginY();
            }
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);
            // Set only when the window is draggable; otherwise the restore values keep whatever
            // they held before.
            isReadyToRestore = true;
        }
    }

    /**
     * Receives keyboard show and hide events passed through KeyboardUtil2.
     */
    public interface KeyboardListener {

        void down();

        void up();
    }

}
