package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.netease.glide.Glide;
import com.netease.glide.RequestManager;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.RequestPermissionCallBack;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LauangeUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {

    private SensorManager mSensorManager;

    // 总容器
    private FrameLayout mUniWvRootView; // 整个外部容器，导航栏+内容容器
    private FrameLayout mUniWvContainer; // 放 uniWv 的容器


    private UniWebView uniWv;

    // 窗口参数
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    // 容器宽高
    private int mScreenWidth;
    private int mScreenHeight;

    private RelativeLayout mContentView;

    private String mIdentifier;
    private String mImageURL;
    // 设备品牌
    private final String brand = android.os.Build.BRAND;

    private String imagePath = "";

    private boolean isDraggableFullScreen = false;

    private static boolean isFistOpen = true;

    private int mTargetSdkVersion = 0;

    public RequestPermissionCallBack RPCallBack;

    private static NgWebviewProxy2 mProxy;

    // cp传递的参数
    private WebviewParams wvParams;

    // 网页背景颜色设置
    private String webviewBackgroundColor;
    private String webviewBackgroundAlpha;

    private WebViewCallback mWebViewCallback;

    private Activity mGameContext;

    private Handler mainHandler;

    private RequestManager mGameActivityRequestManager;

    public static NgWebviewProxy2 getInstance() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "getInstance...");
        return mProxy;
    }

    public ProgressBar getnativeProgressBar() {
        return nativeProgressBar;
    }

    private ProgressBar nativeProgressBar;

    public FrameLayout getGifLoadingLayout() {
        return gifLoadingLayout;
    }

    private FrameLayout gifLoadingLayout;



    public NgWebviewProxy2(Context activityContext, WebViewCallback wvCallback) {
        if (wvCallback != null) {
            mWebViewCallback = wvCallback;
        } else {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "webViewCallback is null");
        }

        // With a null or non-Activity context the proxy is left with no Activity, and openWebView
        // will fail on its first use of it.
        if (activityContext == null || !(activityContext instanceof Activity)) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "context is null or not Activity");
        } else {
            mGameContext = (Activity) (activityContext);
        }

    }

    private RotateAnimation mRefreshRotateAnimation;

    public void cancelRotateAnimation() {
        // Nulling the field after cancel makes repeat calls a no-op.
        if (mRefreshRotateAnimation != null) {
            mRefreshRotateAnimation.cancel();
            mRefreshRotateAnimation = null;
        }
    }

    public void setRPCallBack(RequestPermissionCallBack RPCallBack) {
        this.RPCallBack = RPCallBack;
    }

    // 容器不存在或未添加到窗口时返回 true
    public boolean isDisplayedScreen() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "isDisplayedScreen...");
        // The name reads inverted: it is true when the root view is absent or detached, i.e. when
        // it is not on screen.
        return mUniWvRootView == null || mUniWvRootView.getParent() == null;
    }

    // 改变弹窗焦点让硬件按键等事件的传递
    public void changeFocus(boolean hasWindowFocus) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "changeFocus...");
        if (mUniWvRootView == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "mUniWvRootView is null , changeFocus failed...");
            return;
        }
        if (wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "wvParams is null , changeFocus failed...");
            return;
        }
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        if (hasWindowFocus) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", " Focus on the ngwebview window");
            int cpFlag = wvParams.isDraggable()
                    ? (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                    : (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // Skipping the update when the flags already match avoids a needless updateViewLayout
            // call. The whole flags word is replaced, so any other flag on the window is dropped
            // on change.
            if (mUniWvRootViewLayoutParams.flags == cpFlag) {  // 不需设置Flags
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebview window dont need to set Flags");
                return;
            }
            mUniWvRootViewLayoutParams.flags = cpFlag;
        } else { // Focus on the game window
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Focus on the game window");
            // Adding FLAG_NOT_FOCUSABLE hands key and IME focus back to the game window while
            // touches outside still pass through (NOT_TOUCH_MODAL). The draggable variant also
            // keeps LAYOUT_NO_LIMITS so the window can be moved past the screen edges.
            int cpFlag = wvParams.isDraggable()
                    ? (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    : (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (mUniWvRootViewLayoutParams.flags == cpFlag) {
                return;
            }
            mUniWvRootViewLayoutParams.flags = cpFlag;
        }
        // Requires mGameContext to be set; the constructor leaves it null when given a
        // non-Activity context.
        mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
    }


    public void showFloatView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showFloatView...");
        if (mUniWvRootView != null) {
            // Only visibility changes; the window stays attached, so isDisplayedScreen() still
            // returns false while hidden.
            mUniWvRootView.setVisibility(View.VISIBLE);
            JSONObject result = new JSONObject();
            try {
                result.put("methodId", "NGWebViewControl");
                result.put("action", "show");
                result.put("respCode", 0);
                result.put("respMsg", "success");
                // The game is notified through both the extend-function channel and the
                // WebViewCallback, which may be null.
                handleExtendFunc(result.toString());
            } catch (JSONException e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "showFloatView JSONException: " + e.getMessage());
            }
            if (mWebViewCallback != null) {
                mWebViewCallback.control("show");
            }
        }
    }

    public void hideFloatView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "hideFloatView...");
        if (mUniWvRootView != null) {
            mUniWvRootView.setVisibility(View.GONE);
            JSONObject result = new JSONObject();
            try {
                result.put("methodId", "NGWebViewControl");
                result.put("action", "hidden");
                result.put("respCode", 0);
                result.put("respMsg", "success");
                handleExtendFunc(result.toString());
            } catch (JSONException e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "hideFloatView JSONException: " + e.getMessage());
            }
            if (mWebViewCallback != null) {
                mWebViewCallback.control("hidden");
            }
        }
    }

    public void openWebView(WebviewParams wvParams) {
        // A static flag makes this a one-shot across all instances. A second proxy's open call
        // returns silently, and nothing shown here resets the flag.
        if (!isFistOpen) {
            return;
        }
        // Publishes this instance to getInstance(); until the first open, getInstance() returns
        // null.
        mProxy = this;

        mGameActivityRequestManager = Glide.with(mGameContext);
        mainHandler = new Handler(mGameContext.getMainLooper());
        // 开启硬件加速
        mGameContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The flag is cleared before wvParams is checked, so an open with null params still uses
        // up the single allowed open.
        isFistOpen = false;

        this.wvParams = wvParams;
        if (this.wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "wvParams is null");
            return;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams: " + this.wvParams);
        }
        // 默认方向
        rotation = 999;

        if (this.wvParams.isEnablePermissionTip()) {
            LauangeUtil.enablePermissionTip = "true";
        }

        if ("Full".equals(this.wvParams.getFloating())) {
            isDraggableFullScreen = true;
        }

        // 权限结果回调处理
        ModulesManager.getInst().addModuleCallback("ngWebViewGeneral", "permission", new ModulesCallback() {
            @Override
            public void extendFuncCallback(String source, String target, String extendFuncMsg) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Source: " + source);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Target: " + target);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "permission extendFuncCallback: " + extendFuncMsg);
                try {
                    JSONObject json = new JSONObject(extendFuncMsg);
                    String result = json.optString("result");
                    String extendMsg = json.optString("extra");
                    String permissionName = json.optString("permissionName");
                    // Results are comma-separated codes in request order, one per permission name;
                    // "0" means granted. Location needs both entries granted, the others need
                    // exactly one.
                    String[] split = result.split(",");
                    if (permissionName.contains("android.permission.ACCESS_COARSE_LOCATION") && permissionName.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        if (split.length == 2 && "0".equals(split[0]) && "0".equals(split[1])) {// 位置权限申请成功
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "request location Permission success...");
                            // RPCallBack must be set via setRPCallBack before a location result
                            // arrives.
                            RPCallBack.result(true);
                        } else {// 位置权限申请失败
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "request location Permission fail...");
                            RPCallBack.result(false);
                        }
                    } else if (permissionName.contains("android.permission.WRITE_EXTERNAL_STORAGE") || permissionName.contains("android.permission.READ_MEDIA_IMAGES")) { // 存储权限回调
                        //存储权限（长按图保存、Web侧保存图片）
                        if ("longClick".equals(extendMsg)) {
                            if (split.length == 1 && "0".equals(split[0])) {
                                // 长按存储权限申请成功
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission success...");

                                // The image is fetched from the network off the main thread;
                                // imagePath must be set before the permission request is made.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = BitmapUtil.returnNetworkImageBitMap(imagePath);
                                        save2Album(bitmap);
                                    }
                                }).start();
                            } else {
                                //长按存储权限申请失败
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission fail...");
                                showIsSaveImageSuccessTip(false);
                            }
                        } else if ("webSave".equals(extendMsg)) {                        //启动Web侧保存图片的流程
                            if (split.length == 1 && "0".equals(split[0])) {
                                // 存储权限申请成功
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission success...");
                                // The result is forwarded either way, so the web side always gets
                                // a reply, with the permission outcome as the flag.
                                saveWebImg(mIdentifier, mImageURL, true);
                            } else {
                                // 存储权限申请失败
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission fail...");
                                saveWebImg(mIdentifier, mImageURL, false);
                            }
                        }
                    } else if (permissionName.contains("android.permission.CAMERA")) {//Camera权限
                        if ("webTrtcFaceVerifyCamera".equals(extendMsg)) {
                            if (split.length == 1 && "0".equals(split[0])) {
                                // 人脸识别摄像头权限申请成功
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission success...");
                                // uniWv must already exist when camera results arrive, which holds
                                // only after initWebview in openWebView.
                                uniWv.handleOnCameraPermissionRequest();
                            } else {
                                // 人脸识别摄像头权限申请失败
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission fail...");
                                uniWv.handleOnCameraPermissionRequestFail();
                            }
                        } else if ("webOldModeFaceVerifyCamera".equals(extendMsg)) {
                            if (split.length == 1 && "0".equals(split[0])) {
                                // 人脸识别摄像头权限申请成功
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission success...");
                                uniWv.tencentOldModeFaceVerify();
                            } else {
                                // 人脸识别摄像头权限申请失败
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission fail...");
                                uniWv.tencentOldModeFaceVerifyFail();
                            }
                        } else {
                            if (split.length == 1 && "0".equals(split[0])) {
                                // 拍照权限申请成功
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request camera Permission success...");
                                uniWv.capture();
                            } else {
                                // 拍照权限申请失败
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request camera Permission fail...");
                                // On a denied plain camera request, the pending web file chooser
                                // is cancelled only when the picker came from HTML.
                                if (UniWebView.mPickImgByHtml) {
                                    uniWv.uploadResultMessage(null, false);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "request permission JSONException:" + e.getMessage());
                }
                // Runs after every permission result, even on a parse error, since system
                // permission dialogs can drop the immersive layout.
                setImmersiveLayout();
            }
        });

        // 加速度传感器
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isTurnOffSensor: " + this.wvParams.isTurnOffSensor());
        // An existing manager is reused. With no accelerometer the method returns here, so the
        // layout, WebView and window are never created, yet isFistOpen is already false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mSensorManager == null && !this.wvParams.isTurnOffSensor()) {
            mSensorManager = (SensorManager) mGameContext.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                return;
            } else {
                mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
        }

        // 获取Webview的背景颜色
        String webviewBackgroundColorSetting = this.wvParams.getWebviewBackgroundColor();
        if (!TextUtils.isEmpty(webviewBackgroundColorSetting)) {
            String[] strs = webviewBackgroundColorSetting.split(",");
            // The expected form is "color,alpha". With fewer parts, neither value is set and the
            // default background is kept.
            if (strs.length < 2) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundColorSetting Format error, failed to set webview background color");
            } else {
                webviewBackgroundColor = strs[0];
                webviewBackgroundAlpha = strs[1];
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "webviewBackgroundColor: " + webviewBackgroundColor);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "webviewBackgroundAlpha: " + webviewBackgroundAlpha);
            }
        }

        //获取targetSdkVersion
        mTargetSdkVersion = DeviceUtil.getTargetSdkVersion(mGameContext);

        ModelAdapterUtil.init(this.wvParams);

        LauangeUtil.init(mGameContext, this.wvParams);



        // 初始化布局
        initLayout();
        setImmersiveLayout();

        // 初始化加载视图
        initLoadingView();

        // 黑边处理
        initBlackBorder();

        // 初始化WebView
        initWebview();

        // 初始化关闭按钮
        initNgwebviewCloseBtn();

        // 处理导航栏
        initNavigationView();

        KeyboardUtil2.assistActivity(mUniWvRootView
                , uniWv
                , this.wvParams.getWidth() == 0 && this.wvParams.getHeight() == 0
                , mScreenHeight
                , mKeyboardListener);

        // 窗口显示模式控制
        handleViewDisplay();

        // 特定问题设备或模拟器处理
        if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
            handleProblemDeviceOrMulator();
        }
    }


    private void handleViewDisplay() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        // Both sizes must be non-zero for positioned pop-up mode; a single zero falls through to
        // the full-screen branches.
        if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) { // W、H、X、Y 控制弹窗
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && wvParams.isHasCutout()) { // cp填了支持刘海屏才允许
                // API 30 and above use ALWAYS; API 28-29 use SHORT_EDGES, since ALWAYS does not
                // exist there.
                if (Build.VERSION.SDK_INT >= 30) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                } else {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            }

            // 问卷未设置坐标，或坐标为默认值时居中显示
            if (wvParams.isSurvey() && !wvParams.isSetSurveyXY() || (wvParams.getOriginY() == mScreenHeight / 10 && wvParams.getOriginX() == mScreenWidth / 10)) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by default");
                layoutParams.gravity = Gravity.CENTER;
            } else {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by game");
                layoutParams.x = wvParams.getOriginX();
                layoutParams.y = wvParams.getOriginY();
                // With TOP|START gravity, x and y are offsets from the top-left corner rather than
                // from the centre.
                layoutParams.gravity = Gravity.TOP | Gravity.START; // 以左上角为起点开始计算坐标
            }

            layoutParams.width = wvParams.getWidth();
            layoutParams.height = wvParams.getHeight();
        } else if (wvParams.isFullScreenNoAdaptive()) {
            // 全屏式+无刘海屏适应
            try {
                // Sets the cutout mode by reflection with the literal 1, so it also compiles
                // against SDKs that lack the field; on older platforms the lookup throws and is
                // only logged.
                layoutParams.getClass().getField("layoutInDisplayCutoutMode").setInt(layoutParams, 1);
            } catch (Exception e) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleViewDisplay Exception: " + e.getMessage());
            }


        } else if (wvParams.isFullScreen()) { // 全屏式 - 刘海屏适应模式
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "isHasCutout=" + wvParams.isHasCutout());
            if (wvParams.isHasCutout() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // cp填了支持刘海屏才允许
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "brand: " + brand);
                if (Build.VERSION.SDK_INT >= 30) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                } else {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            }
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getIsFloatView(): " + wvParams.getIsFloatView());
        // Only the float mode sets touch flags; other modes keep the LayoutParams default, where
        // the window takes all touches and focus.
        if ("1".equals(wvParams.getIsFloatView())) {
            // 浮窗模式
            layoutParams.flags = wvParams.isDraggable()
                    ? WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    : WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }


        // CP设置了背景透明度时，设置窗口透明并应用到各容器背景
        if (!TextUtils.isEmpty(webviewBackgroundAlpha)) {
            // The window must be translucent, otherwise the lowered container alpha would show an
            // opaque surface behind it.
            layoutParams.format = PixelFormat.TRANSPARENT;
            try {
                // Alpha is a 0..1 float scaled to 0..255, e.g. "0.5" gives 127. A non-numeric
                // value, or a missing background drawable, throws a RuntimeException that is
                // caught here. Containers set before the failure keep their new alpha.
                mUniWvRootView.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                mContentView.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                mUniWvContainer.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
            } catch (RuntimeException e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundAlpha Format error: " + e.getMessage());
            }
        }

        // 把 View 添加进窗口里显示
        mGameContext.getWindowManager().addView(mUniWvRootView, layoutParams);

        if (mWebViewCallback != null) {
            // The open callback fires after addView, so the view is already on screen when
            // listeners run.
            mWebViewCallback.open(wvParams.getUrl(), wvParams.getWebviewCtx());
        }
    }

    private int rotation;


}
