package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.netease.glide.RequestManager;
import com.netease.glide.request.target.CustomTarget;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {

    private SensorManager mSensorManager;
    private int rotation;

    private int mScreenWidth;
    private int mScreenHeight;

    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    private Activity mGameContext;// 传入的游戏主 Activity

    private FrameLayout mUniWvContainer;// 封装了布局和 webview 的 ViewGroup
    private FrameLayout mUniWvRootView;// 最大的那个 ViewGroup 层
    private UniWebView uniWv;// 真正的 webview

    private RelativeLayout mTopNavigationBar;// 上面的导航栏

    private RelativeLayout mRightNavigationBar;// 右边的导航栏

    private WebviewParams wvParams;

    private ImageView tMaxSize;
    private ImageView rRestore;
    private ImageView tDrag;

    private LinearLayout mBlackBorderTop;
    private LinearLayout mBlackBorderRight;

    private boolean isReadyToRestore = false;
    public boolean isShowNavigationBar = true;
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    private int restoreX = 0;
    private int restoreY = 0;
    private boolean isCloseBlackBorderOfMultiWindow = false;
    private boolean isRealFullScreen = false;
    private boolean isDraggableFullScreen = false;

    private static boolean isFistOpen = true;

    private Handler mainHandler;
    private Runnable loadOutJumpDialogRunnable;
    private CustomTarget<Drawable> mCustomTarget;
    private RequestManager mGameActivityRequestManager;

    private WebViewCallback mWebViewCallback;

    private String callbackData;

    public void closeWebview(final String closeSource) {

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview...——closeSource :" + closeSource);

        // 还原为 true
        isFistOpen = true;

        // Snapshot the root view's window params here on the calling thread; the UI-thread
        // runnable below reads them to work out the floating side.
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview...——mUniWvRootViewLayoutParams.width :" + mUniWvRootViewLayoutParams.width);

        // The close event runs on the UI thread, so it may be sent after the gmbridge,
        // NtCloseWebView, channel and notify-native callbacks below, which run synchronously on
        // the caller's thread.
        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 关闭游戏内悬浮窗口 web-view，关闭原因：{#closeSource}，{#url}
                JSONObject object7 = new JSONObject();
                try {
                    object7.put("methodId", "NGWebViewClose");
                    object7.put("func", "webview_close");
                    if (uniWv != null) {
                        object7.put("URL", uniWv.getUrl());
                    }
                    object7.put("closeSource", closeSource);
                    object7.put("webviewCtx", wvParams.getWebviewCtx());
                    String floatingStr = "";
                    if (wvParams.isDraggable()) {
                        floatingStr = "Full";
                        // Only rotations 1 and 3 (landscape) can report Left or Right; in portrait
                        // a draggable window is always reported as "Full".
                        if (rotation != 2 && rotation != 0) {
                            // 注意，调用的时候还没 removeView
                            if (mUniWvRootViewLayoutParams.width < mScreenWidth && mUniWvRootViewLayoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                                // Treat the window as docked right when its right edge, x + width,
                                // reaches the screen midline. Example: mScreenWidth 2400, width
                                // 800, x 500 gives 1300 >= 1200, so "Right"; x 300 gives 1100, so
                                // "Left".
                                if (mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width >= mScreenWidth / 2) {
                                    floatingStr = "Right";
                                } else {
                                    floatingStr = "Left";
                                }
                            }
                        }
                        object7.put("floating", floatingStr);
                    }

                    if (mWebViewCallback != null) {
                        // uniWv is dereferenced here without the null check used for the "URL"
                        // field above, so a callback with a null webview throws before
                        // handleExtendFunc.
                        mWebViewCallback.close(uniWv.getUrl(), closeSource, wvParams.getWebviewCtx(), floatingStr);
                    }
                    handleExtendFunc(object7.toString());
                } catch (JSONException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewClose JSONException: " + e.getMessage());
                }
            }
        });

        // onWebClose is only reported for gmbridge webviews.
        if(wvParams.isGmbridge()){
            JSONObject object = new JSONObject();
            try {
                object.put("methodId", "onWebClose");
                handleExtendFunc(object.toString());
            } catch (JSONException e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "onWebClose JSONException: " + e.getMessage());
            }
        }

        // callback，标识关闭 ngwebview
        try {
            JSONObject object = new JSONObject();
            object.put("methodId", "NtCloseWebView");
            object.put("result", "0");

            handleExtendFunc(object.toString());
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "NtCloseWebView JSONException: " + e.getMessage());
        }

        // callback 通道，标识关闭 ngwebview
        if(!TextUtils.isEmpty(wvParams.getCallbackChannel())){
            JSONObject object = new JSONObject();
            try {
                object.put("methodId", "ngwebviewCallbackToChannel");
                object.put("channel", wvParams.getCallbackChannel());
                object.put("closeSource", closeSource);
                object.put("extraData", wvParams.getExtraData());
                // callbackData is optional and is only sent when non-empty.
                if(!TextUtils.isEmpty(callbackData)) {
                    object.put("callbackData", callbackData);
                }
                handleExtendFunc(object.toString());
            } catch (JSONException e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebviewCallbackToChannel JSONException: " + e.getMessage());
            }
        }


        // 通知 native 关闭 ngwebview
        try {
            JSONObject object = new JSONObject();
            object.put("methodId", "ngwebview_notify_native");

            JSONObject reqData = new JSONObject();
            reqData.put("methodId", "closeWebView");
            reqData.put("closeSource", closeSource);
            reqData.put("webviewCtx", wvParams.getWebviewCtx());

            object.put("reqData", reqData);

            handleExtendFunc(object.toString());
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebview_notify_native JSONException: " + e.getMessage());
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "curThreadID: " + Thread.currentThread().getId());
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "curThreadName: " + Thread.currentThread().getName());

        // Teardown is queued after the close event runnable, so the close event is built before
        // onDestroy runs and before the view is removed.
        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDestroy();

                // removeView on a detached view throws, so removal only happens while the root
                // view is still attached to the window.
                if (mGameContext != null && mUniWvRootView != null && mUniWvRootView.isAttachedToWindow()) {
                    NgWebviewLog.i("UniSDK NgWebviewProxy2", "floatView remove()");
                    mGameContext.getWindowManager().removeView(mUniWvRootView);
                }

                // Clear the image request before dropping the references, so a late image load no
                // longer reaches the target.
                if(mGameActivityRequestManager != null && mCustomTarget != null) {
                    mGameActivityRequestManager.clear(mCustomTarget);
                    mGameActivityRequestManager = null;
                    mCustomTarget = null;
                }

                // Cancel any pending load-out jump dialog so it can't run after the window is
                // gone.
                if (mainHandler != null && loadOutJumpDialogRunnable != null) {
                    mainHandler.removeCallbacks(loadOutJumpDialogRunnable);
                    mainHandler = null;
                    loadOutJumpDialogRunnable = null;
                }

            }
        });
    }

    private void showTopNavigationBar(){
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showTopNavigationBar...");

        if (tMaxSize != null && wvParams.isShowFullScreenBtn()) {
            tMaxSize.setVisibility(View.VISIBLE);
        }
        if (tDrag != null) {
            tDrag.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams topNavigationBarparams3 =
                (RelativeLayout.LayoutParams) mTopNavigationBar.getLayoutParams();
        // Pin the navigation bar to the top and clear any bottom pin left by
        // showBottomNavigationBar; RelativeLayout keeps rules until they are overwritten.
        topNavigationBarparams3.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        topNavigationBarparams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        mTopNavigationBar.setLayoutParams(topNavigationBarparams3);

        RelativeLayout.LayoutParams topNavigationBarparams4 =
                (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
        topNavigationBarparams4.addRule(
                RelativeLayout.BELOW,
                R.id.top_navigation_bar
        );
        // Remove the ABOVE rule set by the bottom layout, otherwise the container would stay
        // squeezed above the bar.
        topNavigationBarparams4.addRule(
                RelativeLayout.ABOVE,
                0
        );
        // isInMultiWindowMode exists from API 24. This edits the same params object as
        // topNavigationBarparams4, so the bottom alignment is applied by the setLayoutParams
        // below.
        if (Build.VERSION.SDK_INT >= 24) {
            if(mGameContext.isInMultiWindowMode()) {
                RelativeLayout.LayoutParams topNavigationBarparams5 =
                        (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                topNavigationBarparams5.addRule(
                        RelativeLayout.ALIGN_PARENT_BOTTOM
                );
            }
        }

        mUniWvContainer.setLayoutParams(topNavigationBarparams4);

        // The bar is shown only if both the params and the runtime flag allow it; in every other
        // case it is hidden.
        if(wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mTopNavigationBar.setVisibility(View.VISIBLE);
        }else{
            mTopNavigationBar.setVisibility(View.GONE);
        }

        mRightNavigationBar.setVisibility(View.GONE);
    }

    private void showBottomNavigationBar(){
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showBottomNavigationBar...");

        if(wvParams == null){
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "showBottomNavigationBar wvParams is null");
            return;
        }

        if (wvParams.isDraggable()) {

            if (tDrag != null) {
                if (tDrag.getVisibility() == View.VISIBLE) {
                    tDrag.setVisibility(View.GONE);
                }
            }
        }

        // 可拖拽全屏窗口时，导航栏切换到底部
        if (wvParams.isDraggable() && isDraggableFullScreen) {
            RelativeLayout.LayoutParams topNavigationBarOfDraggableModeLandscapeParams3 =
                    (RelativeLayout.LayoutParams) mTopNavigationBar.getLayoutParams();
            topNavigationBarOfDraggableModeLandscapeParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            topNavigationBarOfDraggableModeLandscapeParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            mTopNavigationBar.setLayoutParams(topNavigationBarOfDraggableModeLandscapeParams3);

            // web 容器位置进行相应改变
            RelativeLayout.LayoutParams topNavigationBarOfDraggableModeLandscapeParams4 =
                    (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
            // The container sits between the top black border and the bottom bar, so content stays
            // clear of the cutout area.
            topNavigationBarOfDraggableModeLandscapeParams4.addRule(
                    RelativeLayout.BELOW,
                    R.id.black_border_top
            );
            topNavigationBarOfDraggableModeLandscapeParams4.addRule(
                    RelativeLayout.ABOVE,
                    R.id.top_navigation_bar
            );
            // The same params object gets the multi-window rule too, so it is applied by the
            // setLayoutParams that follows.
            if (Build.VERSION.SDK_INT >= 24) {
                if(mGameContext.isInMultiWindowMode()) {
                    RelativeLayout.LayoutParams topNavigationBarOfDraggableModeLandscapeParams5 =
                            (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                    topNavigationBarOfDraggableModeLandscapeParams5.addRule(
                            RelativeLayout.ALIGN_PARENT_BOTTOM
                    );
                }
            }
            mUniWvContainer.setLayoutParams(topNavigationBarOfDraggableModeLandscapeParams4);
        }

        // The maximize and drag buttons are always hidden in the bottom layout, whatever the
        // branch above did.
        if (tMaxSize != null) {
            tMaxSize.setVisibility(View.GONE);
        }
        if (tDrag != null) {
            tDrag.setVisibility(View.GONE);
        }

        if(wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mTopNavigationBar.setVisibility(View.VISIBLE);
        }else{
            mTopNavigationBar.setVisibility(View.GONE);
        }

        mRightNavigationBar.setVisibility(View.GONE);
    }

    private void showRightNavigationBar(){
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showRightNavigationBar...");

        if(wvParams == null){
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "showRightNavigationBar wvParams is null");
            return;
        }

        if (wvParams.isDraggable()) {

            if (tDrag != null) {
                if (tDrag.getVisibility() == View.VISIBLE) {
                    tDrag.setVisibility(View.GONE);
                }
            }
        }

        // 可拖拽模式下显示还原按钮
        if (wvParams.isDraggable()) {
            if (rRestore != null && wvParams.isShowFullScreenBtn()) {
                rRestore.setVisibility(View.VISIBLE);
            }
        }

        if(wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mRightNavigationBar.setVisibility(View.VISIBLE);
        }else{
            mRightNavigationBar.setVisibility(View.GONE);
        }

        mTopNavigationBar.setVisibility(View.GONE);
    }

    private void hideNavigationBar(){
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    private void showRightBlackBorder(){
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showRightBlackBorder...");
        mBlackBorderRight.setVisibility(View.VISIBLE);

        mBlackBorderTop.setVisibility(View.GONE);
    }

    private void showTopBlackBorder(){
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showTopBlackBorder...");
        mBlackBorderTop.setVisibility(View.VISIBLE);

        mBlackBorderRight.setVisibility(View.GONE);
    }

    private void hideAllBlackBorder(){
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "hideAllBlackBorder...");
        mBlackBorderTop.setVisibility(View.GONE);
        mBlackBorderRight.setVisibility(View.GONE);
    }

    /**
     * Cutout black borders are hidden when entering multi-window mode, and restored on exit only
     * for real full-screen, non-survey windows.
     */
    public void handleOnBlackBorderOfMultiWindow(boolean enter){
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleOnBlackBorderOfMultiWindow...");

        if(wvParams == null){
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebview has closed...");
            return;
        }

        if(!enter){
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "out MultiWindow...");
            if (wvParams.isHasCutout()) {
                if (isRealFullScreen && !wvParams.isSurvey()) {
                    // In landscape the cutout sits on the side, so the right border is used; in
                    // portrait the top border is used.
                    if(rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90){
                        showRightBlackBorder();
                    }
                }
                if (isRealFullScreen && !wvParams.isSurvey()) {
                    if(rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0){
                        showTopBlackBorder();
                    }
                }
            }

            // This flag records the multi-window border state for other code paths to check.
            isCloseBlackBorderOfMultiWindow = false;

        }else{
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "enter MultiWindow...");
            if(wvParams.isHasCutout()){
                hideAllBlackBorder();
            }

            isCloseBlackBorderOfMultiWindow = true;

        }
    }

    public void setImmersiveLayout() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "setImmersiveLayout...");

        if(mUniWvRootView == null){
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "setImmersiveLayout mUniWvRootView is null");
            return;
        }

        // Before API 19 immersive flags don't exist, so a plain value is passed; from API 19 on,
        // sticky immersive hides both the status bar and the navigation bar.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            mUniWvRootView.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            mUniWvRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onConfigurationChanged...");

        if(wvParams == null){
            return;
        }

        // The screen size must be refreshed before resizing the dialog and before computing
        // default restore sizes from it.
        updateScreenSize();
        // 更新 dialog 尺寸
        updateDialogSize();
        // Default restore geometry is only computed on devices flagged as problem devices or
        // emulators.
        if(ModelAdapterUtil.isProblemDeviceOrMulator()) {

            // 问题设备上，拖拽模式设置默认还原尺寸
            if(wvParams.isDraggable() && wvParams.isNavigationBarVisible()){
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "set Drag mode default restore size...");

                // Always true here, because the enclosing condition already requires draggable.
                if (wvParams.isDraggable()){

                    // A zero in the params means "use the default". Example: mScreenWidth 2400
                    // gives restoreWidth 792; mScreenHeight 1080 gives restoreHeight 1060; the
                    // origin defaults to (50, 20).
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
                        restoreX = 50;
                    } else {
                        restoreX = wvParams.getOriginX();
                    }

                    if (wvParams.getOriginY() == 0) {
                        restoreY = 20;
                    } else {
                        restoreY = wvParams.getOriginY();
                    }

                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);

                    // Marks the restore geometry as valid so a later restore can use it.
                    isReadyToRestore = true;
                }
            }

            handleProblemDeviceOrMulator();
        }
    }

    public void onResume() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onResume...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mSensorManager: " + mSensorManager);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "rotation: " + rotation);

        // The first open skips reapplying immersive flags; closeWebview sets isFistOpen back to
        // true.
        if(!isFistOpen){
            setImmersiveLayout();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The listener is only re-registered if a sensor manager already exists. An early
            // return here, when there is no accelerometer, also skips uniWv.onResume.
            if (mSensorManager != null) {
                if(!wvParams.isTurnOffSensor()){
                    mSensorManager = (SensorManager) mGameContext.getSystemService(Context.SENSOR_SERVICE);
                    if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                        return;
                    }
                    // Re-registration pairs with the unregister in onStop, so rotation tracking
                    // only runs while visible.
                    mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                }
            }
        }

        if(uniWv != null) {
            uniWv.onResume();
        }
    }

    public void onStop() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onStop...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mSensorManager: " + mSensorManager);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "rotation: " + rotation);

        if (Build.VERSION.SDK_INT >= 14) {
            if (mSensorManager != null) {
                // Use the same isTurnOffSensor condition as onResume, so register and unregister
                // stay paired.
                if(!wvParams.isTurnOffSensor()) {
                    mSensorManager.unregisterListener(mSensorEventListener);
                }
            }
        }

        if(uniWv != null) {
            uniWv.onStop();
        }
    }

}
