package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.netease.glide.Glide;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {
    private Activity mGameContext;
    private WebviewParams wvParams;
    private int mScreenWidth;
    private int mScreenHeight;

    private FrameLayout mUniWvRootView;
    private FrameLayout mUniWvContainer;
    private RelativeLayout mContentView;
    private RelativeLayout qstLoadingView; // 问卷loading view
    private FrameLayout gifLoadingLayout; // gif loading view
    private RelativeLayout mTopNavigationBar; // 顶部导航栏布局
    private RelativeLayout mRightNavigationBar; // 右侧导航栏布局
    private ProgressBar nativeProgressBar; // 原生进度条

    private void initLayout() {
        int sdk_init = Build.VERSION.SDK_INT;
        int targetSdkVersion = mGameContext.getApplicationInfo().targetSdkVersion;

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "sdk_init=" + sdk_init + ", targetSdkVersion=" + targetSdkVersion);

        // The screen size is taken before inflation. It is skipped when mGameContext is null, but
        // the inflation below still needs a non-null context.
        updateScreenSize();

        // 1. 统一入口布局
        mUniWvRootView = (FrameLayout) LayoutInflater.from(mGameContext)
                .inflate(R.layout.ng_wv_main_act, null);
        // 2. content view
        mContentView = (RelativeLayout) mUniWvRootView.findViewById(R.id.content_view);
        // 3. webview 容器
        mUniWvContainer = (FrameLayout) mUniWvRootView.findViewById(R.id.webview_Container);
        // 4. 顶部导航栏
        mTopNavigationBar = (RelativeLayout) mUniWvRootView.findViewById(R.id.top_navigation_bar);
        // 5. 右侧导航栏
        mRightNavigationBar = (RelativeLayout) mUniWvRootView.findViewById(R.id.right_navigation_bar);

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

        // getRealMetrics exists from API 17 and includes system bars. The older branch reports the
        // usable area only, so sizes can differ across versions.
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
        // Only one loading style is set up: survey loading wins over the GIF, and the GIF wins
        // over the progress bar. If none of the three flags is set, no loading view is touched.
        if (wvParams.isSurvey()) {
            qstLoadingView = (RelativeLayout) mUniWvRootView.findViewById(R.id.qst_loading_view);
            if (qstLoadingView != null) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "qstLoadingView: VISIBLE");
                qstLoadingView.setVisibility(View.VISIBLE);
                ImageView mQuestionnCloseBtn = (ImageView) mUniWvRootView.findViewById(R.id.qst_loading_close);
                mQuestionnCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject gcObject = new JSONObject();
                        try {
                            gcObject.put("methodId", "OnWebViewNativeCall");
                            gcObject.put("action", "close");
                            gcObject.put("data", "manual close");
                            // The close event is passed to handleExtendFunc before closeWebview
                            // runs. If the JSON build throws, the event is skipped but the webview
                            // still closes.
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
            gifLoadingLayout = (FrameLayout) mUniWvRootView.findViewById(R.id.loading_content_view);
            // An empty click listener makes the loading layer consume taps, so touches do not
            // reach the views beneath it while it is visible.
            gifLoadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拦截点击，不做处理
                }
            });
            final ImageView gifImageView = (ImageView) mUniWvRootView.findViewById(R.id.gif_loading);
            // Posting defers the sizing until after layout; measured earlier, getWidth and
            // getHeight would still return 0. The GIF then gets the same share of the layer's
            // width and height, for example 0.3 of a 1080x720 layer gives 324x216.
            gifImageView.post(new Runnable() {
                @Override
                public void run() {
                    int relativeLayoutWidth = (int) gifLoadingLayout.getWidth();
                    int relativeLayoutHeight = (int) gifLoadingLayout.getHeight();
                    int resizeWidth = (int) (relativeLayoutWidth * 0.3);
                    int resizeHeight = (int) (relativeLayoutHeight * 0.3);

                    // A loading scale of 0 means unset and keeps the 0.3 default. Any other value,
                    // such as 0.5, gives 540x360 on a 1080x720 layer. No range is checked here.
                    if (wvParams.getLoadingScale() != 0) {
                        resizeWidth = (int) (relativeLayoutWidth * wvParams.getLoadingScale());
                        resizeHeight = (int) (relativeLayoutHeight * wvParams.getLoadingScale());
                    }

                    NgWebviewLog.d("GifLoadingDialog", "frameLayoutWidth: " + relativeLayoutWidth);
                    NgWebviewLog.d("GifLoadingDialog", "frameLayoutHeight: " + relativeLayoutHeight);
                    NgWebviewLog.d("GifLoadingDialog", "loadingScale(): " + wvParams.getLoadingScale());

                    // The cast only holds if gif_loading sits directly inside a FrameLayout in the
                    // layout file. Otherwise it throws ClassCastException.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gifImageView.getLayoutParams();
                    layoutParams.width = resizeWidth;
                    layoutParams.height = resizeHeight;
                    gifImageView.setLayoutParams(layoutParams);
                }
            });
            int mGIFResourceId = ResIdReader.getDrawableId(mGameContext, "ng_wv_gif_loading");
            NgWebviewLog.d("GifLoadingDialog", "mGIFResourceId: " + mGIFResourceId);
            // ResIdReader result: a result of 0 or less means the drawable was not found, and the
            // GIF view keeps its layout visibility.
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
            // This id is looked up by name at runtime rather than through R, and is searched only
            // under mContentView. A missing view just leaves the bar hidden.
            nativeProgressBar = (ProgressBar) mContentView.findViewById(ResIdReader.getId(mGameContext, "native_progressBar"));
            if (nativeProgressBar != null) {
                nativeProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

}
