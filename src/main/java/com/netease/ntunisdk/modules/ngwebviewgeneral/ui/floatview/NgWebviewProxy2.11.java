package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {

    private Activity mGameContext;
    private WebviewParams wvParams;
    private UniWebView uniWv;
    private FrameLayout mUniWvRootView;

    private WebViewCallback mWebViewCallback;

    private ImageView rBack;
    private ImageView rForward;
    private ImageView tBack;
    private ImageView tForward;
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
    // 判断当前是否是全屏
    private boolean isRealFullScreen = false;
    // 游戏端 update 时传递的参数
    private int updateLocationX = 0;
    private int updateLocationY = 0;
    private int updateSizeWidth = 0;
    private int updateSizeHeight = 0;

    private int mScreenWidth;
    private int mScreenHeight;
    private String mImageURL;

    /**
     * 刷新面板的按钮状态
     */
    public void refreshNavigationBar() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "refresh navigationBar status...");
        if (mGameContext == null) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "refreshNavigationBar——mGameContext is null");
            return;
        }
        // Views are looked up once and cached. They stay null if the activity has no view with
        // that id, and the setImageResource calls below would then fail.
        if (rForward == null) {
            rForward = (ImageView) mGameContext.findViewById(ResIdReader.getId(mGameContext, "r_forward"));
        }
        if (rBack == null) {
            rBack = (ImageView) mGameContext.findViewById(ResIdReader.getId(mGameContext, "r_back"));
        }
        if (tForward == null) {
            tForward = (ImageView) mGameContext.findViewById(ResIdReader.getId(mGameContext, "t_forward"));
        }
        if (tBack == null) {
            tBack = (ImageView) mGameContext.findViewById(ResIdReader.getId(mGameContext, "t_back"));
        }
        // The navigation views are cached before this check, so a later call can reuse them once
        // the webview exists.
        if (uniWv == null) {
            return;
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "isCanGoBack : " + uniWv.canGoBack());
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "isCanGoForward : " + uniWv.canGoForward());
        // With RTL enabled the icons are mirrored, so the forward views show the back state and
        // the back views show the forward state.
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
        if (uniWv == null || !wvParams.isGmbridge()) {
            return;
        }
        // The typeof guard means the call does nothing if the page has not defined a function
        // named by dataType. The data is passed as a quoted JSON string, not as raw script.
        final String script = String.format("javascript:typeof %s !== 'undefined' && %s(%s)", dataType, dataType, JSONObject.quote(data));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "call js  :  %s", script);
        // evaluateJavascript exists from KITKAT onward. Older systems fall back to a javascript:
        // URL, which returns no result.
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
        // WebView calls must run on the UI thread. saveWebImg reaches this method from a
        // background thread.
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
                // This check includes KITKAT itself, unlike jsCallbackOfGmbridge, so on KITKAT the
                // script runs through loadUrl and the callback receives null instead of the
                // script's value.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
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
        // Decoding and downloading the bitmap and writing the file happen off the UI thread. The
        // result is always reported back to JS as "success" or "failed", even when isSuccess is
        // false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String saveImgRelust = "failed";
                if (isSuccess) {
                    // Any non-empty value that is not http or https is treated as base64 image
                    // data rather than a URL.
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
                            // Success depends only on getting a non-empty path back, and
                            // saveImageToPhotos always returns one.
                            saveImgRelust = "success";
                        }
                    }
                }
                JSONObject respJSONObject = new JSONObject();
                try {
                    respJSONObject.put("result", saveImgRelust);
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
        // The file name comes from mImageURL, not from the url passed to saveWebImg. A
        // time-in-millis name means two saves within the same millisecond would share a file.
        if (UriUtil.isHttpOrHttps(mImageURL)) {
            fileName = System.currentTimeMillis() + ".jpg";
        } else {
            String imageFormat = UriUtil.extractImageFormat(mImageURL);
            fileName = System.currentTimeMillis()
                    + (!TextUtils.isEmpty(imageFormat) ? imageFormat : ".jpg");
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "saveImageToPhotos() fileName:  " + fileName);
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The bitmap is always encoded as JPEG at quality 100, even when the name carries
            // another extension taken from the data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveImageToPhotos FileNotFoundException error: " + e.getMessage());
        } catch (IOException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveImageToPhotos IOException error: " + e.getMessage());
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        return file.getPath();
    }

    private void initNgwebviewCloseBtn() {
        ImageView closeBtn = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "ngwebview_close"));
        // 设置关闭按钮，根据游戏方最新的参数，调整按钮的位置、大小
        if (wvParams.isCloseButtonVisible()) {
            // This assumes the close button's parent is a FrameLayout. Margins offset it from the
            // top-left by the game's origin values.
            FrameLayout.LayoutParams closeBtnLayoutParams = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
            closeBtnLayoutParams.width = wvParams.getCloseBtnWidth();
            closeBtnLayoutParams.height = wvParams.getCloseBtnHeight();
            closeBtnLayoutParams.setMargins(wvParams.getCloseBtnOriginX(), wvParams.getCloseBtnOriginY(), 0, 0);
            closeBtn.setLayoutParams(closeBtnLayoutParams);
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            closeBtn.setVisibility(View.GONE);
        }
        // The click listener is attached even when the button is hidden, so it still closes the
        // view if it is made visible later.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebview("button");
            }
        });
    }

    private void handleNoFullScreenRotateOfLandscape() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape...");
        // These params are read again from the view on every rotation, so earlier swaps are kept.
        // Calling this twice in the same orientation does not swap back, because the check uses
        // the stored params and not the current layout.
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        // This returns after the layout params are cached and the padding is cleared, so
        // fullscreen windows still lose their padding but keep their size and position.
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
        // The size swap is independent of the position branch, so a centered window still gets
        // width and height exchanged. For example, an initial 600x900 becomes 900x600 when the
        // screen turns landscape.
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

        // This pushes the changed params to the window manager. Editing the params object alone
        // does not move or resize the floating view.
        mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
    }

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

}
