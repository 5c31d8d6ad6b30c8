/*
 * Shows a web page in a window added over the game activity through its WindowManager, and carries
 * messages between the page, the game and other SDK modules. openWebView runs the whole setup in
 * order: it inflates the layout, builds the loading view, black borders, WebView, close button and
 * navigation bars, then adds the root view to the window. An accelerometer listener,
 * onConfigurationChanged and handleProblemDeviceOrMulator lay out borders, bars and the window
 * again for each display rotation; they share the cached rotation, screen size, update state and
 * the draggable maximise and restore fields. Page scripts reach native code through two JavaScript
 * interfaces, and results return through evaluateJavascript. The static isFirstOpen flag makes a
 * second openWebView a no-op until closeWebview, which sends its close reports through
 * handleExtendFunc and then tears everything down on the UI thread.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.WebViewProxy;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.RequestPermissionCallBack;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.SaveImageConfirmDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.MultiWindowModeAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.NetWorkUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity forwards its lifecycle events here through onResume, onStop,
 * onConfigurationChanged, onActivityResult and onBackPressed. Most state lives in instance fields
 * that openWebView fills and onDestroy clears, so these methods only do useful work between an
 * open and the matching close.
 */
public class NgWebviewProxy2 {

    /**
     * Method ids the page can send to postMsgToNative. The dispatch there compares the incoming
     * id, ignoring case, against literal strings with these same values.
     */
    public static final String ACTION_SURVEYSTATE = "surveyState";
    public static final String ACTION_SURVEYUSERACTION = "surveyUserAction";
    public static final String ACTION_OPENBROWSER = "openBrowser";
    public static final String ACTION_SAVEWEBIMAGE = "saveWebImage";
    public static final String ACTION_COPE2PASTEBOARD = "copyToPasteboard";
    public static final String ACTION_CLOSEWEBVIEW = "closeWebView";
    public static final String ACTION_EXECUTE_EXTEND_FUNC = "execute_extend_func";
    public static final String ACTION_DEBUG_JS_LOG = "debug_js_log";

    /**
     * Same value as the method id that handleExtendFunc sends to its first case, and that
     * closeWebview uses in its last report to announce the close with a reqData method id of
     * closeWebView.
     */
    public static final String ACTION_NOTIFY_NATIVE = "ngwebview_notify_native";

    /**
     * Log tag. Many calls pass the same text as a literal instead of this constant.
     */
    private static final String TAG = "UniSDK NgWebviewProxy2";

    /**
     * True only while restoreWidth, restoreHeight, restoreX and restoreY hold bounds to return to.
     * It is set by the maximise button, by setDefaultDraggableRestoreSize and by
     * onConfigurationChanged on problem devices. The restore button does nothing while it is false
     * and clears it after use, and onDestroy resets it.
     */
    private boolean isReadyToRestore = false;
    /**
     * Switch controlled by the page through navigation_bar_func show and hide. All three
     * show*NavigationBar methods make a bar visible only when this flag and
     * wvParams.isNavigationBarVisible() are both true; otherwise they hide it.
     */
    public boolean isShowNavigationBar = true;
    /**
     * Set by openWebView and cleared by onDestroy, so getInstance returns null before the first
     * open and after a close. The WebView key listener reaches onBackPressed through it.
     */
    private static NgWebviewProxy2 mProxy;
    /**
     * Static, so it is shared across instances. openWebView goes ahead only while it is true and
     * clears it at once; closeWebview sets it back. onResume reapplies immersive flags only while
     * it is false, that is, while a window is open.
     */
    private static boolean isFirstOpen = true;

    /**
     * Set by the sensor listener on its first handled rotation change and never cleared anywhere
     * in this class. After that, the keyboard listener stops changing the visibility of the
     * side-bar close button.
     */
    private boolean isSensorChanged;
    private final String brand = Build.BRAND;//大多数是ro.product.brand
    /**
     * Glide request manager bound to the game activity, created in openWebView. closeWebview uses
     * it to clear mCustomTarget, the target of the notice image load, and then drops both
     * references.
     */
    private RequestManager mGameActivityRequestManager;

    /**
     * Whether the notice dialog keeps its computed default size in landscape and in portrait.
     * postMsgToNative clears them when the page supplies adaptive or explicit sizes, and they
     * decide which formula sizes the dialog's close button.
     */
    private boolean isLandscapeDefaultSize = true;
    private boolean isPortraitDefaultSize = true;
    /**
     * The one WebView of this window. initWebview creates it and onDestroy destroys it and sets it
     * to null, so most methods that can run after a close check it for null first.
     */
    private UniWebView uniWv;
    /**
     * Both come from the comma-separated getWebviewBackgroundColor setting: a colour string first,
     * then the alpha as a float from 0 to 1. Both stay null when the setting is empty or has no
     * comma, and onDestroy clears them.
     */
    private String webviewBackgroundColor,webviewBackgroundAlpha;//透明度
    /**
     * Parameters of the current open. Null before openWebView and after onDestroy; changeFocus,
     * showBottomNavigationBar, handleOnBlackBorderOfMultiWindow and onConfigurationChanged test it
     * to tell whether a window is open.
     */
    private WebviewParams wvParams;
    private ModulesManager modulesManager;
    private SdkBase sdkBase;

    /**
     * The restore* fields hold the window bounds the restore button returns to. mTargetSdkVersion
     * is the app's target SDK, read in openWebView; a runtime storage permission is requested only
     * when both it and the device release are M or later.
     */
    private int restoreWidth = 0, restoreHeight = 0, restoreX = 0, restoreY = 0, mTargetSdkVersion = 0;
    /**
     * When true, the cutout black borders are kept hidden. It is decided from multi-window state
     * on the first sensor pass, set by handleOnBlackBorderOfMultiWindow, and checked before every
     * border is shown.
     */
    private boolean isCloseBlackBorderOfMultiWindow = false;
    /**
     * Records what the last updateSizeAndLocation call did: no update yet, a full-screen update or
     * a non-full-screen one. The rotate handlers read the size from wvParams or from the update*
     * fields according to it, and onDestroy resets it to NO_UPDATE.
     */
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;

    /**
     * Whether the window counts as full screen for the black borders. The sensor listener
     * recomputes it on each handled rotation and updateSizeAndLocation recomputes it after every
     * resize.
     */
    private boolean isRealFullScreen = false;
    /**
     * Last position and size parsed by updateSizeAndLocation. They persist between calls, so a
     * part that does not split into exactly two values leaves the previous numbers in use.
     */
    private int updateLocationX = 0, updateLocationY = 0, updateSizeWidth = 0, updateSizeHeight = 0;
    /**
     * isDraggableFullScreen is true while a draggable window is maximised. The two isSetFirst
     * flags make the first landscape pass size the drag window once and the first portrait pass
     * rescale only the bars.
     */
    private boolean isDraggableFullScreen = false, isSetFirstLandscapeDragSize = true, isSetFirstPortraitDragSize = true;
    /**
     * reqData text from the page's closeWebView message. closeWebview adds it as callbackData to
     * the callback-channel close message when it is not empty.
     */
    private String callbackData;

    /**
     * Page callback id of the pending saveWebImage request; mImageURL below holds its image URL.
     * Both are kept in fields because the storage permission result arrives later, in the
     * permission callback registered by openWebView, which then calls saveWebImg with them.
     */
    private String mIdentifier;

    /**
     * Scale of the navigation bars compared with a full-screen window: the passed width over the
     * screen width and the passed height over the screen height. updateNavigationSizeAndLocation
     * multiplies its dp sizes by them. Both start at 1 and persist between calls.
     */
    double navigationWidthRatio = 1;
    double navigationHeightRatio = 1;

    /**
     * Main-looper handler created in openWebView. It runs the delayed notice dialog, and
     * closeWebview removes the pending runnable and drops the handler.
     */
    private Handler mainHandler;

    /**
     * Last display rotation acted on, 0 to 3 as in Surface.ROTATION_0 to ROTATION_270. openWebView
     * stores 999, which no rotation equals, so the first sensor event always differs and runs the
     * initial layout pass.
     */
    private int rotation;
    /**
     * Real display size in pixels, system bars included, refreshed by updateScreenSize.
     * setDefaultDraggableRestoreSize may swap the two values so that the width is the larger one
     * at rotations 90 and 270.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Survey loading cover. initLoadingView shows it for surveys, and nativeCall hides it on the
     * UI thread when the page reports loaded.
     */
    private RelativeLayout qstLoadingView;

    /**
     * Root of the inflated layout and the view added to the activity's window. Its
     * WindowManager.LayoutParams hold the window's position, size, gravity and flags, and every
     * resize goes through updateViewLayout on it.
     */
    private FrameLayout mUniWvRootView;
    private FrameLayout mUniWvContainer;
    private RelativeLayout mContentView;
    /**
     * Padding bars for the cutout side. The top one is used in portrait and the right one in
     * landscape, where the sensor listener moves it to the left or right edge by changing its
     * RelativeLayout rules.
     */
    private LinearLayout mBlackBorderTop;
    private LinearLayout mBlackBorderRight;

    /**
     * Navigation buttons. The t set sits in the top bar, which showBottomNavigationBar can move to
     * the bottom edge; the r set sits in the side bar. tMaxSize maximises, tDrag drags and
     * rRestore restores a draggable window.
     */
    private ImageView tBack, tForward, tRefresh, tClose, tMaxSize, tDrag, rBack, rForward, rRefresh, rClose, rRestore;
    private RelativeLayout mTopNavigationBar;
    private RelativeLayout mRightNavigationBar;

    /**
     * Shown by initLoadingView only when neither the survey cover nor the gif loading view was
     * chosen; exposed through getnativeProgressBar.
     */
    private ProgressBar nativeProgressBar;
    /**
     * Non-null while the refresh icon is spinning. A second refresh tap returns early while it is
     * set, and cancelRotateAnimation clears it.
     */
    private RotateAnimation mRefreshRotateAnimation;
    /**
     * Glide target receiving the notice dialog's background image. closeWebview clears it so a
     * load still in flight does not show a dialog after the close.
     */
    private CustomTarget<Drawable> mCustomTarget;

    /**
     * Cached window params of the root view. Most methods re-read them from getLayoutParams before
     * editing and pass them back to updateViewLayout; the drag listener and the snap animations
     * write x and y straight into this object.
     */
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    /**
     * Layout params of each navigation button and of both bars. initNavigationView and
     * updateNavigationSizeAndLocation re-read and edit them, and the latter applies one set or the
     * other depending on rotation.
     */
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

    /**
     * Receives the outcome of a location permission request from the permission callback
     * registered in openWebView; that callback calls it without a null check, so it has to be set
     * before a location request is made.
     */
    public RequestPermissionCallBack RPCallBack;
    private SensorManager mSensorManager;

    OutJumpDialog outJumpDialog;
    /**
     * Share data of the latest notice. When present, the notice dialog's confirm button sends the
     * whole notice message back through handleExtendFunc; otherwise confirm loads the redirect URL
     * in the WebView.
     */
    private JSONObject outJumpDialogReqShareData;

    SaveImageConfirmDialog saveImageConfirmDialog;

    /**
     * The delayed show of the notice dialog, posted on mainHandler. closeWebview removes it so the
     * dialog cannot appear after the window has closed.
     */
    private Runnable loadOutJumpDialogRunnable;

    /**
     * Gif loading cover, found only when gif loading is chosen in initLoadingView; null otherwise.
     */
    private FrameLayout gifLoadingLayout;
    /**
     * imagePath is the URL of the last long-pressed image, read by the save thread once storage
     * permission is granted. The outJumpDialog strings hold the latest notice message and its
     * redirect URL for the dialog's confirm button.
     */
    private String imagePath = "", mImageURL, outJumpDialogJsonStr, outJumpDialogRedirectUrl;

    /**
     * Activity whose WindowManager shows the window and whose UI thread runs the posted work. The
     * constructor sets it only when given an Activity.
     */
    private Activity mGameContext;

    /**
     * Optional listener told about open, close, show and hide, clicks, notify messages and script
     * results. Every use in this class checks it for null first.
     */
    private WebViewCallback mWebViewCallback;

    //判断是否有接入unisdk,如果有接入，则把js的unisdk方法回调给CP
    private boolean isHasUnisdk = true;

    /**
     * Passed to KeyboardUtil.assistActivity. up hides the side-bar close button and down shows it
     * again; down also reapplies the immersive flags every time, even after a rotation has been
     * handled.
     */
    KeyboardListener mKeyboardListener = new KeyboardListener() {
        @Override
        public void up() {
            // isSensorChanged turns true on the first handled rotation and is never reset, so
            // after that only down's setImmersiveLayout still runs.
            if (!isSensorChanged) {
                isSensorChanged = false;
                NgWebviewLog.d(TAG, "up()...");

                // 顶部 安卓原生 close 按钮不显示
                if (rClose == null) {
                    // Looked up lazily when the field is still null.
                    rClose = mUniWvRootView.findViewById(R.id.r_close);
                }

                rClose.setVisibility(View.GONE);
            }
        }

        @Override
        public void down() {
            if (!isSensorChanged) {
                isSensorChanged = false;
                NgWebviewLog.d(TAG, "down()...");

                // 顶部 安卓原生 close 按钮显示
                if (rClose == null) {
                    rClose = mUniWvRootView.findViewById(R.id.r_close);
                }

                rClose.setVisibility(View.VISIBLE);
            }

            // Outside the guard, so immersive mode is restored on every down, whatever the
            // rotation history.
            setImmersiveLayout();
        }
    };

