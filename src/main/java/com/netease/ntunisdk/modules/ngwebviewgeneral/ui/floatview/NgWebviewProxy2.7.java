package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.NetWorkUtil;

/**
 * Floating H5 window for the game Activity: a FrameLayout added through the Activity's
 * WindowManager, with buttons to drag, maximise, restore, navigate, refresh and close.
 */
public class NgWebviewProxy2 {
    private Activity mGameContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private WebviewParams wvParams;
    // External launcher rootview to render H5
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private FrameLayout mUniWvRootView;
    private UniWebView uniWv;
    // tMaxSize：一键全屏的按钮  rRestore：还原小窗的按钮
    private ImageView tDrag, tMaxSize, rRestore;
    //设备屏幕所处方向
    private int rotation;

    //判断可以还原窗口大小
    private boolean isReadyToRestore = false;
    //初始状态下大小
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    //初始状态下位置
    private int restoreX = 0;
    private int restoreY = 0;
    //判断是否拖动到最大空间
    private boolean isDraggableFullScreen = false;

    private RotateAnimation mRefreshRotateAnimation;


    private void initNavigationItem(ImageView mClose, ImageView mBack, ImageView mForward, ImageView mRefresh) {
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is notified before the window is closed so the callback can still reach
                // it.
                jsCallbackOfGmbridge("", "gmbridge_close");
                closeWebview("button");
            }
        });

        //还原小窗的按钮
        if (rRestore != null) {
            rRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Restoring works only after a maximise has saved bounds. The flag is cleared
                    // afterwards, so a second tap does nothing until the next maximise.
                    if (isReadyToRestore) {
                        isDraggableFullScreen = false;
                        // The layout params are read again from the view so that the drag handler
                        // and the animators go on mutating the same object that the WindowManager
                        // holds.
                        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                        mUniWvRootViewLayoutParams.width = restoreWidth;
                        mUniWvRootViewLayoutParams.height = restoreHeight;
                        mUniWvRootViewLayoutParams.x = restoreX;
                        mUniWvRootViewLayoutParams.y = restoreY;
                        // Gravity is reset to START|TOP so that the saved x and y are measured
                        // from the top-left corner again.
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

                    // Save the current window bounds before maximising. A second tap while already
                    // maximised would overwrite them with the full-screen bounds.
                    restoreWidth = params.width;
                    restoreHeight = params.height;
                    restoreX = params.x;
                    restoreY = params.y;

                    isDraggableFullScreen = true;

                    isReadyToRestore = true;
                    // The oversized "9999,9999" size is passed to updateSizeAndLocation, which is
                    // expected to fit it to the available screen.
                    updateSizeAndLocation("0,0", "9999,9999");
                }
            });
        }

        //拖拽的按钮
        if (tDrag != null) {
            //初始化动画
            int duration = 100;//动画持续时间
            // Squeeze the drag handle to 80% width on press and expand it back on release. Both
            // animations fill after, so the handle keeps its last scale.
            ScaleAnimation animation1 = new ScaleAnimation(
                    1f, 0.8f, 1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation1.setDuration(duration);
            animation1.setFillAfter(true);
            ScaleAnimation animation2 = new ScaleAnimation(
                    0.8f, 1f, 1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation2.setDuration(duration);
            animation2.setFillAfter(true);

            tDrag.setOnTouchListener(new View.OnTouchListener() {

                private float startX;
                private float tempX;
                private float tempY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    NgWebviewLog.d("mTopNavigationBar onTouchEvent", "mTopNavigationBar event: " + event);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getRawX();
                            tempX = event.getRawX();
                            tempY = event.getRawY();

                            tDrag.startAnimation(animation1);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int dx = (int) event.getRawX();
                            int dy = (int) event.getRawY();

                            float moveX = dx - tempX;
                            float moveY = dy - tempY;
                            tempX = dx;
                            tempY = dy;

                            // The root view moves by the pointer's step since the last event, not
                            // by its offset from ACTION_DOWN. The pointer's raw coordinates are
                            // cast to int first, so sub-pixel motion is dropped, but tempX/tempY
                            // stay in step with what was applied. For example, a raw X going from
                            // 100 to 112 moves params.x from 300 to 312.
                            float previousX = mUniWvRootViewLayoutParams.x + moveX;
                            float previousY = mUniWvRootViewLayoutParams.y + moveY;

                            mUniWvRootViewLayoutParams.x = (int) previousX;
                            mUniWvRootViewLayoutParams.y = (int) previousY;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "move X: " + previousX);
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "move Y: " + previousY);
                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            tDrag.startAnimation(animation2);

                            int marginLeft = 50;
                            int marginRight = 50;

                            // With a cutout, the edge that is widened depends on the rotation:
                            // under ROTATION_90 the left margin grows to 100, under ROTATION_270
                            // the right one does. Without a cutout both margins are 50.
                            if (rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                                marginLeft = 100;
                                marginRight = 50;
                            } else if (rotation == Surface.ROTATION_270 && wvParams.isHasCutout()) {
                                marginLeft = 50;
                                marginRight = 100;
                            }

                            if (wvParams.isAdsorbable()) {

                                // The snap direction comes from the net horizontal travel of the
                                // whole gesture. The per-move tempX cannot be used here because it
                                // already equals the last position.
                                float deltaX = event.getRawX() - startX;
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "deltaX: " + deltaX);

                                // A drag to the right snaps right only if the window's right edge
                                // has reached the screen midpoint, and otherwise snaps back left.
                                // Every snap also pins y to 10.
                                if (deltaX > 0) {
                                    //拖动到右侧
                                    if (mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width >= (mScreenWidth / 2)) {
                                        // Snap to the right edge: the target x keeps the window
                                        // marginRight pixels inside the screen. For example, with
                                        // a screen width of 2400, a window width of 800 and a
                                        // margin of 50, the target x is 1550.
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
                                    int safeMarginX = marginLeft;//设备安全距离，X轴
                                    int innerY = 10;
                                    // Clamp x into [marginLeft, screenWidth - viewWidth -
                                    // marginRight]. Math.max runs last, so if the window is wider
                                    // than that range, the left margin wins.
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


                                    // Clamp y into [10, screenHeight - viewHeight - 10]. As with
                                    // x, a window taller than the range ends at y = 10. The x and
                                    // y animators run at the same time and each writes only its
                                    // own axis.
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
                    // Every event is consumed so that ACTION_MOVE and ACTION_UP keep coming to
                    // this handle.
                    return true;
                }
            });
        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In RTL mode the back button moves forward in history, and the forward button
                // further down moves back. The gmbridge event names follow the actual direction of
                // travel.
                if (wvParams.isEnableRtl()) {
                    // History navigation is skipped while the PDF viewer is showing.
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
                // The PDF viewer, if any, is always closed after the button is pressed, whether or
                // not navigation happened. So the first tap while a PDF is visible only returns to
                // the web page.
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
                if (uniWv != null && !(wvParams.isHasPdfView() && (uniWv.mPdfViewRoot.getVisibility() == View.VISIBLE))) {
                    //判断是否需要被执行
                    if (mRefreshRotateAnimation != null) {
                        return;
                    }

                    jsCallbackOfGmbridge("", "gmbridge_refresh");

                    // One full turn per second. onAnimationEnd restarts it, so the icon keeps
                    // turning until the field is cleared.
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

                    // The reload is issued after the spinner has started, so the icon is already
                    // turning while the page loads.
                    uniWv.reload();
                }
                if (wvParams.isHasPdfView() && uniWv != null) {
                    uniWv.showWebview();
                    uniWv.mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });
    }
}
