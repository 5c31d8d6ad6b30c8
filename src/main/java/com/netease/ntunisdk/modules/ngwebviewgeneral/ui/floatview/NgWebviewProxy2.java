package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.netease.glide.RequestManager;
import com.netease.glide.request.target.CustomTarget;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.RequestPermissionCallBack;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.SaveImageConfirmDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import org.json.JSONObject;

public class NgWebviewProxy2 {

    public static final String ACTION_SURVEYSTATE = "surveyState";
    public static final String ACTION_SURVEYUSERACTION = "surveyUserAction";
    public static final String ACTION_OPENBROWSER = "openBrowser";
    public static final String ACTION_SAVEWEBIMAGE = "saveWebImage";
    public static final String ACTION_COPE2PASTEBOARD = "copyToPasteboard";
    public static final String ACTION_CLOSEWEBVIEW = "closeWebView";
    public static final String ACTION_EXECUTE_EXTEND_FUNC = "execute_extend_func";
    public static final String ACTION_DEBUG_JS_LOG = "debug_js_log";

    public static final String ACTION_NOTIFY_NATIVE = "ngwebview_notify_native";

    private static final String TAG = "UniSDK NgWebviewProxy2";

    /**
     * Set once there is saved geometry to go back to; restoreWidth, restoreHeight, restoreX and
     * restoreY hold that geometry.
     */
    private boolean isReadyToRestore = false;
    public boolean isShowNavigationBar = true;
    /**
     * Single shared instance, held statically by the class.
     */
    private static NgWebviewProxy2 mProxy;
    private static boolean isFistOpen = true;

    private boolean isSensorChanged;
    private final String brand = Build.BRAND;//大多数是ro.product.brand
    private RequestManager mGameActivityRequestManager;

    private boolean isLandscapeDefaultSize = true;
    private boolean isPortraitDefaultSize = true;
    private UniWebView uniWv;
    private String webviewBackgroundColor,webviewBackgroundAlpha;//透明度
    private WebviewParams wvParams;
    private ModulesManager modulesManager;
    private SdkBase sdkBase;

    /**
     * All start at 0; mTargetSdkVersion is kept alongside the restore geometry.
     */
    private int restoreWidth = 0, restoreHeight = 0, restoreX = 0, restoreY = 0, mTargetSdkVersion = 0;
    private boolean isCloseBlackBorderOfMultiWindow = false;
    /**
     * Starts at NO_UPDATE until a location or size update is requested.
     */
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;

    private boolean isRealFullScreen = false;
    private int updateLocationX = 0, updateLocationY = 0, updateSizeWidth = 0, updateSizeHeight = 0;
    private boolean isDraggableFullScreen = false, isSetFirstLandscapeDragSize = true, isSetFistPortraitDragSize = true;
    private String callbackData;

    private String mIdentifier;

    /**
     * Both ratios start at 1, so navigation bar sizes are unscaled until they are set.
     */
    double navigationWidthRatio = 1;
    double navigationHeightRatio = 1;

    private Handler mainHandler;

    private int rotation;
    private int mScreenWidth;
    private int mScreenHeight;

    private RelativeLayout qstLoadingView;

    private FrameLayout mUniWvRootView;
    private FrameLayout mUniWvContainer;
    private RelativeLayout mContentView;
    private LinearLayout mBlackBorderTop;
    private LinearLayout mBlackBorderRight;

    private ImageView tBack, tForward, tRefresh, tClose, tMaxSize, tDrag, rBack, rForward, rRefresh, rClose, rRestore;
    private RelativeLayout mTopNavigationBar;
    private RelativeLayout mRightNavigationBar;

    private ProgressBar nativeProgressBar;
    private RotateAnimation mRefreshRotateAnimation;
    private CustomTarget<Drawable> mCustomTarget;

    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    RelativeLayout.LayoutParams
            rBackLayoutParams = null,
            rForwardLayoutParams = null,
            rRefreshLayoutParams = null,
            rCloseLayoutParams = null,
            rRestoreLayoutParams = null,
            tBackLayoutParams = null,
            tForwardLayoutParams = null,
            tRefreshLayoutParams = null,
            tCloseLayoutParams = null,
            tMaxSizeLayoutParams = null,
            tDragLayoutParams = null,
            mTopNavigationBarParams = null,
            mRightNavigationBarParams = null;

    public RequestPermissionCallBack RPCallBack;
    private SensorManager mSensorManager;

    OutJumpDialog outJumpDialog;
    private JSONObject outJumpDialogReqShareData;

    SaveImageConfirmDialog saveImageConfirmDialog;

    private Runnable loadOutJumpDialogRunnable;

    private FrameLayout gifLoadingLayout;
    /**
     * imagePath starts empty; the other strings stay null until assigned.
     */
    private String imagePath = "", mImageURL, outJumpDialogJsonStr, outJumpDialogRedirectUrl;

    public interface KeyboardListener { void up(); void down(); }

    /**
     * Keyboard visibility callbacks. Both methods act only while isSensorChanged is false, so a
     * keyboard event that arrives during a sensor-driven change leaves the close button as it is.
     */
    KeyboardListener mKeyboardListener = new KeyboardListener() {
        @Override
        public void up() {
            // Inside this branch the flag is already false, so the assignment below never changes
            // state; the flag is only read here.
            if (!isSensorChanged) {
                isSensorChanged = false;
                NgWebviewLog.d(TAG, "up()...");

                // 顶部 安卓原生 close 按钮不显示
                if (rClose == null) {
                    // rClose is resolved lazily from the root view, which must already be
                    // inflated; if mUniWvRootView is null this call throws.
                    rClose = mUniWvRootView.findViewById(R.id.r_close);
                }

                // Hide the native close button while the keyboard is up. If the layout has no
                // R.id.r_close view, rClose stays null and this call throws.
                rClose.setVisibility(View.GONE);
            }
        }

        @Override
        public void down() {
            // Same guard as up(): skip the button change while a sensor-driven change is in
            // progress.
            if (!isSensorChanged) {
                isSensorChanged = false;
                NgWebviewLog.d(TAG, "down()...");

                // 顶部 安卓原生 close 按钮显示
                if (rClose == null) {
                    rClose = mUniWvRootView.findViewById(R.id.r_close);
                }

                // Show the close button again once the keyboard is down, the reverse of up().
                rClose.setVisibility(View.VISIBLE);
            }

            // Runs whenever the keyboard goes down, even when the guard skipped the button change,
            // so the immersive layout is restored after every dismissal. up() has no matching
            // call.
            setImmersiveLayout();
        }
    };

}