    /**
     * Floating web view proxy. The sensor listener below reacts to display rotation by adjusting
     * the black borders, navigation bars, and the floating window layout.
     */
    SensorEventListener mSensorEventListener = new SensorEventListener() {
        // Runs for every accelerometer event, so it must stay cheap when nothing changed: it
        // compares rotations and returns at once unless the display rotation differs from the
        // cached one.
        @Override
        public void onSensorChanged(SensorEvent event) {
            if(rotation != ((WindowManager)mGameContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
                // Problem devices and emulators get their rotation layout from
                // onConfigurationChanged through handleProblemDeviceOrMulator instead, so this
                // path does nothing for them.
                if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
                    return;
                }
                isSensorChanged = true;
                int currentRotation = ((WindowManager)mGameContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // 999 is the marker openWebView stores, so this is the first pass. It decides
                // whether multi-window mode should suppress the black borders, passing true for
                // rotations 2 and 3 and false for 0 and 1.
                if (rotation == 999) {
                    if (currentRotation == 2 || currentRotation == 3) {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mGameContext, true);
                    } else {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mGameContext, false);
                    }
                    if (isCloseBlackBorderOfMultiWindow) {
                        // When suppressed, both borders still get a fixed 90-pixel thickness.
                        mBlackBorderRight.setLayoutParams(new RelativeLayout.LayoutParams(90, -1));
                        mBlackBorderTop.setLayoutParams(new RelativeLayout.LayoutParams(-1, 90));
                    }
                    rotation = ((WindowManager)mGameContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                } else {
                    // Later passes refresh the cached rotation and, for a draggable window with
                    // navigation bars, recompute the restore bounds so the restore button fits the
                    // new orientation.
                    rotation = ((WindowManager)mGameContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    if (wvParams.isDraggable() && wvParams.isNavigationBarVisible()) {
                        setDefaultDraggableRestoreSize();
                    }
                }
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, rotation: " + rotation);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isCloseBlackBorderOfMultiWindow: " + isCloseBlackBorderOfMultiWindow);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, WebviewUpdateState: " + mWebviewUpdateState);
                // Before any updateSizeAndLocation call this is just wvParams.isFullScreen().
                // After an update it needs the update to have been full screen, the full-screen
                // flag or an explicit size, and the no-adaptive mode off. Example: width 800,
                // isFullScreen false, state UPDATE_OF_FULLSCREEN and adaptive mode on give true.
                isRealFullScreen = WebviewUpdateState.NO_UPDATE.equals(mWebviewUpdateState) ? wvParams.isFullScreen() : ((wvParams.isFullScreen() || wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && WebviewUpdateState.UPDATE_OF_FULLSCREEN.equals(mWebviewUpdateState) && !wvParams.isFullScreenNoAdaptive());
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isRealFullScreen: " + isRealFullScreen);
                // Cases follow Surface.ROTATION_0 to ROTATION_270. Each one sets the border,
                // re-fits a configured box to the orientation, picks the navigation bar and then
                // handles the draggable window.
                switch (rotation) {
                    case 0: // Portrait
                    {
                        // Portrait uses the top border; surveys and multi-window suppression skip
                        // it.
                        if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow) {
                            showTopBlackBorder();
                        }
                        // Nothing to re-fit when no size was given, orientation adaptation is
                        // switched off or the window is draggable; otherwise the configured box is
                        // turned to portrait.
                        if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0 || wvParams.isCloseHorAndVerAdaptable() || wvParams.isDraggable()) {
                            //full screen
                        } else {
                            handleNoFullScreenRotateOfPortrait();
                        }
                        if (wvParams.isNavigationBarVisible()) {
                            // showBottomNavigationBar moves the top bar to the bottom edge only
                            // when a draggable window is maximised.
                            showBottomNavigationBar();
                        }
                        // A draggable window is maximised in portrait. On the first portrait pass
                        // only the bars are rescaled to screen size; on later passes
                        // updateSizeAndLocation gets an oversized box, which resizes the window
                        // itself as well.
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            isDraggableFullScreen = true;
                            if (isSetFirstPortraitDragSize) {
                                updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                            } else {
                                updateSizeAndLocation("0,0", "9999,9999");
                            }
                        }
                    }
                    break;
                    case 1: // Landscape
                    {
                        // Landscape at 90: the right border's rule flips from parent-right to
                        // parent-left and the side bar goes to parent-right. Any nonzero subject
                        // turns a parent-alignment rule on, so passing a view id acts as true and
                        // 0 removes the rule.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.black_border_right);
                        mBlackBorderRight.setLayoutParams(params);

                        params = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.right_navigation_bar);
                        mRightNavigationBar.setLayoutParams(params);

                        // The web container is placed between the border and the side bar, leaving
                        // each edge for one of them.
                        params = (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                        params.addRule(RelativeLayout.LEFT_OF, R.id.right_navigation_bar);
                        params.addRule(RelativeLayout.RIGHT_OF, R.id.black_border_right);
                        // In multi-window mode the container is also pinned to the bottom edge.
                        // isInMultiWindowMode exists from API 24, hence the version check.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGameContext.isInMultiWindowMode()) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        mUniWvContainer.setLayoutParams(params);
                        // The side border appears only for a really full-screen, non-survey window
                        // that is either not draggable or currently maximised, and only while
                        // multi-window suppression is off.
                        if (isRealFullScreen && !wvParams.isSurvey() && (!wvParams.isDraggable() || isDraggableFullScreen) && !isCloseBlackBorderOfMultiWindow) {
                            showRightBlackBorder();
                        }
                        if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0 || wvParams.isCloseHorAndVerAdaptable() || wvParams.isDraggable()) {
                            //full screen
                        } else {
                            handleNoFullScreenRotateOfLandscape();
                        }
                        // A small draggable window gets the top bar with the drag handle; every
                        // other landscape window gets the side bar.
                        if (wvParams.isNavigationBarVisible()) {
                            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                                showTopNavigationBar();
                            } else {
                                showRightNavigationBar();
                            }
                        }
                        // Initial drag sizing happens on the first landscape pass only; the flag
                        // is cleared at the end of this block.
                        if (isSetFirstLandscapeDragSize) {
                            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                                mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                                if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {//No size given, use the default
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                                    // Default drag window: a third of the screen width and the
                                    // screen height less 20 pixels. Example: on 2400x1080 this
                                    // gives 792x1060; the bars are scaled to the same size first.
                                    updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                                    mUniWvRootViewLayoutParams.width = (int) (mScreenWidth * 0.33);
                                    mUniWvRootViewLayoutParams.height = mScreenHeight - 20;
                                    mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "width: " + mUniWvRootViewLayoutParams.width);
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "height: " + mUniWvRootViewLayoutParams.height);
                                    // Left or empty floating with no origin x docks 100 pixels
                                    // from the left edge with a cutout, 50 without, since at
                                    // rotation 90 the cutout is on the left. Right docks 50 pixels
                                    // from the right edge: 2400 - 792 - 50 = 1558. Any other case,
                                    // Full included, uses origin x as given.
                                    if (("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) && wvParams.getOriginX() == 0) {
                                        mUniWvRootViewLayoutParams.x = (wvParams.isHasCutout() ? 100 : 50);
                                    } else if ("Right".equals(wvParams.getFloating()) && wvParams.getOriginX() == 0) {//Floating right without an x origin
                                        mUniWvRootViewLayoutParams.x = mScreenWidth - mUniWvRootViewLayoutParams.width - 50;
                                    } else {
                                        mUniWvRootViewLayoutParams.x = wvParams.getOriginX();
                                    }
                                    // An origin y of 0 means unset and becomes 10 pixels from the
                                    // top.
                                    if (wvParams.getOriginY() == 0) {
                                        mUniWvRootViewLayoutParams.y = 10;
                                    } else {
                                        mUniWvRootViewLayoutParams.y = wvParams.getOriginY();
                                    }
                                } else if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) { //Drag mode with a given size
                                    // With an explicit size only the bars are rescaled; the window
                                    // keeps the size that handleViewDisplay gave it.
                                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                                }
                                // Applied even when neither branch changed the params.
                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            } else if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating()) && isDraggableFullScreen) { // Draggable full screen
                                // A draggable window opened as Full and still maximised only needs
                                // restore bounds for the restore button, plus bars scaled to the
                                // configured size.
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
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            isDraggableFullScreen = true;
                            if (isSetFirstPortraitDragSize) {
                                updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                            } else {
                                updateSizeAndLocation("0,0", "9999,9999");
                            }
                        }
                    }
                    break;
                    case 3: // Reverse landscape
                    {
                        // Reverse landscape mirrors case 1: the border goes to the right edge, the
                        // side bar to the left, and the container sits between them.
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
                                        // Here the cutout is on the right, so the left margin
                                        // stays 50 and the Right branch below takes the 100-pixel
                                        // margin when there is a cutout.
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
                // Cleared after every handled rotation, landscape included, so a portrait turn
                // after any earlier pass takes the updateSizeAndLocation path.
                isSetFirstPortraitDragSize = false;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Returns the instance set by the latest openWebView, or null before any open and after
     * onDestroy.
     */
    public static NgWebviewProxy2 getInstance() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "getInstance...");
        return mProxy;
    }

    public ProgressBar getnativeProgressBar() {
        return nativeProgressBar;
    }

    /**
     * Non-null only when gif loading was chosen in initLoadingView.
     */
    public FrameLayout getGifLoadingLayout() {
        return gifLoadingLayout;
    }



    /**
     * Keeps only the callback and the activity; all views are built later by openWebView. A null
     * callback or a context that is not an Activity is logged and leaves the matching field null.
     */
    public NgWebviewProxy2(Context activityContext, WebViewCallback wvCallback) {
        if (wvCallback != null) {
            mWebViewCallback = wvCallback;
        } else {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "webViewCallback is null");
        }

        if (activityContext == null || !(activityContext instanceof Activity)) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "context is null or not Activity");
        } else {
            mGameContext = (Activity) activityContext;
        }

    }

    /**
     * Clearing the field is what ends the spin: the refresh animation's end listener restarts it
     * only while the field is still set.
     */
    public void cancelRotateAnimation() {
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
        // A view that was built but has been removed from the window has no parent, so it also
        // reports true.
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
        // Focus is switched by replacing the window flags. Both states watch outside touches and
        // let touches outside the window reach the game; draggable windows also lay out without
        // limits so they can move past the edges. Game focus adds FLAG_NOT_FOCUSABLE, which sends
        // key events and the soft keyboard to the game window.
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        if (hasWindowFocus) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", " Focus on the ngwebview window");
            int cpFlag = wvParams.isDraggable()
                    ? (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                    : (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            if (mUniWvRootViewLayoutParams.flags == cpFlag) {  // 不需设置Flags
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebview window dont need to set Flags");
                return;
            }
            // Assigning replaces every other flag, including any set when the window was added.
            mUniWvRootViewLayoutParams.flags = cpFlag;
        } else { // Focus on the game window
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Focus on the game window");
            int cpFlag = wvParams.isDraggable()
                    ? (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    : (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Unchanged flags skip the updateViewLayout call, so repeated touches cause no
            // relayout.
            if (mUniWvRootViewLayoutParams.flags == cpFlag) {
                return;
            }
            mUniWvRootViewLayoutParams.flags = cpFlag;
        }
        mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
    }


    /**
     * Makes the window visible and reports it twice: an NGWebViewControl show message, which takes
     * handleExtendFunc's default route, and the callback's control. Before openWebView builds the
     * view it does nothing.
     */
    public void showFloatView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showFloatView...");
        if (mUniWvRootView != null) {
            mUniWvRootView.setVisibility(View.VISIBLE);
            JSONObject result = new JSONObject();
            try {
                result.put("methodId", "NGWebViewControl");
                result.put("action", "show");
                result.put("respCode", 0);
                result.put("respMsg", "success");
                handleExtendFunc(result.toString());
            } catch (JSONException e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "showFloatView JSONException: " + e.getMessage());
            }
            if (mWebViewCallback != null) {
                mWebViewCallback.control("show");
            }
        }
    }

    /**
     * GONE hides the content but leaves the view attached to the window; the report mirrors
     * showFloatView with the action hidden.
     */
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
        // Only one window at a time: a repeat call is ignored until closeWebview sets the flag
        // back.
        if (!isFirstOpen) {
            return;
        }
        // Published before any other setup, so callbacks that run during the steps below can
        // already reach this instance through getInstance.
        mProxy = this;

        mGameActivityRequestManager = Glide.with(mGameContext);
        mainHandler = new Handler(mGameContext.getMainLooper());
        // 开启硬件加速
        mGameContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Cleared before the parameter check, so even a call with null params counts as the open
        // until closeWebview.
        isFirstOpen = false;

        this.wvParams = wvParams;
        if (this.wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "wvParams is null");
            return;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams: " + this.wvParams);
        }
        // 默认方向
        rotation = 999;

        // The static text is passed as showDialog in the storage permission requests built by the
        // long-press and saveWebImage flows.
        if (this.wvParams.isEnablePermissionTip()) {
            LanguageUtil.enablePermissionTip = "true";
        }

        // Full makes a draggable window start maximised.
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
                    // The permission module reports one code per requested permission,
                    // comma-separated, with 0 meaning granted. extra echoes the tag set in the
                    // request, which tells apart the flows sharing one permission.
                    JSONObject json = new JSONObject(extendFuncMsg);
                    String result = json.optString("result");
                    String extendMsg = json.optString("extra");
                    String permissionName = json.optString("permissionName");
                    String[] split = result.split(",");
                    // Location asks for coarse and fine together, so it counts as granted only
                    // when both codes are 0.
                    if (permissionName.contains("android.permission.ACCESS_COARSE_LOCATION") && permissionName.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        if (split.length == 2 && "0".equals(split[0]) && "0".equals(split[1])) {// 位置权限申请成功
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "request location Permission success...");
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

                                // Download and file writing run on a worker thread. imagePath was
                                // set when the long-press confirm button was tapped.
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
                                // Both outcomes call saveWebImg, which reports failed to the page
                                // when permission was denied.
                                saveWebImg(mIdentifier, mImageURL, true);
                            } else {
                                // 存储权限申请失败
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission fail...");
                                saveWebImg(mIdentifier, mImageURL, false);
                            }
                        }
                    } else if (permissionName.contains("android.permission.CAMERA")) {//Camera权限
                        // Camera results are routed by extra to one of two face-verification
                        // flows; any other extra means the capture flow, where a denial gives an
                        // empty upload result to a page-started image pick.
                        if ("webTrtcFaceVerifyCamera".equals(extendMsg)) {
                            if (split.length == 1 && "0".equals(split[0])) {
                                // 人脸识别摄像头权限申请成功
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission success...");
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
                                if (UniWebView.mPickImgByHtml) {
                                    uniWv.uploadResultMessage(null, false);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "request permission JSONException:" + e.getMessage());
                }
                // Reapplied after every result, whatever the permission or outcome.
                setImmersiveLayout();
            }
        });

        // 加速度传感器
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isTurnOffSensor: " + this.wvParams.isTurnOffSensor());
        // An existing manager is reused. With no accelerometer the method returns here, so the
        // layout, WebView and window are never created, yet isFirstOpen is already false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mSensorManager == null && !this.wvParams.isTurnOffSensor()) {
            mSensorManager = (SensorManager) mGameContext.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                return;
            } else {
                // Events arrive at game rate, but each one only compares rotations before doing
                // any work.
                mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
        }

        // 获取Webview的背景颜色
        String webviewBackgroundColorSetting = this.wvParams.getWebviewBackgroundColor();
        // The setting is colour, comma, alpha, for example #000000,0.5; extra parts are ignored.
        if (!TextUtils.isEmpty(webviewBackgroundColorSetting)) {
            String[] strs = webviewBackgroundColorSetting.split(",");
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

        // Initialised with the params before any isProblemDeviceOrMulator query made below.
        ModelAdapterUtil.init(this.wvParams);

        LanguageUtil.init(mGameContext, this.wvParams);



        // 初始化布局
        initLayout();
        // Immersive flags are set right after inflation. The steps below depend on the inflated
        // views, and handleViewDisplay adds the root to the window last, after borders, WebView,
        // close button and bars exist.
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

        // The third argument is true when the window was opened without an explicit size.
        KeyboardUtil.assistActivity(mUniWvRootView
                , uniWv
                , this.wvParams.getWidth() == 0 && this.wvParams.getHeight() == 0
                , mScreenHeight
                , mKeyboardListener);

        // 窗口显示模式控制
        handleViewDisplay();

        // 特定问题设备或模拟器处理
        if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
            // Problem devices get their first layout pass here, because the sensor listener
            // returns early for them.
            handleProblemDeviceOrMulator();
        }
    }


    /**
     * Builds fresh window params from wvParams, adds the root view to the activity's window and
     * then reports the open. There are three modes: an explicit width and height, full screen
     * without cutout adaptation, and full screen with it; full screen is the default size of new
     * params.
     */
    private void handleViewDisplay() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) { // W、H、X、Y 控制弹窗
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && wvParams.isHasCutout()) { // cp填了支持刘海屏才允许
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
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
                layoutParams.gravity = Gravity.TOP | Gravity.START; // 以左上角为起点开始计算坐标
            }

            layoutParams.width = wvParams.getWidth();
            layoutParams.height = wvParams.getHeight();
        } else if (wvParams.isFullScreenNoAdaptive()) {
            // 全屏式+无刘海屏适应
            try {
                // Sets the cutout mode through reflection to 1, the value of
                // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES. Releases without the field land in
                // the catch and keep the default mode.
                layoutParams.getClass().getField("layoutInDisplayCutoutMode").setInt(layoutParams, 1);
            } catch (Exception e) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleViewDisplay Exception: " + e.getMessage());
            }


        } else if (wvParams.isFullScreen()) { // 全屏式 - 刘海屏适应模式
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "isHasCutout=" + wvParams.isHasCutout());
            if (wvParams.isHasCutout() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // cp填了支持刘海屏才允许
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "brand: " + brand);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                } else {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            }
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getIsFloatView(): " + wvParams.getIsFloatView());
        // Float-view mode lets touches outside the window reach the game; without it the params
        // keep their default flags.
        if ("1".equals(wvParams.getIsFloatView())) {
            // 浮窗模式
            layoutParams.flags = wvParams.isDraggable()
                    ? WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    : WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }


        // CP设置了背景透明度时，设置窗口透明并应用到各容器背景
        if (!TextUtils.isEmpty(webviewBackgroundAlpha)) {
            // The window becomes translucent and the alpha goes on all three container
            // backgrounds. Example: 0.5 gives 127 after the cast. A non-numeric alpha, or a
            // container with no background, lands in the catch.
            layoutParams.format = PixelFormat.TRANSLUCENT;
            try {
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
            mWebViewCallback.open(wvParams.getUrl(), wvParams.getWebviewCtx());
        }
    }

    /**
     * Inflates the single layout holding every view and keeps references to the containers and
     * bars. Screen size is read first because later steps size the window and bars from it.
     */
    private void initLayout() {
        int sdk_init = Build.VERSION.SDK_INT;
        int targetSdkVersion = mGameContext.getApplicationInfo().targetSdkVersion;

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "sdk_init=" + sdk_init + ", targetSdkVersion=" + targetSdkVersion);

        updateScreenSize();

        // 1. 统一入口布局
        mUniWvRootView = (FrameLayout) LayoutInflater.from(mGameContext)
                .inflate(R.layout.ng_wv_main_act, null);
        // 2. content view
        mContentView = mUniWvRootView.findViewById(R.id.content_view);
        // 3. webview 容器
        mUniWvContainer = mUniWvRootView.findViewById(R.id.webview_Container);
        // 4. 顶部导航栏
        mTopNavigationBar = mUniWvRootView.findViewById(R.id.top_navigation_bar);
        // 5. 右侧导航栏
        mRightNavigationBar = mUniWvRootView.findViewById(R.id.right_navigation_bar);

        // With FLAG_WATCH_OUTSIDE_TOUCH the root receives ACTION_OUTSIDE for taps elsewhere, which
        // hands focus back to the game. Returning false leaves every other touch to the child
        // views.
        mUniWvRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                NgWebviewLog.d("mUniWvRootView setOnTouchListener", "v: " + v);
                NgWebviewLog.d("mUniWvRootView setOnTouchListener", "event: " + event);

                // 点击外部区域时释放焦点
                if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    changeFocus(false);
                }
                return false;
            }
        });
    }

    private void updateScreenSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateScreenSize...");

        if (mGameContext == null) {
            return;
        }

        // getRealMetrics includes the system bars; the older fallback reports the application area
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 真实屏幕尺寸，包含导航栏
            DisplayMetrics dm = new DisplayMetrics();
            mGameContext.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
        } else {
            Display display = mGameContext.getWindowManager().getDefaultDisplay();
            mScreenWidth = display.getWidth();
            mScreenHeight = display.getHeight();
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth=" + mScreenWidth + ", mScreenHeight=" + mScreenHeight);
    }

    /*根据传入参数, 显示问卷loading、gif或者progressbar*/
    private void initLoadingView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "initLoadingView...");
        // One loading view is used, in this order of priority: survey cover, then gif, then
        // progress bar.
        if (wvParams.isSurvey()) {
            qstLoadingView = mUniWvRootView.findViewById(R.id.qst_loading_view);
            if (qstLoadingView != null) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "qstLoadingView: VISIBLE");
                qstLoadingView.setVisibility(View.VISIBLE);
                ImageView qstCloseBtn = mUniWvRootView.findViewById(R.id.qst_loading_close);
                // The cover's own close button tells the game about a manual close and closes the
                // window, so a survey can be left before its page loads.
                qstCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject gcObject = new JSONObject();
                        try {
                            gcObject.put("methodId", "OnWebViewNativeCall");
                            gcObject.put("action", "close");
                            gcObject.put("data", "manual close");
                            handleExtendFunc(gcObject.toString());
                        } catch (JSONException e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "OnWebViewNativeCall JSONException: " + e.getMessage());
                        }
                        closeWebview("button");
                    }
                });
            }
        } else if (wvParams.isShowGifLoading()) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "gifLoadingLayout: VISIBLE");
            gifLoadingLayout = mUniWvRootView.findViewById(R.id.loading_content_view);
            // An empty click listener makes the cover consume taps so they do not reach the page
            // below.
            gifLoadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拦截点击，不做处理
                }
            });
            final ImageView gifImageView = mUniWvRootView.findViewById(R.id.gif_loading);
            // Posted so the cover has been measured. The gif is sized to a fraction of it, 0.3
            // unless getLoadingScale is nonzero. Example: a 1000x600 cover with scale 0.5 gives a
            // 500x300 gif.
            gifImageView.post(new Runnable() {
                @Override
                public void run() {
                    int relativeLayoutWidth = gifLoadingLayout.getWidth();
                    int relativeLayoutHeight = gifLoadingLayout.getHeight();
                    int resizeWidth = (int) (relativeLayoutWidth * 0.3);
                    int resizeHeight = (int) (relativeLayoutHeight * 0.3);

                    if (wvParams.getLoadingScale() != 0) {
                        resizeWidth = (int) (relativeLayoutWidth * wvParams.getLoadingScale());
                        resizeHeight = (int) (relativeLayoutHeight * wvParams.getLoadingScale());
                    }

                    NgWebviewLog.d("GifLoadingDialog", "frameLayoutWidth: " + relativeLayoutWidth);
                    NgWebviewLog.d("GifLoadingDialog", "frameLayoutHeight: " + relativeLayoutHeight);
                    NgWebviewLog.d("GifLoadingDialog", "loadingScale(): " + wvParams.getLoadingScale());

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gifImageView.getLayoutParams();
                    layoutParams.width = resizeWidth;
                    layoutParams.height = resizeHeight;
                    gifImageView.setLayoutParams(layoutParams);
                }
            });
            // Drawables are looked up by name. A missing one gives 0 and is skipped, and the
            // background then falls back to the platform dark colour.
            int mGIFResourceId = ResIdReader.getDrawableId(mGameContext, "ng_wv_gif_loading");
            NgWebviewLog.d("GifLoadingDialog", "mGIFResourceId: " + mGIFResourceId);
            if (mGIFResourceId > 0) {
                Glide.with(mGameContext).load(Integer.valueOf(mGIFResourceId)).into(gifImageView);
                gifImageView.setVisibility(View.VISIBLE);
            }
            int mBGResourceId = ResIdReader.getDrawableId(mGameContext, "ng_wv_loading_bg");
            NgWebviewLog.d("GifLoadingDialog", "mBGResourceId: " + mBGResourceId);
            if (mBGResourceId > 0) {
                gifLoadingLayout.setBackgroundResource(mBGResourceId);
            } else {
                gifLoadingLayout.setBackgroundResource(android.R.color.background_dark);
            }
            gifLoadingLayout.setVisibility(View.VISIBLE);
        } else if (wvParams.isShowProgressbBar()) {
            nativeProgressBar = mContentView.findViewById(ResIdReader.getId(mGameContext, "native_progressBar"));
            if (nativeProgressBar != null) {
                nativeProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the WebView, wires its listeners and both JavaScript bridges, applies settings and
     * starts loading. loadUrl comes last, so listeners, bridges and settings are all in place
     * before the page runs.
     */
    private void initWebview() {
        // Full width and a fixed height of 1500 pixels.
        FrameLayout.LayoutParams rlpWv = new FrameLayout.LayoutParams(-1, 1500);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // In a secondary process the WebView data directory gets the process name as suffix,
            // because from P on one data directory cannot be used by several processes of an app.
            if (!mGameContext.getPackageName().equals(Application.getProcessName())) {
                NgWebviewLog.d("GifLoadingDialog", Application.getProcessName());
                UniWebView.setDataDirectorySuffix(Application.getProcessName());
            }
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mGameContext is activity :  " + (mGameContext == null ?
                null : true));//负责启动这个webview的context

        uniWv = new UniWebView(mGameContext, mUniWvRootView, wvParams);
        uniWv.setInitialScale(10);
        mUniWvContainer.addView(uniWv, 0, rlpWv);

        //浮窗模式下拦截返回键
        uniWv.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv keyCode: " + keyCode);
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv event: " + event);
                // Only in float-view mode and only on key up, so Back is handled once per press;
                // other keys go to the WebView.
                if ("1".equals(wvParams.getIsFloatView()) && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    NgWebviewProxy2.getInstance().onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });
        //焦点状态改变时，调用此方法
        uniWv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                NgWebviewLog.d("uniWv OnFocusChangeListener", "View: " + v + " hasFocus: " + hasFocus);
            }
        });

        //长按弹保存图片对话框
        uniWv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only image hits lead to the save dialog; returning false for anything else
                // leaves the long press to the WebView.
                final WebView.HitTestResult htr = uniWv.getHitTestResult();
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "uniWv long Click, HitTestResult: " + htr);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "uniWv isfocus " + uniWv.isFocusable());
                if (htr.getType() != WebView.HitTestResult.IMAGE_TYPE &&
                        htr.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false;
                }

                //弹窗，是否保存图片
                if (saveImageConfirmDialog == null && mGameContext != null) {
                    saveImageConfirmDialog = new SaveImageConfirmDialog(mGameContext);
                }
                if (saveImageConfirmDialog != null) {
                    saveImageConfirmDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //保存图片
                            imagePath = htr.getExtra();
                            // A runtime permission is needed only when both the device and the app
                            // target are M or later; otherwise the image is saved at once on a
                            // worker thread.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mTargetSdkVersion >= Build.VERSION_CODES.M) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Long press to save the picture and apply for permission");
                                LanguageUtil.getPermissionText(mGameContext, LanguageUtil.PERMISSION_STORAGE, wvParams);

                                JSONObject je = new JSONObject();
                                try {
                                    je.put("methodId", "requestPermission");
                                    // The media-images permission replaces the storage write
                                    // permission only when both the device and the target are
                                    // TIRAMISU or later.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mTargetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                                        je.put("permissionName", Manifest.permission.READ_MEDIA_IMAGES);//存储
                                    } else {
                                        je.put("permissionName", Manifest.permission.WRITE_EXTERNAL_STORAGE);//存储
                                    }
                                    je.put("firstText", LanguageUtil.msg);
                                    je.put("retryText", LanguageUtil.msg);
                                    je.put("positiveText", LanguageUtil.sure);
                                    je.put("negativeText", LanguageUtil.cancel);
                                    je.put("refuseTip", LanguageUtil.refuseTip);//需要手动设置的提示
                                    je.put("firstTwoBtn", "true");//前两次都显示取消按钮
                                    je.put("shouldRetry", "false");//是否要提示重试
                                    je.put("showDialog", LanguageUtil.enablePermissionTip);//提示当前权限未开启
                                    je.put("gotoSetting", "true");//显示到权限设置页面的按钮
                                    je.put("gotoSettingReason", LanguageUtil.settingTip);
                                    je.put("extra", "longClick");
                                } catch (JSONException e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "request save Image Permission JSONException: " + e.getMessage());
                                }
                                // The result arrives in the permission callback registered by
                                // openWebView, which recognises this flow by extra longClick.
                                ModulesManager.getInst().extendFunc("ngWebViewGeneral", "permission", je.toString());
                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Lower versions of Android do not require permissions");
                                new Thread(new Runnable() {
                                    public void run() {
                                        save2Album(BitmapUtil.returnNetworkImageBitMap(imagePath));
                                    }
                                }).start();
                            }
                            saveImageConfirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveImageConfirmDialog.dismiss();
                        }
                    });
                }
                return true;

            }
        });

        /**
         * 如果点击webview后，native需要收到反馈
         */
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isCallBackWhenClickWebview(): " + wvParams.isCallBackWhenClickWebview());
        uniWv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                NgWebviewLog.d("uniWv onTouch", "v: " + v);
                NgWebviewLog.d("uniWv onTouch", "event: " + event);

                NgWebviewLog.d("uniWv onTouchEvent", "uniWv event: " + event);
                // Touch down takes input focus for the window. Touch up reports a click when
                // enabled. Returning false lets the WebView process the touch as well.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        changeFocus(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (wvParams.isCallBackWhenClickWebview()) {
                            JSONObject je = new JSONObject();
                            try {
                                je.put("methodId", "ngwebviewClickTips");
                            } catch (JSONException e) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebviewClickTips JSONException: " + e.getMessage());
                            }
                            if (mWebViewCallback != null) {
                                mWebViewCallback.clickTips();
                            }
                            // The message carries only its method id, so it takes
                            // handleExtendFunc's default route.
                            handleExtendFunc(je.toString());
                        }
                        break;
                }
                return false;
            }
        });

        //WebView背景透明，并且带自定义颜色
        if (!TextUtils.isEmpty(webviewBackgroundColor)) {
            try {
                uniWv.setBackgroundColor(Color.TRANSPARENT);
                try {
                    mUniWvRootView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                    mContentView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                    mUniWvContainer.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                } catch (RuntimeException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundColor Format error: " + e.getMessage());
                }
            } catch (RuntimeException e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundColor Format error: " + e.getMessage());
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uniWv.setForceDarkAllowed(false);
        }

        String yyGameID = wvParams.getYYGameID();//游戏ID
        String appVersionName = wvParams.getAppVersionName();//版本号
        String scriptVersion = wvParams.getScriptVersion();//脚本版本
        // An empty script version falls back to the app version name.
        if (TextUtils.isEmpty(scriptVersion)) {
            scriptVersion = appVersionName;
        }
        String channelID = wvParams.getChannelID();//渠道号
        uniWv.setUserAgent(yyGameID, appVersionName, scriptVersion, channelID, wvParams.getAdditionalUserAgent());

        //默认缓存策略
        uniWv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //不要跟随系统设置字体大小
        uniWv.getSettings().setTextZoom(100);
        //安全策略
        uniWv.getSettings().setAllowFileAccess(false); //禁用文件权限
        uniWv.getSettings().setAllowFileAccessFromFileURLs(false); //文件中禁用 JavaScript 访问其他文件权限
        uniWv.getSettings().setAllowUniversalAccessFromFileURLs(false); //文件中禁用 JavaScript 来访问其他源，包括其他文件和 http:、https: URLs

        uniWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        uniWv.getSettings().setJavaScriptEnabled(true);
        uniWv.getSettings().setSavePassword(false);
        uniWv.getSettings().setDomStorageEnabled(true);
        uniWv.getSettings().setDatabaseEnabled(true);

        //js与jsb桥接的接口名统一约定为AndroidJSBridge
        uniWv.addJavascriptInterface(this, "AndroidJSBridge");
        // Second bridge object for the page, handling close, log and toast through its own
        // nativeCall.
        uniWv.addJavascriptInterface(new CallbackInterface(), "$CallbackInterface");

        uniWv.setUniWebViewCallback(new UniWebView.UniWebViewCallback() {
            @Override
            public void callback(String json, String jsFuncName) {
                // Handles messages forwarded by UniWebView. GameMusic calls go to the game as
                // NGWebViewOpenURL with the JS callback name. interceptUrl calls are checked
                // against the comma-separated intercept_schemes; with no schemes configured they
                // are ignored.
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "UniWebview callback, json=" + json + ", jsMethod=" + jsFuncName);
                String intercept_schemes = wvParams.getIntercept_schemes();
                try {
                    JSONObject je = new JSONObject();
                    je.put("methodId", "NGWebViewOpenURL");

                    JSONObject jsonObject = new JSONObject(json);
                    String func = jsonObject.optString("func");

                    if (func.contains("GameMusic")) {
                        String params = jsonObject.optString("params");
                        je.put("func", func);
                        je.put("params", params);
                        je.put("callback", jsFuncName);
                        handleExtendFunc(je.toString());
                    } else if (func.contains("interceptUrl") && !TextUtils.isEmpty(intercept_schemes)) {
                        String[] split = intercept_schemes.split(",");
                        boolean isIntercept = false;
                        String params = jsonObject.optString("params");
                        for (String sche : split) {
                            // A URL is intercepted as soon as it starts with any listed prefix.
                            if (params.startsWith(sche)) {
                                isIntercept = true;
                                break;
                            }
                        }
                        if (isIntercept) {
                            // Intercepted idvurl links go to the game whole; unisdk-jsbridge links
                            // are split into a method id and data for nativeCall; other matching
                            // prefixes are dropped.
                            if (params.startsWith("idvurl://")) {
                                je.put("gameHandleURL", params);
                                handleExtendFunc(je.toString());
                            } else if (params.startsWith("unisdk-jsbridge://")) {
                                int methodStart = params.indexOf("://msg/") + 7;
                                int methodEnd = params.indexOf("?data=");
                                String methodId = params.substring(methodStart, methodEnd);
                                int msgStart = params.indexOf("?data=") + 6;
                                int msgEnd = params.indexOf("&random=");
                                String msg = params.substring(msgStart, msgEnd);
                                nativeCall(methodId, msg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "UniWebViewCallback JSONException: " + e.getMessage());
                }
            }
        });


        //小于SDK 17版本的清除远程漏洞
        //android系统4.2版本之前使用addJavascriptInterface接口可能存在远程漏洞，通过反射可以执行任意代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            uniWv.removeJavascriptInterface("searchBoxJavaBridge_");
            uniWv.removeJavascriptInterface("accessibility");
            uniWv.removeJavascriptInterface("accessibilityTraversal");
        }
        //webview chrome调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is enabled only for debuggable builds.
            if (0 != (mGameContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                UniWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // Loading starts only after the bridges are registered, so the page can call them from its
        // first script.
        uniWv.loadUrl(wvParams.getUrl());
    }

    /**
     * Writes the long-pressed image as a full-quality JPEG into the public DCIM folder and
     * announces it to the media scanner. Runs on a worker thread, and every outcome shows a toast
     * through showIsSaveImageSuccessTip.
     */
    private void save2Album(Bitmap bmp) {
        // The image could not be fetched or decoded: nothing to save.
        if (bmp == null) {
            showIsSaveImageSuccessTip(false);
            return;
        }
        // The millisecond timestamp gives each saved file a distinct name.
        File dirPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ngwebview_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(dirPath)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            onSaveSuccess(dirPath);
        } catch (IOException e) {
            showIsSaveImageSuccessTip(false);
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "save2Album IOException: " + e.getMessage());
        }
    }

    private void onSaveSuccess(File dirPath) {
        // Asks the media scanner to index the new file so gallery apps list it.
        mGameContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dirPath)));
        showIsSaveImageSuccessTip(true);
    }

    /**
     * 保存图片后弹出提示
     * 在子线程中调用
     */
    private void showIsSaveImageSuccessTip(final boolean isSuccess) {
        // Posted to the UI thread because it is called from worker threads. An empty tip text
        // shows nothing.
        mGameContext.runOnUiThread(new Runnable() {
            public void run() {
                String tip;
                if (isSuccess) {
                    tip = LanguageUtil.saveImageSuccessTip;
                } else {
                    tip = LanguageUtil.saveImageFailTip;
                }
                if (!TextUtils.isEmpty(tip)) {
                    Toast.makeText(mGameContext, tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 处理native 与 js交互
     * 目前定义了以下类型 action：
     * <p>
     * 1、ngwebview_notify_native
     * native： 不区分渠道，全部由unisdk处理，其中参数source会识别渠道
     * js：{"methodId":"ngwebview_notify_native","reqData":{"msg":"dissolveWebView","methodId":"dissolveWebView"}}
     * 	  {"methodId":"ngwebview_notify_native","reqData":{"msg":"dissolveWebView","methodId":"pgameGuildCurrentID"},"source":"nubia"}
     * <p>
     * 2、execute_extend_func
     * native：识别渠道，由对应渠道的unisdk处理
     * js：{"methodId":"execute_extend_func","reqData":{"methodId":{"msg":"dissolveWebView","methodId":"dissolveWebView"},"channel":"nubia"}}
     * <p>
     * 3、gmbridge_show_notice
     * native：识别渠道，由对应渠道的unisdk处理
     * js：{"methodId":"gmbridge_show_notice","identifier":"bridge_call_146633_121","reqData":{"methodId":"req_share_data","req_share_data":{"img_content":"base64data","msdkPlatform":"wx"}},"source":"uc_bili","hasMSDK":true}
     * <p>
     * 4、ngwebviewCallbackToChannel
     * native： 不区分渠道，全部由unisdk ntExtendFunc处理，其中参数source会识别渠道
     * js：{"methodId":"ngwebviewCallbackToChannel","reqData":{"methodId":"getUserInfo","callback":{"a":1,"b":"b","c":["c"]}}}
     * <p>
     * 5、OnWebViewNativeCall
     * native： 不区分渠道，全部由unisdk处理，其中参数source会识别渠道
     * js：{"methodId":"OnWebViewNativeCall","action":"test","data":{"a":"a1","b":"b1","c":{"a2":"a2"}}
     * <p>
     * 其他 methodId：无 source 且有 unisdk 时交给 extendFuncCall，否则回调给对应模块
     */
    public void handleExtendFunc(final String json) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleExtendFunc...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "json: " + json);
        try {
            // Probes for the base SDK class on every call; once the class is missing, isHasUnisdk
            // stays false for this instance.
            Class.forName("com.netease.ntunisdk.base.SdkBase");
        } catch (ClassNotFoundException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "Didn't find unisdkClass , check the name again !");
            isHasUnisdk = false;
        }
        try {
            modulesManager = ModulesManager.getInst();//模块化SDK
            if (isHasUnisdk) {
                sdkBase = (SdkBase) SdkMgr.getInst();
            }
            // With neither a module manager nor a base SDK the message is dropped.
            if (modulesManager == null && sdkBase == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            String methodId = jsonObject.optString("methodId");
            String source = jsonObject.optString("source");

            // Maps the method id to a case number; unknown ids fall to the default route.
            int methodIdInt = -1;
            switch (methodId) {
                case "ngwebview_notify_native"://SDK全部处理
                    methodIdInt = 0;
                    break;
                case "execute_extend_func"://按渠道处理
                    methodIdInt = 1;
                    break;
                case "gmbridge_show_notice"://按渠道处理，
                    methodIdInt = 2;
                    break;
                case "ngwebviewCallbackToChannel"://SDK全部处理
                    methodIdInt = 3;
                    break;
                case "OnWebViewNativeCall"://SDK全部处理
                    methodIdInt = 4;
                    break;
                default:
                    break;
            }
            switch (methodIdInt) {
                case 0:
                    JSONObject reqData0 = jsonObject.optJSONObject("reqData");
                    String methodIdR0 = null;
                    if (reqData0 != null) {
                        methodIdR0 = reqData0.optString("methodId");
                    }
                    // The page's identifier is copied into callback_id so whoever handles it can
                    // answer the right JS call.
                    jsonObject.put("callback_id", jsonObject.optString("identifier"));

                    // A reqData method id makes this an execute request; without one it is treated
                    // as a callback. An empty source prefers the base SDK, and a named source goes
                    // to that module.
                    if (!TextUtils.isEmpty(methodIdR0)) {
                        if (TextUtils.isEmpty(source)) {
                            if (sdkBase != null) {//SDK处理
                                sdkBase.ntExtendFunc(jsonObject.toString());
                            } else {//走渠道处理
                                modulesManager.extendFunc(source, "ngWebViewGeneral", jsonObject.toString());
                            }
                        } else {//走渠道处理
                            modulesManager.extendFunc(source, "ngWebViewGeneral", jsonObject.toString());
                        }
                    } else {//回调
                        if (TextUtils.isEmpty(source)) {
                            if (sdkBase != null) {
                                sdkBase.extendFuncCall(jsonObject.toString());
                            } else {
                                modulesManager.callback(source, "ngWebViewGeneral", jsonObject.toString());
                            }
                        } else {
                            modulesManager.callback(source, "ngWebViewGeneral", jsonObject.toString());
                        }
                    }
                    //JS回调接口
                    if (mWebViewCallback != null && reqData0 != null) {
                        mWebViewCallback.notifyNative(jsonObject.optString("identifier"), reqData0.toString());
                    }
                    break;
                case 1:
                    JSONObject reqData1 = jsonObject.optJSONObject("reqData");
                    if (reqData1 == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func reqData is null");
                        return;
                    }
                    String methodIdR1 = reqData1.optString("methodId");
                    String channel1 = reqData1.optString("channel");
                    // callback_id goes inside reqData here, because reqData alone is what is
                    // forwarded.
                    reqData1.put("callback_id", jsonObject.optString("identifier"));
                    if (!TextUtils.isEmpty(methodIdR1)) {
                        if (TextUtils.isEmpty(source)) {
                            if (sdkBase != null) {//SDK处理
                                // The ngshare channel also gets the activity as an extra argument.
                                if ("ngshare".equals(channel1)) {
                                    sdkBase.ntExtendFunc(reqData1.toString(), new Object[]{mGameContext});
                                } else {
                                    sdkBase.ntExtendFunc(reqData1.toString());
                                }
                            } else {//走渠道处理
                                modulesManager.extendFunc(source, "ngWebViewGeneral", reqData1.toString());
                            }
                        } else {//走渠道处理
                            modulesManager.extendFunc(source, "ngWebViewGeneral", reqData1.toString());
                        }
                    }
                    break;
                case 2:
                    JSONObject reqData2 = jsonObject.optJSONObject("reqData");
                    if (reqData2 == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice reqData is null");
                        return;
                    }
                    JSONObject reqShareData = reqData2.optJSONObject("req_share_data");
                    if (reqShareData == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice req_share_data is null");
                        return;
                    }
                    reqShareData.put("callback_id", jsonObject.optString("identifier"));

                    // Share notices are forwarded only to the base SDK and only without a source;
                    // otherwise nothing is sent.
                    if (TextUtils.isEmpty(source)) {
                        if (sdkBase != null) {//SDK处理
                            sdkBase.ntExtendFunc(reqShareData.toString());
                        }
                    }
                    break;
                case 3:
                    if (isHasUnisdk && sdkBase != null) {//SDK处理
                        // Forwards the original json string, not the parsed copy.
                        sdkBase.ntExtendFunc(json);
                    }
                    break;
                case 4:
                    String action = jsonObject.optString("action");//CP定义数据
                    String data = jsonObject.optString("data");//CP定义数据
                    if (isHasUnisdk) {//SDK处理
                        // OnWebViewNativeCall goes to the base SDK's WebViewProxy callback
                        // interface as an action and data pair.
                        WebViewProxy.getInstance().getCallbackInterface().nativeCall(action, data);
                    }
                    break;
                default:
                    // Any other method: with no source and a base SDK it goes to extendFuncCall;
                    // otherwise to the module callback for that source.
                    if (TextUtils.isEmpty(source) && sdkBase != null) {
                        sdkBase.extendFuncCall(json);
                        return;
                    }
                    modulesManager.callback(source, "ngWebViewGeneral", json);
                    break;
            }
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleExtendFunc JSONException: " + e.getMessage());
        }
    }

    /**
     * Finds both button sets and wires each through initNavigationItem, side set first. That
     * method also wires rRestore, tMaxSize and tDrag; tMaxSize and tDrag are still null on the
     * first call, so they get their listeners on the second.
     */
    private void initNavigationView() {
        //全屏下的导航栏
        rClose = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_close"));
        rBack = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_back"));
        rForward = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_forward"));
        rRefresh = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_refresh"));
        rRestore = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_restore"));
        initNavigationItem(rClose, rBack, rForward, rRefresh);

        //非全屏下的导航栏
        tClose = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_close"));
        tBack = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_back"));
        tForward = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_forward"));
        tRefresh = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_refresh"));
        tMaxSize = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_maxSize"));
        tDrag = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_drag"));
        initNavigationItem(tClose, tBack, tForward, tRefresh);
        // The maximise and restore buttons appear only when the full-screen button option is on.
        if (wvParams.isShowFullScreenBtn()) {
            tMaxSize.setVisibility(View.VISIBLE);
            rRestore.setVisibility(View.VISIBLE);
        }
        //设置导航栏icon布局
        if ("1".equals(wvParams.getNavigationBarLayoutOption())) {

            rBackLayoutParams = (RelativeLayout.LayoutParams) rBack.getLayoutParams();
            rForwardLayoutParams = (RelativeLayout.LayoutParams) rForward.getLayoutParams();
            rRefreshLayoutParams = (RelativeLayout.LayoutParams) rRefresh.getLayoutParams();
            rCloseLayoutParams = (RelativeLayout.LayoutParams) rClose.getLayoutParams();
            rRestoreLayoutParams = (RelativeLayout.LayoutParams) rRestore.getLayoutParams();
            rBackLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rBackLayoutParams.addRule(RelativeLayout.ABOVE, rForward.getId());
            rBackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rForwardLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rForwardLayoutParams.addRule(RelativeLayout.ABOVE, rRefresh.getId());
            rForwardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rRefreshLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rRefreshLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            rCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            rRestoreLayoutParams.addRule(RelativeLayout.ABOVE, 0);
            rRestoreLayoutParams.addRule(RelativeLayout.BELOW, rClose.getId());
            rRestoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        }
    }

    /**
     * 按传入的宽高与屏幕宽高的比例，调整顶部和右侧导航栏及其图标的大小和位置
     */

    private void updateNavigationSizeAndLocation(int width, int height) {
        //获取导航栏容器所有子View的属性
        NgWebviewLog.d(TAG, "updateNavigationSizeAndLocation width: " + width);
        NgWebviewLog.d(TAG, "updateNavigationSizeAndLocation height: " + height);

        // Params are re-read on each call so changes made by the layout rules elsewhere are kept,
        // and only the sizes and margins set below are overridden.
        rBackLayoutParams = (RelativeLayout.LayoutParams) rBack.getLayoutParams();
        rForwardLayoutParams = (RelativeLayout.LayoutParams) rForward.getLayoutParams();
        rRefreshLayoutParams = (RelativeLayout.LayoutParams) rRefresh.getLayoutParams();
        rCloseLayoutParams = (RelativeLayout.LayoutParams) rClose.getLayoutParams();
        rRestoreLayoutParams = (RelativeLayout.LayoutParams) rRestore.getLayoutParams();
        tBackLayoutParams = (RelativeLayout.LayoutParams) tBack.getLayoutParams();
        tForwardLayoutParams = (RelativeLayout.LayoutParams) tForward.getLayoutParams();
        tRefreshLayoutParams = (RelativeLayout.LayoutParams) tRefresh.getLayoutParams();
        tCloseLayoutParams = (RelativeLayout.LayoutParams) tClose.getLayoutParams();
        tMaxSizeLayoutParams = (RelativeLayout.LayoutParams) tMaxSize.getLayoutParams();
        tDragLayoutParams = (RelativeLayout.LayoutParams) tDrag.getLayoutParams();
        mTopNavigationBarParams = (RelativeLayout.LayoutParams) mTopNavigationBar.getLayoutParams();
        mRightNavigationBarParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();

        //更新悬浮球大小
        if (wvParams.isDraggable()) {
            // For a draggable view the width ratio is set to a third and the height ratio to 1,
            // but only until the next block: any nonzero width or height overwrites both ratios.
            navigationWidthRatio = 0.33;
            navigationHeightRatio = 1;
        }

        if (width != 0 || height != 0) {
            // Example: width 792 on a 2400-pixel screen gives a ratio of 0.33, so the 45 dp side
            // bar becomes 14 dp converted to pixels.
            navigationWidthRatio = width / ((double)mScreenWidth);
            navigationHeightRatio = height / ((double)mScreenHeight);
            mRightNavigationBarParams.width = SizeUtil.dpToPx(mGameContext, (int)(45 * navigationWidthRatio));
        }

        NgWebviewLog.d(TAG,"navigationWidthRatio: " + navigationWidthRatio);
        NgWebviewLog.d(TAG,"navigationHeightRatio: " + navigationHeightRatio);

        // Scaled dp sizes apply to a maximised draggable window or to any explicit size; otherwise
        // sizes come from SizeUtil scaled against the screen dimensions.
        if (isDraggableFullScreen || wvParams.getWidth() != 0 || wvParams.getHeight() != 0) {//存在自定义宽高
            //设置顶部导航栏高度
            mTopNavigationBarParams.height = SizeUtil.dpToPx(mGameContext, (int)(45*navigationHeightRatio));
            // 设置顶部tab组件参数
            tBackLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tBackLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tForwardLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tForwardLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tRefreshLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tRefreshLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tCloseLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tCloseLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tMaxSizeLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tMaxSizeLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tDragLayoutParams.height = SizeUtil.dpToPx(mGameContext, (int)(4*navigationHeightRatio));
            tDragLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            tBackLayoutParams.setMargins(SizeUtil.dpToPx(mGameContext, (int)(20 * navigationWidthRatio)), 0, 0, 0);
            tForwardLayoutParams.setMargins(SizeUtil.dpToPx(mGameContext, (int)(40 * navigationWidthRatio)), 0, 0, 0);
            tRefreshLayoutParams.setMargins(SizeUtil.dpToPx(mGameContext, (int)(40 * navigationWidthRatio)), 0, 0, 0);
            tCloseLayoutParams.setMargins(0, 0, SizeUtil.dpToPx(mGameContext, (int)(40 * navigationWidthRatio)), 0);
            tMaxSizeLayoutParams.setMargins(0, 0, SizeUtil.dpToPx(mGameContext, (int)(40 * navigationWidthRatio)), 0);
            tDragLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(7 * navigationHeightRatio)), 0, 0);

            if (tDrag != null) {
                ((View) tDrag.getParent()).post(new Runnable() {
                    @Override
                    public void run() {
                        //设置悬浮球的点击区域
                        Rect mDragHitBorder = new Rect();
                        tDrag.getHitRect(mDragHitBorder);
                        mDragHitBorder.top += SizeUtil.dpToPx(mGameContext, (int)(7 * navigationHeightRatio));
                        mDragHitBorder.bottom += SizeUtil.dpToPx(mGameContext, (int)(17 * navigationHeightRatio));
                        mDragHitBorder.left += SizeUtil.dpToPx(mGameContext, (int)(10 * navigationHeightRatio));
                        mDragHitBorder.right += SizeUtil.dpToPx(mGameContext, (int)(10 * navigationHeightRatio));
                        TouchDelegate touchDelegate = new TouchDelegate(mDragHitBorder, tDrag);
                        if (tDrag.getParent() instanceof View) {
                            ((View) tDrag.getParent()).setTouchDelegate(touchDelegate);
                        }
                    }
                });
            }

        } else {//全屏
            //设置顶部导航栏高度
            mTopNavigationBarParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 89);

            // 设置顶部tab组件参数
            tBackLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 44);
            tBackLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 44);
            tForwardLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 44);
            tForwardLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 44);
            tRefreshLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 44);
            tRefreshLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 44);
            tCloseLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 44);
            tCloseLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 44);
            tMaxSizeLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 44);
            tMaxSizeLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 44);
            tDragLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 8);
            tDragLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 80);

            tBackLayoutParams.setMargins((int) SizeUtil.getWidthPxOfG10(mScreenWidth, 15), 0, 0, 0);
            tForwardLayoutParams.setMargins((int) SizeUtil.getWidthPxOfG10(mScreenWidth, 30), 0, 0, 0);
            tRefreshLayoutParams.setMargins((int) SizeUtil.getWidthPxOfG10(mScreenWidth, 30), 0, 0, 0);
            tCloseLayoutParams.setMargins(0, 0, (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 15), 0);
            tMaxSizeLayoutParams.setMargins(0, 0, (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 30), 0);
            tDragLayoutParams.setMargins(0, (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 14), 0, 0);

            if (tDrag != null) {
                ((View) tDrag.getParent()).post(new Runnable() {
                    @Override
                    public void run() {
                        //设置悬浮球的点击区域
                        Rect mDragHitBorder = new Rect();
                        tDrag.getHitRect(mDragHitBorder);
                        mDragHitBorder.top += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 14);
                        mDragHitBorder.bottom += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 67);
                        mDragHitBorder.left += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 20);
                        mDragHitBorder.right += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 20);
                        TouchDelegate touchDelegate = new TouchDelegate(mDragHitBorder, tDrag);
                        if (tDrag.getParent() instanceof View) {
                            ((View) tDrag.getParent()).setTouchDelegate(touchDelegate);
                        }
                    }
                });
            }
        }

        NgWebviewLog.d(TAG, "mTopNavigationBarParams.height " + SizeUtil.dpToPx(mGameContext, (int)(45*navigationHeightRatio)));
        NgWebviewLog.d(TAG, "mRightNavigationBarParams.width " + SizeUtil.dpToPx(mGameContext, (int)(45*navigationWidthRatio)));
        NgWebviewLog.d(TAG, "tDragLayoutParams.width " + tDragLayoutParams.width);
        NgWebviewLog.d(TAG, "tDragLayoutParams.height " + tDragLayoutParams.height);

        if ("1".equals(wvParams.getNavigationBarLayoutOption())) {
            //设置导航栏tab位置
            rBackLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20 * navigationHeightRatio)));
            rForwardLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20 * navigationHeightRatio)));
            rRefreshLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20 * navigationHeightRatio)));
            rCloseLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20 * navigationHeightRatio)), 0, 0);
            rRestoreLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20 * navigationHeightRatio)), 0, 0);
        } else {
            //设置导航栏tab位置
            rBackLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20 * navigationHeightRatio)), 0, 0);
            rForwardLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20 * navigationHeightRatio)), 0, 0);
            rRefreshLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20 * navigationHeightRatio)), 0, 0);
            rCloseLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20 * navigationHeightRatio)));
            rRestoreLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20 * navigationHeightRatio)));
        }
        // Side-bar params are applied only in portrait rotations and top-bar params only in
        // landscape ones; the other set is computed but applied on a later call. With rotation
        // still 999, neither set is applied.
        if (wvParams.isNavigationBarVisible() && (rotation == 2 || rotation == 0)) {
            mRightNavigationBar.setLayoutParams(mRightNavigationBarParams);//设置容器大小
            rBack.setLayoutParams(rBackLayoutParams);
            rForward.setLayoutParams(rForwardLayoutParams);
            rRefresh.setLayoutParams(rRefreshLayoutParams);
            rClose.setLayoutParams(rCloseLayoutParams);
            rRestore.setLayoutParams(rRestoreLayoutParams);
        }

        if (wvParams.isNavigationBarVisible() && (rotation == 1 || rotation == 3)) {
            mTopNavigationBar.setLayoutParams(mTopNavigationBarParams);
            tClose.setLayoutParams(tCloseLayoutParams);
            tBack.setLayoutParams(tBackLayoutParams);
            tForward.setLayoutParams(tForwardLayoutParams);
            tRefresh.setLayoutParams(tRefreshLayoutParams);
            tMaxSize.setLayoutParams(tMaxSizeLayoutParams);
            tDrag.setLayoutParams(tDragLayoutParams);
        }

    }

    /**
     * Sizes both borders to the smaller of the cutout width and height. With a cutout but a zero
     * dimension it falls back to 90 pixels; with no cutout and zero sizes the thickness is 0.
     * Example: a 120x80 cutout gives 80.
     */
    private void initBlackBorder() {
        mBlackBorderRight = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "black_border_right"));
        mBlackBorderTop = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "black_border_top"));
        NgWebviewLog.d(TAG,"wvParams.getCutoutWidth(): " + wvParams.getCutoutWidth());
        NgWebviewLog.d(TAG,"wvParams.getCutoutHeight(): " +  wvParams.getCutoutHeight());
        //存在刘海但CutoutWidth或CutoutHeight为0时，使用兜底值
        int boxWidth;
        if (Math.min(wvParams.getCutoutWidth(), wvParams.getCutoutHeight()) == 0 && wvParams.isHasCutout()) {
            boxWidth = 90;
        } else {
            boxWidth = Math.min(wvParams.getCutoutWidth(), wvParams.getCutoutHeight());
        }

        if (!TextUtils.isEmpty(wvParams.getBlackBorderColor())) {
            try {
                // An unparsable colour is logged and the layout's own colour stays.
                mBlackBorderRight.setBackgroundColor(Color.parseColor(wvParams.getBlackBorderColor()));
                mBlackBorderTop.setBackgroundColor(Color.parseColor(wvParams.getBlackBorderColor()));
            } catch (Exception e) {
                NgWebviewLog.e(TAG,"Failed to set color for BlackBorder：" + e.getMessage());
                NgWebviewLog.e(TAG,"Failed to set color for BlackBorder, params: " + wvParams.getBlackBorderColor());
            }
        }

        RelativeLayout.LayoutParams blackboxParamsRight = new RelativeLayout.LayoutParams(boxWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        mBlackBorderRight.setLayoutParams(blackboxParamsRight);
        RelativeLayout.LayoutParams blackboxParamsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, boxWidth);
        mBlackBorderTop.setLayoutParams(blackboxParamsTop);
    }


    /**
     * Called once for the side set and once for the top set. With RTL on, the back button moves
     * forward in history and the forward button moves back, and each tells the page the direction
     * actually taken.
     */
    private void initNavigationItem(ImageView mClose, ImageView mBack, ImageView mForward, ImageView mRefresh) {
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is told first, then the window closes.
                jsCallbackOfGmbridge("", "gmbridge_close");
                closeWebview("button");
            }
        });

        //还原小窗的按钮
        if (rRestore != null) {
            rRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Restore puts back the saved bounds with top-start gravity, rescales the bars
                    // to that size, switches to the top bar and hides the borders.
                    if (isReadyToRestore) {
                        isDraggableFullScreen = false;
                        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                        mUniWvRootViewLayoutParams.width = restoreWidth;
                        mUniWvRootViewLayoutParams.height = restoreHeight;
                        mUniWvRootViewLayoutParams.x = restoreX;
                        mUniWvRootViewLayoutParams.y = restoreY;
                        mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
                        mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);

                        updateNavigationSizeAndLocation(restoreWidth, restoreHeight);
                        showTopNavigationBar();
                        hideAllBlackBorder();
                        isReadyToRestore = false;

                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);

                    }

                }
            });
        }

        //一键全屏的按钮
        if (tMaxSize != null) {
            tMaxSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();

                    // Save the current window bounds before maximising; a second tap while already
                    // maximised keeps them rather than saving the full-screen bounds.
                    if (!isDraggableFullScreen) {
                        restoreWidth = params.width;
                        restoreHeight = params.height;
                        restoreX = params.x;
                        restoreY = params.y;
                    }

                    isDraggableFullScreen = true;

                    isReadyToRestore = true;
                    updateSizeAndLocation("0,0", "9999,9999");
                }
            });
        }

        //拖拽的按钮
        if (tDrag != null) {
            //初始化动画
            int duration = 100;//动画持续时间
            // Press squeezes the handle to 80 percent of its width about its centre, release
            // undoes it; fill-after keeps each end state.
            ScaleAnimation pressAnimation = new ScaleAnimation(
                    1f, 0.8f, 1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            pressAnimation.setDuration(duration);
            pressAnimation.setFillAfter(true);
            ScaleAnimation releaseAnimation = new ScaleAnimation(
                    0.8f, 1f, 1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            releaseAnimation.setDuration(duration);
            releaseAnimation.setFillAfter(true);

            tDrag.setOnTouchListener(new View.OnTouchListener() {

                // startX is the raw x where the gesture began; lastX and lastY hold the previous
                // event's position.
                private float startX;
                private float lastX;
                private float lastY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    NgWebviewLog.d("mTopNavigationBar onTouchEvent", "mTopNavigationBar event: " + event);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getRawX();
                            lastX = event.getRawX();
                            lastY = event.getRawY();

                            tDrag.startAnimation(pressAnimation);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int rawX = (int) event.getRawX();
                            int rawY = (int) event.getRawY();

                            float moveX = rawX - lastX;
                            float moveY = rawY - lastY;
                            lastX = rawX;
                            lastY = rawY;

                            // The root view moves by the pointer's step since the last event, not
                            // by its offset from ACTION_DOWN. The pointer's raw coordinates are
                            // cast to int first, so sub-pixel motion is dropped, but lastX/lastY
                            // stay in step with what was applied. For example, a raw X going from
                            // 100 to 112 moves params.x from 300 to 312.
                            float newX = mUniWvRootViewLayoutParams.x + moveX;
                            float newY = mUniWvRootViewLayoutParams.y + moveY;

                            mUniWvRootViewLayoutParams.x = (int) newX;
                            mUniWvRootViewLayoutParams.y = (int) newY;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "move X: " + newX);
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "move Y: " + newY);
                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            tDrag.startAnimation(releaseAnimation);

                            int marginLeft = 50;
                            int marginRight = 50;

                            // With a cutout, the margin on the cutout side doubles to 100 pixels:
                            // left at rotation 90, right at 270.
                            if (rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                                marginLeft = 100;
                                marginRight = 50;
                            } else if (rotation == Surface.ROTATION_270 && wvParams.isHasCutout()) {
                                marginLeft = 50;
                                marginRight = 100;
                            }

                            if (wvParams.isAdsorbable()) {

                                // The snap direction comes from the net horizontal travel of the
                                // whole gesture. The per-move lastX cannot be used here because it
                                // already equals the last position.
                                float deltaX = event.getRawX() - startX;
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "deltaX: " + deltaX);

                                // A rightward gesture snaps right when the window's right edge is
                                // past the midline, else back to the left. Example: screen 2400,
                                // width 792, x 500 gives a right edge of 1292, at least 1200, so
                                // the window animates to 2400 - 792 - 50 = 1558.
                                if (deltaX > 0) {
                                    //拖动到右侧
                                    if (mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width >= (mScreenWidth / 2)) {
                                        ValueAnimator animator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, mScreenWidth - mUniWvRootViewLayoutParams.width - marginRight);
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int animatedValue = (int) valueAnimator.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.x = animatedValue;
                                                // Each snap frame also pins y to 10 pixels from the
                                                // top.
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        animator.setDuration(300);

                                        animator.start();
                                    } else {

                                        ValueAnimator animator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, marginLeft);
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int animatedValue = (int) valueAnimator.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.x = animatedValue;
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        animator.setDuration(300);

                                        animator.start();
                                    }
                                } else {
                                    //拖动到左侧
                                    if (mUniWvRootViewLayoutParams.x < (mScreenWidth / 2)) {
                                        // A leftward gesture snaps left when the left edge is left
                                        // of the midline, else to the right edge.
                                        ValueAnimator animator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, marginLeft);
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int animatedValue = (int) valueAnimator.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.x = animatedValue;
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        animator.setDuration(300);

                                        animator.start();
                                    } else {
                                        ValueAnimator animator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, mScreenWidth - mUniWvRootViewLayoutParams.width - marginRight);
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int animatedValue = (int) valueAnimator.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.x = animatedValue;
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        animator.setDuration(300);

                                        animator.start();
                                    }
                                }

                            } else {
                                //拖动到越界的以下做限制
                                if ((mUniWvRootViewLayoutParams.x < 0) || (mUniWvRootViewLayoutParams.y < 0) || (mUniWvRootViewLayoutParams.x > (mScreenWidth - mUniWvRootView.getWidth())) || (mUniWvRootViewLayoutParams.y > mScreenHeight - mUniWvRootView.getHeight())) {
                                    // Without snapping, a window left partly off screen is
                                    // animated back: x is clamped between marginLeft and the
                                    // screen width less the window width and marginRight, y
                                    // between 10 and the screen height less the window height and
                                    // 10. Example: x -30 with width 792 on 2400 goes to 50.
                                    int safeMarginX = marginLeft;//设备安全距离，X轴
                                    int innerY = 10;
                                    ValueAnimator animatorX = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, Math.max(safeMarginX, Math.min(mUniWvRootViewLayoutParams.x, (mScreenWidth - mUniWvRootView.getWidth() - marginRight))));
                                    animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int animatedValue = (int) valueAnimator.getAnimatedValue();
                                            mUniWvRootViewLayoutParams.x = animatedValue;
                                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                        }
                                    });
                                    animatorX.setDuration(300);

                                    animatorX.start();


                                    ValueAnimator animatorY = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.y, Math.max(innerY, Math.min(mUniWvRootViewLayoutParams.y, (mScreenHeight - mUniWvRootView.getHeight() - innerY))));
                                    animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int animatedValue = (int) valueAnimator.getAnimatedValue();
                                            mUniWvRootViewLayoutParams.y = animatedValue;
                                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                        }
                                    });
                                    animatorY.setDuration(300);

                                    animatorY.start();
                                }
                            }
                            break;
                    }
                    // Returning true keeps the whole gesture on this listener.
                    return true;
                }
            });
        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wvParams.isEnableRtl()) {
                    // A visible PDF view blocks history navigation; after any tap an existing PDF
                    // view is closed and the page shown again.
                    if (uniWv != null && uniWv.canGoForward() && !(wvParams.isHasPdfView() && (uniWv.mPdfViewRoot.getVisibility() == View.VISIBLE))) {
                        uniWv.goForward();
                        jsCallbackOfGmbridge("", "gmbridge_forward");
                        refreshNavigationBar();
                    }
                } else {
                    if (uniWv != null && uniWv.canGoBack() && !(wvParams.isHasPdfView() && (uniWv.mPdfViewRoot.getVisibility() == View.VISIBLE))) {
                        uniWv.goBack();
                        jsCallbackOfGmbridge("", "gmbridge_back");
                        refreshNavigationBar();
                    }
                }
                if (wvParams.isHasPdfView() && uniWv != null) {
                    uniWv.showWebview();
                    uniWv.mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });
        mForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wvParams.isEnableRtl()) {
                    if (uniWv != null && uniWv.canGoBack() && !(wvParams.isHasPdfView() && (uniWv.mPdfViewRoot.getVisibility() == View.VISIBLE))) {
                        uniWv.goBack();
                        jsCallbackOfGmbridge("", "gmbridge_back");
                        refreshNavigationBar();
                    }
                } else {
                    if (uniWv != null && uniWv.canGoForward() && !(wvParams.isHasPdfView() && (uniWv.mPdfViewRoot.getVisibility() == View.VISIBLE))) {
                        uniWv.goForward();
                        jsCallbackOfGmbridge("", "gmbridge_forward");
                        refreshNavigationBar();
                    }
                }
                if (wvParams.isHasPdfView() && uniWv != null) {
                    uniWv.showWebview();
                    uniWv.mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "networkType: " + NetWorkUtil.getNetworkType());
                // Refresh is skipped while a PDF is visible; a tap then only closes the PDF view.
                if (uniWv != null && !(wvParams.isHasPdfView() && (uniWv.mPdfViewRoot.getVisibility() == View.VISIBLE))) {
                    //判断是否需要被执行
                    if (mRefreshRotateAnimation != null) {
                        return;
                    }

                    jsCallbackOfGmbridge("", "gmbridge_refresh");

                    // One full turn per second. onAnimationEnd restarts it, so the icon keeps
                    // turning until the field is cleared: cancelRotateAnimation, once the page has
                    // loaded.
                    mRefreshRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mRefreshRotateAnimation.setDuration(1000);
                    mRefreshRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // keep rotating until the animation is cleared
                            if (mRefreshRotateAnimation != null) {
                                mRefresh.startAnimation(mRefreshRotateAnimation);
                            }
                        }
                    });
                    mRefresh.setAnimation(mRefreshRotateAnimation);
                    mRefresh.startAnimation(mRefreshRotateAnimation);

                    uniWv.reload();
                }
                if (wvParams.isHasPdfView() && uniWv != null) {
                    uniWv.showWebview();
                    uniWv.mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends its close reports and then tears down on the UI thread. runOnUiThread runs at once on
     * the UI thread and posts otherwise, so the first report comes before the later messages when
     * called on the UI thread, and after them when called from a page bridge thread.
     */
    public void closeWebview(final String closeSource) {

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview...——closeSource :" + closeSource);

        // 还原为 true
        isFirstOpen = true;

        // Read on the calling thread; the first runnable uses this snapshot to work out the
        // floating side.
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview...——mUniWvRootViewLayoutParams.width :" + mUniWvRootViewLayoutParams.width);

        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 关闭游戏内悬浮窗口 web-view，关闭原因：{#closeSource}，{#url}
                JSONObject closeEvent = new JSONObject();
                try {
                    closeEvent.put("methodId", "NGWebViewClose");
                    closeEvent.put("func", "webview_close");
                    if (uniWv != null) {
                        closeEvent.put("URL", uniWv.getUrl());
                    }
                    closeEvent.put("closeSource", closeSource);
                    closeEvent.put("webviewCtx", wvParams.getWebviewCtx());
                    String floatingStr = "";
                    // For a draggable window floating is Full, unless a landscape window narrower
                    // than the screen reports the side it sits on.
                    if (wvParams.isDraggable()) {
                        floatingStr = "Full";
                        if (rotation != 2 && rotation != 0) {
                            // 注意，调用的时候还没 removeView
                            if (mUniWvRootViewLayoutParams.width < mScreenWidth && mUniWvRootViewLayoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                                // Treat the window as docked right when its centre, x + width / 2,
                                // reaches the screen midline. Example: mScreenWidth 2400, width
                                // 800, x 900 gives 1300 >= 1200, so "Right"; x 500 gives 900, so
                                // "Left".
                                if (mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width / 2 >= mScreenWidth / 2) {
                                    floatingStr = "Right";
                                } else {
                                    floatingStr = "Left";
                                }
                            }
                        }
                        closeEvent.put("floating", floatingStr);
                    }

                    if (mWebViewCallback != null) {
                        mWebViewCallback.close(uniWv.getUrl(), closeSource, wvParams.getWebviewCtx(), floatingStr);
                    }
                    handleExtendFunc(closeEvent.toString());
                } catch (JSONException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewClose JSONException: " + e.getMessage());
                }
            }
        });

        // Gmbridge pages also get an onWebClose message, which takes handleExtendFunc's default
        // route.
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
            // NtCloseWebView also takes the default route.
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
            // With a reqData method id of closeWebView this is routed as an execute request, and
            // the callback's notifyNative also receives it.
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

        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted after the report runnable, which reads wvParams and uniWv; onDestroy sets
                // both to null.
                onDestroy();

                if (mGameContext != null && mUniWvRootView != null && mUniWvRootView.isAttachedToWindow()) {
                    NgWebviewLog.i("UniSDK NgWebviewProxy2", "floatView remove()");
                    mGameContext.getWindowManager().removeView(mUniWvRootView);
                }

                // Clears the notice image load and removes a pending notice dialog so neither
                // fires after the close.
                if(mGameActivityRequestManager != null && mCustomTarget != null) {
                    mGameActivityRequestManager.clear(mCustomTarget);
                    mGameActivityRequestManager = null;
                    mCustomTarget = null;
                }

                if (mainHandler != null && loadOutJumpDialogRunnable != null) {
                    mainHandler.removeCallbacks(loadOutJumpDialogRunnable);
                    mainHandler = null;
                    loadOutJumpDialogRunnable = null;
                }

            }
        });
    }

    /**
     * Pins the bar to the top, places the web container below it, shows the drag handle and, when
     * allowed, the maximise button, and hides the side bar.
     */
    private void showTopNavigationBar(){
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showTopNavigationBar...");

        if (tMaxSize != null && wvParams.isShowFullScreenBtn()) {
            tMaxSize.setVisibility(View.VISIBLE);
        }
        if (tDrag != null) {
            tDrag.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams topBarParams =
                (RelativeLayout.LayoutParams) mTopNavigationBar.getLayoutParams();
        // Subject 1 is nonzero, so the rule is set.
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        mTopNavigationBar.setLayoutParams(topBarParams);

        RelativeLayout.LayoutParams containerParams =
                (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
        containerParams.addRule(
                RelativeLayout.BELOW,
                R.id.top_navigation_bar
        );
        // Subject 0 removes any ABOVE rule left by showBottomNavigationBar.
        containerParams.addRule(
                RelativeLayout.ABOVE,
                0
        );
        // isInMultiWindowMode exists from API 24. This edits the same params object as
        // containerParams, so the bottom alignment is applied by the setLayoutParams
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(mGameContext.isInMultiWindowMode()) {
                RelativeLayout.LayoutParams multiWindowParams =
                        (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                multiWindowParams.addRule(
                        RelativeLayout.ALIGN_PARENT_BOTTOM
                );
            }
        }

        mUniWvContainer.setLayoutParams(containerParams);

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

        // In portrait the drag handle is hidden for draggable windows.
        if (wvParams.isDraggable()) {

            if (tDrag != null) {
                if (tDrag.getVisibility() == View.VISIBLE) {
                    tDrag.setVisibility(View.GONE);
                }
            }
        }

        // 可拖拽全屏窗口时，导航栏切换到底部
        if (wvParams.isDraggable() && isDraggableFullScreen) {
            RelativeLayout.LayoutParams bottomBarParams =
                    (RelativeLayout.LayoutParams) mTopNavigationBar.getLayoutParams();
            bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            mTopNavigationBar.setLayoutParams(bottomBarParams);

            // web 容器位置进行相应改变
            RelativeLayout.LayoutParams containerParams =
                    (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
            // The container sits between the top border and the bar, which is now at the bottom.
            containerParams.addRule(
                    RelativeLayout.BELOW,
                    R.id.black_border_top
            );
            containerParams.addRule(
                    RelativeLayout.ABOVE,
                    R.id.top_navigation_bar
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(mGameContext.isInMultiWindowMode()) {
                    RelativeLayout.LayoutParams multiWindowParams =
                            (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                    multiWindowParams.addRule(
                            RelativeLayout.ALIGN_PARENT_BOTTOM
                    );
                }
            }
            mUniWvContainer.setLayoutParams(containerParams);
        }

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

    /**
     * Side bar for landscape. For draggable windows it hides the drag handle and shows the restore
     * button when the full-screen button option is on.
     */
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

    /**
     * Hides both bars without changing isShowNavigationBar; the caller sets that flag.
     */
    private void hideNavigationBar(){
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    /**
     * Each show method makes one border visible and hides the other, so at most one is shown
     * afterwards.
     */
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
     * Entering multi-window hides the borders on cutout devices and suppresses them; leaving shows
     * the border for the current rotation again when the window is really full screen and not a
     * survey, and lifts the suppression.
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

            isCloseBlackBorderOfMultiWindow = false;

        }else{
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "enter MultiWindow...");
            if(wvParams.isHasCutout()){
                hideAllBlackBorder();
            }

            isCloseBlackBorderOfMultiWindow = true;

        }
    }

    /**
     * Hides the status and navigation bars for this window with sticky immersive mode on KITKAT
     * and later; the layout flags let content extend under the hidden bars.
     */
    public void setImmersiveLayout() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "setImmersiveLayout...");

        if(mUniWvRootView == null){
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "setImmersiveLayout mUniWvRootView is null");
            return;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mUniWvRootView.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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

    /**
     * Refreshes the screen size and any showing notice dialog. On problem devices it also sets
     * default restore bounds and runs the rotation layout that the sensor listener skips for them.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onConfigurationChanged...");

        if(wvParams == null){
            return;
        }

        updateScreenSize();
        // 更新 dialog 尺寸
        updateDialogSize();
        if(ModelAdapterUtil.isProblemDeviceOrMulator()) {

            // 问题设备上，拖拽模式设置默认还原尺寸
            if(wvParams.isDraggable() && wvParams.isNavigationBarVisible()){
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "set Drag mode default restore size...");

                if (wvParams.isDraggable()){

                    // Same defaults as setDefaultDraggableRestoreSize, except x is always 50 here,
                    // with no cutout adjustment.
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

        // The first open skips reapplying immersive flags; closeWebview sets isFirstOpen back to
        // true.
        if(!isFirstOpen){
            setImmersiveLayout();
        }

        // Registration is restored only if a sensor manager was set up and the sensor is not
        // turned off; onStop removes it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mSensorManager != null) {
                if(!wvParams.isTurnOffSensor()){
                    mSensorManager = (SensorManager) mGameContext.getSystemService(Context.SENSOR_SERVICE);
                    if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                        return;
                    }
                    mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                }
            }
        }

        if(uniWv != null) {
            uniWv.onResume();
        }
    }

    /**
     * Stops rotation events while the activity is stopped; onResume registers again.
     */
    public void onStop() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onStop...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mSensorManager: " + mSensorManager);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "rotation: " + rotation);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mSensorManager != null) {
                if(!wvParams.isTurnOffSensor()) {
                    mSensorManager.unregisterListener(mSensorEventListener);
                }
            }
        }

        if(uniWv != null) {
            uniWv.onStop();
        }
    }

    public void onBackPressed() {
        NgWebviewLog.d(TAG, "onBackPressed...");
        if (null == uniWv) {
            NgWebviewLog.d(TAG, "onBackPressed() uniWv is null...");
        }
        if (null == wvParams) {
            NgWebviewLog.d(TAG, "onBackPressed() wvParams is null...");
        }
        // Back is ignored entirely for surveys, secure verification, or when back-key support is
        // off; the page closes only when there is no history left and no PDF is shown.
        if (null != uniWv && null != wvParams  && !wvParams.isSurvey() && wvParams.isSupportBackKey() && !wvParams.isSecureVerify()) {
            NgWebviewLog.d(TAG, "uniWv.canGoBack(): " + uniWv.canGoBack());
            NgWebviewLog.d(TAG, "wvParams.isSurvey(): " + wvParams.isSurvey());
            NgWebviewLog.d(TAG, "wvParams.isSupportBackKey(): " + wvParams.isSupportBackKey());
            if (uniWv.canGoBack()) {
                // Inner guard keeps Back from moving history while a PDF is visible; the PDF view
                // is then closed instead.
                if (null != uniWv && uniWv.canGoBack() && (!wvParams.isHasPdfView() || uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE)) {
                    uniWv.goBack();
                }
                if (wvParams.isHasPdfView()) {
                    if (null != uniWv) {
                        uniWv.showWebview();
                        uniWv.mPdfViewRoot.setVisibility(View.GONE);
                    }
                }
            } else if (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() == View.VISIBLE) {
                // No history: Back dismisses a visible PDF before it closes the page.
                uniWv.showWebview();
                uniWv.mPdfViewRoot.setVisibility(View.GONE);
            } else {
                closeWebview("onBackPressed");
            }
        }
    }

    /**
     * Releases the WebView and both dialogs and resets per-open state; closeWebview calls it on
     * the UI thread. wvParams has to be set when a sensor manager exists, since its flag is read
     * here.
     */
    public void onDestroy() {
        NgWebviewLog.d(TAG, "onDestroy...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (null != mSensorManager && !wvParams.isTurnOffSensor()) {
                mSensorManager.unregisterListener(mSensorEventListener);
                mSensorManager = null;
            }
        }
        if (null != uniWv) {
            // Loads an empty page and clears history before the view is detached, paused and
            // destroyed.
            uniWv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            uniWv.clearHistory();
            ((ViewGroup) uniWv.getParent()).removeView(uniWv);
            uniWv.onDestroy();
            uniWv.destroy();
            uniWv = null;
        }
        mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
        if (null != outJumpDialog) {
            outJumpDialog.destroy();
            outJumpDialog = null;
        }

        if (null != saveImageConfirmDialog) {
            saveImageConfirmDialog.destroy();
            saveImageConfirmDialog = null;
        }
        // Also calls onDestroy on the shared ModulesManager.
        ModulesManager.getInst().onDestroy();
        webviewBackgroundColor = null;
        webviewBackgroundAlpha = null;
        // Resets the landscape drag flag and the maximise and restore state for the next open.
        isSetFirstLandscapeDragSize = true;
        isDraggableFullScreen = false;
        isReadyToRestore = false;
        // Afterwards getInstance returns null, and methods that test wvParams treat the window as
        // closed.
        mProxy = null;
        wvParams = null;
    }

    /**
     * Forwards the activity result to the WebView; after a close it does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebviewLog.d(TAG, "onActivityResult...");
        if (null != uniWv) {
            uniWv.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Page scripts call this on a WebView bridge thread, so view work is posted to the UI thread.
     * Every event, close included, is also forwarded to the game as OnWebViewNativeCall;
     * postMsgToNative and the intercepted URL path call it too.
     */
    @JavascriptInterface
    public void nativeCall(final String eventName, String data) {
        NgWebviewLog.d(TAG, "$NGRemoteService.callback.call2, action:" + eventName + ", data:" + data);
        if (eventName.equals("close")) {
            closeWebview("js");
        }
        // loaded hides the survey loading cover.
        if (eventName.equals("loaded") && qstLoadingView != null) {
            mGameContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    qstLoadingView.setVisibility(View.GONE);
                }
            });
        }

        JSONObject nativeCallJson = new JSONObject();
        try {
            nativeCallJson.put("methodId", "OnWebViewNativeCall");
            nativeCallJson.put("action", eventName);
            nativeCallJson.put("data", data);
            handleExtendFunc(nativeCallJson.toString());

        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "OnWebViewNativeCall JSONException: " + e.getMessage());
        }

    }

    /**
     * Handles messages posted by the web page and dispatches close, clipboard, browser,
     * image-save, survey, navigation bar and notice dialog requests.
     */
    @JavascriptInterface
    public void postMsgToNative(String json) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "postMsgToNative, json=" + json);
        try {
            JSONObject jsonObj = new JSONObject(json);
            String methodId = jsonObj.optString("methodId");
            JSONObject reqData = jsonObj.optJSONObject("reqData");
            String identifier = jsonObj.optString("identifier");
            JSONObject respData = new JSONObject();
            // Method ids are compared ignoring case.
            if ("closeWebView".equalsIgnoreCase(methodId)) {
                if (reqData != null) {
                    // Kept for the channel close message that closeWebview sends.
                    callbackData = reqData.toString();
                }
                closeWebview("js");
            } else if ("copyToPasteboard".equalsIgnoreCase(methodId)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "copyToPasteboard reqData is null");
                    return;
                }
                String finalCopyText = reqData.optString("copyText");
                ClipboardManager manager = (ClipboardManager) mGameContext.getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText("UniSDK NgWebviewProxy2", finalCopyText));
                // The result tells whether the clipboard holds any clip afterwards, not whether it
                // holds this text.
                respData.put("result", manager.hasPrimaryClip() ? "success" : "failed");
                onJsCallback(identifier, respData.toString());
            } else if ("openBrowser".equalsIgnoreCase(methodId)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "openBrowser reqData is null");
                    return;
                }
                String finalWebUrl = reqData.optString("webURL");
                if (!finalWebUrl.startsWith("http://") && !finalWebUrl.startsWith("https://")) {
                    finalWebUrl = "http://" + finalWebUrl;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalWebUrl));
                mGameContext.startActivity(intent);
            } else if ("saveWebImage".equalsIgnoreCase(methodId)) {/* 保存图片 */
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveWebImage reqData is null");
                    return;
                }
                mImageURL = reqData.optString("imageURL");
                mIdentifier = identifier;
                // Older devices or targets save at once; otherwise permission is requested, and
                // the permission callback, recognising extra webSave, calls saveWebImg.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mTargetSdkVersion < Build.VERSION_CODES.M) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "no need to request storage Permission...");
                    saveWebImg(mIdentifier, mImageURL, true);
                } else {
                    LanguageUtil.getPermissionText(mGameContext, LanguageUtil.PERMISSION_STORAGE, wvParams); // get request permission words map
                    /**请求权限*/
                    JSONObject permission = new JSONObject();
                    try {
                        permission.put("methodId", "requestPermission");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mTargetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                            permission.put("permissionName", "android.permission.READ_MEDIA_IMAGES");
                        }else{
                            permission.put("permissionName", "android.permission.WRITE_EXTERNAL_STORAGE");
                        }
                        permission.put("firstText", LanguageUtil.msg);
                        permission.put("retryText", LanguageUtil.msg);
                        permission.put("positiveText", LanguageUtil.sure);
                        permission.put("negativeText", LanguageUtil.cancel);
                        permission.put("refuseTip", LanguageUtil.refuseTip);
                        permission.put("firstTwoBtn", "true");
                        permission.put("shouldRetry", "false"); // # 此处固定为false
                        permission.put("showDialog", LanguageUtil.enablePermissionTip);
                        permission.put("gotoSetting", "true");
                        permission.put("gotoSettingReason", LanguageUtil.settingTip);
                        permission.put("extra", "webSave");
                    } catch (JSONException e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "requestPermission save image JSONException: " +e.getMessage());
                    }
                    // The request is sent even if building it failed part-way
                    ModulesManager.getInst().extendFunc("ngWebViewGeneral", "permission", permission.toString());
                }

            } else if ("surveyUserAction".equalsIgnoreCase(methodId)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                String action = reqData.optString("action");
                String data = reqData.optString("data");
                // Both survey messages are turned into a nativeCall, which may close the window
                // and forwards the pair to the game.
                nativeCall(action, data);
            } else if ("surveyState".equalsIgnoreCase(methodId)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                String state = reqData.optString("state");
                String data = reqData.optString("data");
                nativeCall(state, data);
            } else if ("ngwebview_notify_native".equalsIgnoreCase(methodId)) {
                handleExtendFunc(json);
            } else if ("debug_js_log".equalsIgnoreCase(methodId)) { // 打印 js 日志
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                // Logs the nested reqData string found inside reqData.
                String jsLogStr = reqData.optString("reqData");
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "jsLogStr: " + jsLogStr);
            } else if ("execute_extend_func".equalsIgnoreCase(methodId)) {
                handleExtendFunc(json);
            } else if ("navigation_bar_func".equalsIgnoreCase(methodId)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func reqData is null");
                    return;
                }
                /**
                 * 可以选择传的值：
                 * "goBack"回退
                 * "goForward"  前进
                 * "close"   关闭
                 * "show"   显示
                 * "hide"   隐藏
                 * "refresh"刷新
                 * "refreshBtnStatus"刷新按钮状态
                 */
                String action = reqData.optString("action");
                // Maps the action to a number; an unknown action keeps -1 and matches no case
                // below.
                int actionValue = -1;
                switch (action) {
                    case "goBack":
                        actionValue = 0;
                        break;
                    case "goForward":
                        actionValue = 1;
                        break;
                    case "close":
                        actionValue = 2;
                        break;
                    case "show":
                        actionValue = 3;
                        break;
                    case "hide":
                        actionValue = 4;
                        break;
                    case "refresh":
                        actionValue = 5;
                        break;
                    case "refreshBtnStatus":
                        actionValue = 6;
                        break;
                }
                switch (actionValue) {
                    case 0:
                        // WebView and view calls are posted to the UI thread because this method
                        // runs on a bridge thread.
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallbackOfGmbridge("", "gmbridge_back");
                                if (uniWv != null) {
                                    if (uniWv.canGoBack()) {
                                        uniWv.goBack();
                                        refreshNavigationBar();
                                    }
                                }
                            }
                        });
                        break;
                    case 1:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallbackOfGmbridge("", "gmbridge_forward");
                                if (uniWv != null) {
                                    if (uniWv.canGoForward()) {
                                        uniWv.goForward();
                                        refreshNavigationBar();
                                    }
                                }
                            }
                        });
                        break;
                    case 2:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallbackOfGmbridge("", "gmbridge_close");
                                closeWebview("js");
                            }
                        });
                        break;
                    case 3:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Show picks the side bar in landscape rotations and the bottom
                                // bar otherwise.
                                isShowNavigationBar = true;
                                if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                                    showRightNavigationBar();
                                } else {
                                    showBottomNavigationBar();
                                }

                                mContentView.invalidate();
                            }
                        });
                        break;
                    case 4:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isShowNavigationBar = false;
                                hideNavigationBar();
                                mContentView.invalidate();
                            }
                        });
                        break;
                    case 5:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallbackOfGmbridge("", "gmbridge_refresh");
                                if (uniWv != null) {
                                    uniWv.reload();
                                }
                            }
                        });
                        break;
                    case 6:
                        //延迟一段时间再执行
                        Handler handler = new Handler(mGameContext.getMainLooper());
                        // The icons are refreshed 100 ms later on the main looper.
                        long delayMs = 100;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshNavigationBar();
                            }
                        }, delayMs);
                        break;
                }
            } else if ("gmbridge_show_notice".equalsIgnoreCase(methodId)) {

                mGameContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set here, not on the page thread, so a second notice cannot replace
                        // this one's message before it is read.
                        outJumpDialogJsonStr = json;
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogJsonStr: " + outJumpDialogJsonStr);
                        JSONObject outJumpDialogJsonObj = null;
                        try {
                            outJumpDialogJsonObj = new JSONObject(outJumpDialogJsonStr);
                        } catch (JSONException je) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice JSONException: " + je.getMessage());
                        }
                        if (outJumpDialogJsonObj == null) {
                            return;
                        }
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogJsonStr Obj: " + outJumpDialogJsonObj);
                        JSONObject showNoticeReqData = outJumpDialogJsonObj.optJSONObject("reqData");
                        if (showNoticeReqData == null) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice showNoticeReqData is null");
                            return;
                        }
                        String imageUrl = showNoticeReqData.optString("image_url");
                        outJumpDialogRedirectUrl = showNoticeReqData.optString("redirect_url");
                        outJumpDialogReqShareData = showNoticeReqData.optJSONObject("req_share_data");

                        // delay is in seconds and defaults to 5 when missing. Example: delay 2
                        // shows the dialog 2000 ms after the image has loaded.
                        int delaySecond = showNoticeReqData.optInt("delay", -1);
                        double noticeSizeScale = showNoticeReqData.optDouble("size_scale");
                        double adaptiveScale = showNoticeReqData.optDouble("adaptive_scale");
                        int noticeWidthOfLandH = showNoticeReqData.optInt("width_h");
                        int noticeHeightOfLandH = showNoticeReqData.optInt("height_h");
                        int noticeWidthOfPortraitH = showNoticeReqData.optInt("width_v");
                        int noticeHeightOfPortraitH = showNoticeReqData.optInt("height_v");

                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogRedirectUrl: " + outJumpDialogRedirectUrl);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogReqShareData: " + outJumpDialogReqShareData);
                        if (outJumpDialog == null) {
                            outJumpDialog = new OutJumpDialog(mGameContext);
                        }

                        // Defaults are computed first and then overridden: adaptive scaling
                        // changes the current orientation's size, and explicit sizes replace their
                        // own orientation's size.
                        isLandscapeDefaultSize = true;
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape default size...");
                        outJumpDialog.dialogLandscapeWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 768);
                        outJumpDialog.dialogLandscapeHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 500);
                        isPortraitDefaultSize = true;
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Portrait default size...");
                        outJumpDialog.dialogPortraitWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 556);
                        outJumpDialog.dialogPortraitHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 670);

                        // optDouble returns NaN for a missing key, so adaptive sizing needs both
                        // values.
                        if (!Double.isNaN(noticeSizeScale) && !Double.isNaN(adaptiveScale)) {
                            isLandscapeDefaultSize = false; // 设置自适应会修改横竖屏尺寸
                            isPortraitDefaultSize = false;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape and Portrait adaptive scale size...");
                            // Adaptive sizing works from the screen height: the height is screen
                            // height times size_scale and the width is that times adaptive_scale.
                            // Example: height 1080 with 0.8 and 1.5 gives 1296x864.
                            if (mScreenHeight < mScreenWidth) {   // 横屏
                                outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * noticeSizeScale * adaptiveScale); // width 是根据高度来自适应
                                outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * noticeSizeScale);

                            } else { // 竖屏
                                outJumpDialog.dialogPortraitWidth = (int) (mScreenHeight * noticeSizeScale * adaptiveScale);
                                outJumpDialog.dialogPortraitHeight = (int) (mScreenHeight * noticeSizeScale);
                            }
                        }

                        if (noticeWidthOfLandH != 0 && noticeHeightOfLandH != 0) {
                            isLandscapeDefaultSize = false;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape Specific size...");
                            outJumpDialog.dialogLandscapeWidth = noticeWidthOfLandH;
                            outJumpDialog.dialogLandscapeHeight = noticeHeightOfLandH;
                        }
                        if (noticeWidthOfPortraitH != 0 && noticeHeightOfPortraitH != 0) {
                            isPortraitDefaultSize = false;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Portrait Specific size...");
                            outJumpDialog.dialogPortraitWidth = noticeWidthOfPortraitH;
                            outJumpDialog.dialogPortraitHeight = noticeHeightOfPortraitH;
                        }

                        // A default-size dialog gets a close button a fifteenth of its larger
                        // side, with a thirtieth as margin. Example: 900x600 gives 60 and 30.
                        if (isLandscapeDefaultSize) {
                            int btnSize = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15;
                            int btnMargin = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30;
                            outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(btnSize, btnSize, btnMargin, btnMargin);
                        } else {
                            outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(
                                    (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                    (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                    (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 24),
                                    (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 20));
                        }

                        if (isPortraitDefaultSize) {
                            int btnSizePortrait = Math.max(outJumpDialog.dialogPortraitWidth, outJumpDialog.dialogPortraitHeight) / 15;
                            int btnMarginPortrait = Math.max(outJumpDialog.dialogPortraitWidth, outJumpDialog.dialogPortraitHeight) / 30;
                            outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(btnSizePortrait, btnSizePortrait, btnMarginPortrait, btnMarginPortrait);
                        } else {
                            outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(
                                    (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                    (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                    (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 24),
                                    (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 20));
                        }

                        // Screen status: 0 for landscape rotations, 1 for portrait rotations
                        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                            outJumpDialog.CurrentScreenStatus = 0;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeWidth: " + outJumpDialog.dialogLandscapeWidth);
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeHeight: " + outJumpDialog.dialogLandscapeHeight);
                        } else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                            outJumpDialog.CurrentScreenStatus = 1;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitWidth: " + outJumpDialog.dialogPortraitWidth);
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitHeight: " + outJumpDialog.dialogPortraitHeight);
                        }

                        // The dialog is prepared only once the image has loaded, then shown after
                        // the delay on mainHandler. Confirm either sends the notice back for
                        // sharing or loads the redirect URL in the WebView.
                        mCustomTarget = new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                                loadOutJumpDialogRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        outJumpDialog.outJumpDialogBackground = resource;
                                        outJumpDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "tempReqShareData: " + outJumpDialogReqShareData);
                                                if (outJumpDialogReqShareData != null) {
                                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialog json2: " + outJumpDialogJsonStr);
                                                    handleExtendFunc(outJumpDialogJsonStr);
                                                    outJumpDialog.dismiss();
                                                } else {
                                                    onLoadNewUrl(outJumpDialogRedirectUrl);
                                                    outJumpDialog.dismiss();
                                                }

                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                outJumpDialog.dismiss();
                                            }
                                        });
                                    }
                                };
                                mainHandler.postDelayed(loadOutJumpDialogRunnable, delaySecond != -1 ? delaySecond * 1000L : 5 * 1000L);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        };
                        Glide.with(mGameContext).load(imageUrl).into(mCustomTarget);
                    }
                });
            }
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "postMsgToNative JSONException error: " + e.getMessage());
        }
    }

    /**
     * 刷新面板的按钮状态
     */
    public void refreshNavigationBar() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "refresh navigationBar status...");
        if (mGameContext == null) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "refreshNavigationBar——mGameContext is null");
            return;
        }
        if (rForward == null) {
            // The fallback lookups search the activity's own view tree, not the floating window.
            rForward = mGameContext.findViewById(ResIdReader.getId(mGameContext, "r_forward"));
        }
        if (rBack == null) {
            rBack = mGameContext.findViewById(ResIdReader.getId(mGameContext, "r_back"));
        }
        if (tForward == null) {
            tForward = mGameContext.findViewById(ResIdReader.getId(mGameContext, "t_forward"));
        }
        if (tBack == null) {
            tBack = mGameContext.findViewById(ResIdReader.getId(mGameContext, "t_back"));
        }
        if (uniWv == null) {
            return;
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "isCanGoBack : " + uniWv.canGoBack());
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "isCanGoForward : " + uniWv.canGoForward());
        if (uniWv.canGoBack()) {
            // 开启镜像翻转时，前进与后退按钮互换
            if (wvParams.isEnableRtl()) {
                tForward.setImageResource(R.drawable.ng_wv_p_q_s);
                rForward.setImageResource(R.drawable.ng_wv_p_q_s);
            } else {
                tBack.setImageResource(R.drawable.ng_wv_p_b_s);
                rBack.setImageResource(R.drawable.ng_wv_p_b_s);
            }
        } else {
            if (wvParams.isEnableRtl()) {
                tForward.setImageResource(R.drawable.ng_wv_p_q_d);
                rForward.setImageResource(R.drawable.ng_wv_p_q_d);
            } else {
                tBack.setImageResource(R.drawable.ng_wv_p_b_d);
                rBack.setImageResource(R.drawable.ng_wv_p_b_d);
            }
        }
        if (uniWv.canGoForward()) {
            if (wvParams.isEnableRtl()) {
                tBack.setImageResource(R.drawable.ng_wv_p_b_s);
                rBack.setImageResource(R.drawable.ng_wv_p_b_s);
            } else {
                tForward.setImageResource(R.drawable.ng_wv_p_q_s);
                rForward.setImageResource(R.drawable.ng_wv_p_q_s);
            }
        } else {
            if (wvParams.isEnableRtl()) {
                tBack.setImageResource(R.drawable.ng_wv_p_b_d);
                rBack.setImageResource(R.drawable.ng_wv_p_b_d);
            } else {
                tForward.setImageResource(R.drawable.ng_wv_p_q_d);
                rForward.setImageResource(R.drawable.ng_wv_p_q_d);
            }
        }
    }

    /**
     * 更新前端的JS-Bridge
     */
    public void jsCallbackOfGmbridge(String data, String dataType) {
        // Calls the page function named by dataType only if the page defines it, with data as a
        // quoted string. Example: gmbridge_back with empty data gives javascript:typeof
        // gmbridge_back !== 'undefined' && gmbridge_back("").
        if (uniWv == null || !wvParams.isGmbridge()) {
            return;
        }
        final String script = String.format("javascript:typeof %s !== 'undefined' && %s(%s)", dataType, dataType, JSONObject.quote(data));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "call js  :  %s", script);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uniWv.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            uniWv.loadUrl(script);
        }
    }

    /**
     * 回调 JS 端的 UniSDKNativeCallback
     */
    public void onJsCallback(final String identifier, final String respJSONString) {
        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uniWv.evaluateJavascript("window.UniSDKNativeCallback", JSONObject.quote(identifier) + ", " + JSONObject.quote(respJSONString));
            }
        });
    }

    /**
     * 执行一段 JS 并回调结果
     */
    public void onExecuteJsText(final String JSText) {
        NgWebviewLog.i("UniSDK NgWebviewProxy2", "onLoadNewUrl JSText: " + JSText);
        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from KITKAT on; only older releases run the script
                // through loadUrl, where the callback receives null instead of the script's value.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    uniWv.loadUrl("javascript:" + JSText);
                    if (mWebViewCallback != null) {
                        mWebViewCallback.executeJS(null);
                    }
                } else {
                    uniWv.evaluateJavascript(JSText, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // 调用 JS 的回调
                            NgWebviewLog.i("UniSDK NgWebviewProxy2", "onExecuteJsText onReceiveValue: " + value);
                            if (mWebViewCallback != null) {
                                mWebViewCallback.executeJS(value);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 调用外部URL
     */
    public void onLoadNewUrl(final String url) {
        NgWebviewLog.i("UniSDK NgWebviewProxy2", "onLoadNewUrl url: " + url);
        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uniWv != null) {
                    uniWv.loadUrl(url);

                }
            }
        });
    }


    /**
     * 保存WEB的图片到本地
     */
    private void saveWebImg(final String identifier, final String url, final boolean isSuccess) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String saveImgResult = "failed";
                // isSuccess false, a denied permission, goes straight to reporting failed.
                if (isSuccess) {
                    if (!TextUtils.isEmpty(url) && !UriUtil.isHttpOrHttps(url)) {
                        bitmap = BitmapUtil.base64ToBitmap(url);
                    } else if (!TextUtils.isEmpty(url)) {
                        bitmap = BitmapUtil.getRemoteBitmap(url);
                    } else {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveWebImg url and data is null");
                    }
                    if (bitmap != null) {
                        String filePath = saveImageToPhotos(mGameContext, bitmap);
                        if (!TextUtils.isEmpty(filePath)) {
                            // Success depends only on getting a non-empty path back, which
                            // saveImageToPhotos returns only once the file is written.
                            saveImgResult = "success";
                        }
                    }
                }
                JSONObject respJSONObject = new JSONObject();
                try {
                    respJSONObject.put("result", saveImgResult);
                    onJsCallback(identifier, respJSONObject.toString());
                } catch (JSONException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveWebImg onJsCallback JSONException: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 保存图片到系统相册
     */
    private String saveImageToPhotos(Context context, Bitmap bitmap) {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ngwebview");
        if (!appDir.exists()) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "appDir.mkdir(): " + appDir.mkdir());
        }
        String fileName = "";
        if (UriUtil.isHttpOrHttps(mImageURL)) {
            fileName = System.currentTimeMillis() + ".jpg";
        } else {
            String imageFormat = UriUtil.extractImageFormat(mImageURL);
            fileName = System.currentTimeMillis()
                    + (!TextUtils.isEmpty(imageFormat) ? imageFormat : ".jpg");
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "saveImageToPhotos() fileName:  " + fileName);
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveImageToPhotos FileNotFoundException error: " + e.getMessage());
            return "";
        } catch (IOException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveImageToPhotos IOException error: " + e.getMessage());
            return "";
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        return file.getPath();
    }

    /**
     * Places the overlay close button from the params by top and left margins. The click listener
     * is set even when the button is hidden.
     */
    private void initNgwebviewCloseBtn() {
        ImageView closeBtn = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "ngwebview_close"));
        // 设置关闭按钮，根据游戏方最新的参数，调整按钮的位置、大小
        if (wvParams.isCloseButtonVisible()) {
            FrameLayout.LayoutParams closeBtnLayoutParams = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
            closeBtnLayoutParams.width = wvParams.getCloseBtnWidth();
            closeBtnLayoutParams.height = wvParams.getCloseBtnHeight();
            closeBtnLayoutParams.setMargins(wvParams.getCloseBtnOriginX(), wvParams.getCloseBtnOriginY(), 0, 0);
            closeBtn.setLayoutParams(closeBtnLayoutParams);
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            closeBtn.setVisibility(View.GONE);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebview("button");
            }
        });
    }

    /**
     * Turns a configured box to landscape. When the stored size is taller than wide, width and
     * height swap, and for a game-placed window so do x and y. Example: 600x900 at 50,100 becomes
     * 900x600 at 100,50. The size comes from wvParams before any update and from the update*
     * fields after a non-full-screen one.
     */
    private void handleNoFullScreenRotateOfLandscape() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape...");
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        if (isRealFullScreen) {
            // 全屏时此处不处理
            return;
        }
        // 位置为默认位置时居中显示，否则按游戏设置的位置处理
        if ((wvParams.isSurvey() && !wvParams.isSetSurveyXY()) || (wvParams.getOriginY() == mScreenHeight / 10 && wvParams.getOriginX() == mScreenWidth / 10)) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by default");
            mUniWvRootViewLayoutParams.gravity = Gravity.CENTER;
        } else {
            // 手动设置了位置信息，则使用设置后的位置信息。
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by game");
            // 若未调用 update 接口，需要处理是从横屏变竖屏 并 修改位置
            if (WebviewUpdateState.NO_UPDATE.equals(mWebviewUpdateState)) {
                if (wvParams.getWidth() < wvParams.getHeight()) {
                    // x、y 交换
                    mUniWvRootViewLayoutParams.x = wvParams.getOriginY();
                    mUniWvRootViewLayoutParams.y = wvParams.getOriginX();
                }
            }
            if (WebviewUpdateState.UPDATE_OF_NO_FULLSCREEN.equals(mWebviewUpdateState)) {
                if (updateSizeWidth < updateSizeHeight) {
                    // x、y 交换
                    mUniWvRootViewLayoutParams.x = updateLocationY;
                    mUniWvRootViewLayoutParams.y = updateLocationX;
                }
            }
            mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
        }
        if (WebviewUpdateState.NO_UPDATE.equals(mWebviewUpdateState)) {
            if (wvParams.getWidth() < wvParams.getHeight()) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getWidth(): " + wvParams.getWidth());
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getHeight(): " + wvParams.getHeight());
                // 宽高 交换
                mUniWvRootViewLayoutParams.width = wvParams.getHeight();
                mUniWvRootViewLayoutParams.height = wvParams.getWidth();
            }
        }
        if (WebviewUpdateState.UPDATE_OF_NO_FULLSCREEN.equals(mWebviewUpdateState)) {
            if (updateSizeWidth < updateSizeHeight) {
                // 宽高 交换
                mUniWvRootViewLayoutParams.width = updateSizeHeight;
                mUniWvRootViewLayoutParams.height = updateSizeWidth;
            }
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mWebviewUpdateState: " + mWebviewUpdateState.toString());
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape width: " + mUniWvRootViewLayoutParams.width);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape height: " + mUniWvRootViewLayoutParams.height);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape x: " + mUniWvRootViewLayoutParams.x);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape y: " + mUniWvRootViewLayoutParams.y);

        mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
    }

    /**
     * Mirror of the landscape handler: a box wider than tall is swapped to portrait, position
     * included for a game-placed window.
     */
    private void handleNoFullScreenRotateOfPortrait() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfPortrait...");
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        if (isRealFullScreen) {
            // 全屏时此处不处理
            return;
        }
        // 位置为默认位置时居中显示，否则按游戏设置的位置处理
        if ((wvParams.isSurvey() && !wvParams.isSetSurveyXY()) || (wvParams.getOriginY() == mScreenHeight / 10 && wvParams.getOriginX() == mScreenWidth / 10)) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by default");
            mUniWvRootViewLayoutParams.gravity = Gravity.CENTER;
        } else {
            // 手动设置了位置信息，则使用设置后的位置信息。
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by game");
            if (WebviewUpdateState.NO_UPDATE.equals(mWebviewUpdateState)) {
                if (wvParams.getWidth() > wvParams.getHeight()) {
                    // x、y 交换
                    mUniWvRootViewLayoutParams.x = wvParams.getOriginY();
                    mUniWvRootViewLayoutParams.y = wvParams.getOriginX();
                }
            }
            if (WebviewUpdateState.UPDATE_OF_NO_FULLSCREEN.equals(mWebviewUpdateState)) {
                if (updateSizeWidth > updateSizeHeight) {
                    // x、y 交换
                    mUniWvRootViewLayoutParams.x = updateLocationY;
                    mUniWvRootViewLayoutParams.y = updateLocationX;
                }
            }
            mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
        }
        if (WebviewUpdateState.NO_UPDATE.equals(mWebviewUpdateState)) {
            if (wvParams.getWidth() > wvParams.getHeight()) {
                // 宽高 交换
                mUniWvRootViewLayoutParams.width = wvParams.getHeight();
                mUniWvRootViewLayoutParams.height = wvParams.getWidth();
            }
        }
        if (WebviewUpdateState.UPDATE_OF_NO_FULLSCREEN.equals(mWebviewUpdateState)) {
            if (updateSizeWidth > updateSizeHeight) {
                // 宽高 交换
                mUniWvRootViewLayoutParams.width = updateSizeHeight;
                mUniWvRootViewLayoutParams.height = updateSizeWidth;
            }
        }

        mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
    }

    /**
     * Bridge exposed to the page as $CallbackInterface. log and toast read tag and message from
     * the data JSON. Every action, close included, also goes to the callback's surveyNotifyNative
     * on the UI thread.
     */
    public class CallbackInterface {
        @JavascriptInterface
        public void nativeCall(final String action, final String data) {
            NgWebviewLog.i("UniSDK NgWebviewProxy2", "[CallbackInterface] $CallbackInterface.nativeCall, action:"+action+", data:"+data);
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
                try {
                    JSONObject obj = new JSONObject(data);
                    String content = obj.getString("message");
                    Toast.makeText(mGameContext,content, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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
        // Orientation is judged from the screen size here, since these devices never reach the
        // sensor path that tracks rotation.
        if (this.mScreenWidth > this.mScreenHeight) {/* 横竖屏的判断，如果宽大于高则是横屏*/
            // A configured width or height gets the landscape non-fullscreen handling unless
            // adaptation is switched off or the window is draggable, as in portrait below.
            if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0)
                    && !wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                handleNoFullScreenRotateOfLandscape();
            }
            if (wvParams.isNavigationBarVisible()) {
                if (!wvParams.isDraggable() || isDraggableFullScreen) {
                    showRightNavigationBar();
                } else {
                    showTopNavigationBar();
                }
            }
            if (isSetFirstLandscapeDragSize) {
                if (wvParams.isDraggable() && !isDraggableFullScreen) {
                    mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    /*默认不设置宽度大小时进行宽度大小的调整，可拖动窗口初始化 尺寸设置*/
                    if ((wvParams.getWidth() == 0) && (wvParams.getHeight() == 0)) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                        updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                        mUniWvRootViewLayoutParams.width = (int) (mScreenWidth * 0.33);
                        mUniWvRootViewLayoutParams.height = mScreenHeight - 20;
                        mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "width: " + mUniWvRootViewLayoutParams.width);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "height: " + mUniWvRootViewLayoutParams.height);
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
                        updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                    }
                    mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                } else if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                    setDefaultDraggableRestoreSize();    //初始化 微调window控件的相关属性值
                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight()); //下边控件的适配尺寸调整
                }
                isSetFirstLandscapeDragSize = false;    //之后是默认可拖动窗口的样式
            }

        } else {/* 竖屏*/
            // Portrait on these devices uses the top border under the same conditions as the
            // sensor path.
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
            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                isDraggableFullScreen = true;
                if (isSetFirstPortraitDragSize) {  //第一次竖屏设置可拖动窗口时，按屏幕尺寸调整控件
                    updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                } else { //如果不是第一次竖屏设置可拖动窗口，设置为全屏状态
                    // A size of 9999,9999 exceeds any screen size, which makes
                    // updateSizeAndLocation take its fullscreen branch.
                    updateSizeAndLocation("0,0", "9999,9999");
                }
            }
        }
        // Cleared after any handled pass, as in the sensor listener, so only an initial portrait
        // pass uses the screen-size drag path.
        isSetFirstPortraitDragSize = false;
    }

    /**
     * Takes x,y and width,height as comma-separated strings. A box at 0,0 at least as large as the
     * screen makes the window full screen with bars and borders for the current orientation;
     * anything else becomes a floating window of that size at that point. The outcome is recorded
     * in mWebviewUpdateState for later rotations.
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
        // A part that does not split into exactly two values leaves the previous numbers in place.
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
        // Example: 0,0 with 9999,9999 on 2400x1080 takes the full-screen branch; 0,0 with 800,600
        // does not.
        if ((mUniWvRootViewLayoutParams.x == 0) && (mUniWvRootViewLayoutParams.y == 0) && (mScreenWidth <= updateSizeWidth) && (mScreenHeight <= updateSizeHeight)) {
            //处理全屏显示
            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
            KeyboardUtil.assistActivity(mUniWvRootView, uniWv, true, mScreenHeight, mKeyboardListener);
            //全屏显示可拖动窗口的导航栏
            if (wvParams.isNavigationBarVisible()) {
                // Landscape rotations get the side bar; problem devices decide by screen shape
                // instead.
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
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                    }
                } else {
                    try{
                        Field field = mUniWvRootViewLayoutParams.getClass().getField("layoutInDisplayCutoutMode");
                        field.setInt(mUniWvRootViewLayoutParams, 1);
                    }catch(Exception e){
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation Exception: "+e.getMessage());
                    }
                }
            }

            mWebviewUpdateState = WebviewUpdateState.UPDATE_OF_FULLSCREEN;
            // The state was just set, so this counts as really full screen whenever the
            // full-screen flag or an explicit size is set and no-adaptive mode is off.
            isRealFullScreen = wvParams.isFullScreen() || wvParams.getWidth() != 0 || wvParams.getHeight() != 0;
            isRealFullScreen = isRealFullScreen && WebviewUpdateState.UPDATE_OF_FULLSCREEN.equals(mWebviewUpdateState) && !wvParams.isFullScreenNoAdaptive();
            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
            setImmersiveLayout();
        } else {/*处理非全屏显示*/
            KeyboardUtil.assistActivity(mUniWvRootView, uniWv, false, mScreenHeight, mKeyboardListener);
            updateNavigationSizeAndLocation(updateSizeWidth, updateSizeHeight);
            mUniWvRootViewLayoutParams.width = updateSizeWidth;
            mUniWvRootViewLayoutParams.height = updateSizeHeight;
            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.x: " + mUniWvRootViewLayoutParams.x);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.y: " + mUniWvRootViewLayoutParams.y);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.width: " + mUniWvRootViewLayoutParams.width);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.height: " + mUniWvRootViewLayoutParams.height);
            mWebviewUpdateState = WebviewUpdateState.UPDATE_OF_NO_FULLSCREEN;
            // The state was just set to UPDATE_OF_NO_FULLSCREEN, so the result here is false.
            isRealFullScreen = wvParams.isFullScreen() || wvParams.getWidth() != 0 || wvParams.getHeight() != 0;
            isRealFullScreen = isRealFullScreen && WebviewUpdateState.UPDATE_OF_FULLSCREEN.equals(mWebviewUpdateState) && !wvParams.isFullScreenNoAdaptive();
            hideAllBlackBorder();
        }
    }

    /**
     * Only a showing notice dialog is updated; it switches to the size stored for the cached
     * rotation.
     */
    private void updateDialogSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateDialogSize...");
        if (outJumpDialog == null) {
            return;
        }
        if (!outJumpDialog.isShowing()) {
            return;
        }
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
        int defaultX = 50;
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "set Drag mode default restore size...");
        if (wvParams.isDraggable()) {
            // 仅 ROTATION_90 且有刘海时右移默认横坐标
            if (rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                defaultX += 50;
            }
            //为了处理刘海屏情况下，某些手机 rotation == Surface.ROTATION_90/Surface.ROTATION_270 时 height/width 是反过来的，特殊处理，确保稳定性
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                if (mScreenWidth < mScreenHeight) {
                    int temp = mScreenHeight;
                    mScreenHeight = mScreenWidth;
                    mScreenWidth = temp;
                }
            }
            // Example: landscape 2400x1080 with no size or origin gives 792x1060 at 50,20, or at
            // 100,20 with a cutout at rotation 90.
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
            if (wvParams.getOriginY() == 0) {
                restoreY = 20;
            } else {
                restoreY = wvParams.getOriginY();
            }
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);
            isReadyToRestore = true;
        }
    }

    /**
     * Receives keyboard show and hide events passed through KeyboardUtil.
     */
    public interface KeyboardListener {

        void down();

        void up();
    }
}
