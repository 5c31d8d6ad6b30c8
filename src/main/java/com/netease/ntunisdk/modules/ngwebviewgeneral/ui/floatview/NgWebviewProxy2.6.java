package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;

public class NgWebviewProxy2 {

    private static final String TAG = "UniSDK NgWebviewProxy2";

    private Activity mGameContext;
    /*******************ui-component***************************/
    private FrameLayout mUniWvRootView;

    private ImageView rClose, rBack, rForward, rRefresh, rRestore;
    private ImageView tClose, tBack, tForward, tRefresh, tMaxSize, tDrag;
    private LinearLayout mBlackBorderRight, mBlackBorderTop;
    private RelativeLayout mTopNavigationBar, mRightNavigationBar;

    private WebviewParams wvParams;
    private int rotation;

    RelativeLayout.LayoutParams rBackLayoutParams = null, rForwardLayoutParams = null, rRefreshLayoutParams = null, rCloseLayoutParams = null, rRestoreLayoutParams = null,
            tBackLayoutParams = null, tForwardLayoutParams = null, tRefreshLayoutParams = null, tCloseLayoutParams = null, tMaxSizeLayoutParams = null, tDragLayoutParams = null,
            mTopNavigationBarParams = null, mRightNavigationBarParams = null;

    private int mScreenWidth, mScreenHeight;

    private boolean isDraggableFullScreen = false;

    double navigationWidthRatio = 1, navigationHeightRatio = 1;

    private void initNavigationView() {
        //全屏下的导航栏
        rClose = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_close"));
        rBack = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_back"));
        rForward = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_forward"));
        rRefresh = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_refresh"));
        rRestore = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_restore"));
        // Both bars are looked up together so that either one can be sized later, whichever way
        // the screen is rotated. All of these views must exist in the inflated layout, because
        // later code dereferences them without null checks.
        initNavigationItem(rClose, rBack, rForward, rRefresh);

        //非全屏下的导航栏
        tClose = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_close"));
        tBack = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_back"));
        tForward = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_forward"));
        tRefresh = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_refresh"));
        tMaxSize = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_maxSize"));
        tDrag = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_drag"));
        initNavigationItem(tClose, tBack, tForward, tRefresh);
        // Both maximize and restore buttons are only ever made visible here, never hidden, so
        // their default visibility comes from the layout.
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
            // A rule value of 0 removes a rule and -1 is RelativeLayout.TRUE. Together these rules
            // restack the right bar so refresh sits at the bottom with forward and back above it,
            // and close at the top with restore below it.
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

        // The params are re-read on every call, so the margins and sizes below modify the views'
        // current params objects.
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
            // For a draggable view the width ratio is scaled to a third and the height ratio reset
            // to 1, but only until the next block: any nonzero width or height overwrites both
            // ratios. The fields persist across calls, so repeated calls without a size keep
            // multiplying the width ratio by 0.33.
            navigationWidthRatio = navigationWidthRatio * 0.33;
            navigationHeightRatio = 1;
        }

        // The ratios are the requested size over the screen size, e.g. width 640 on a 1280 px
        // screen gives 0.5, so the 45 dp right bar becomes 22 dp. If only one of width or height
        // is nonzero, the other ratio becomes 0 and every size scaled by it collapses to 0 dp.
        if (width != 0 || height != 0) {
            // Casting to double avoids integer division, which would truncate any size smaller
            // than the screen to a ratio of 0. If mScreenWidth or mScreenHeight is still 0, the
            // result is infinite or NaN.
            navigationWidthRatio = width / ((double)mScreenWidth);
            navigationHeightRatio = height / ((double)mScreenHeight);
            // Only the right bar width is set here; the top bar height is set in the custom-size
            // branch below, using the height ratio.
            mRightNavigationBarParams.width = SizeUtil.dpToPx(mGameContext, (int)(45 * navigationWidthRatio));
        }

        NgWebviewLog.d(TAG,"navigationWidthRatio: " + navigationWidthRatio);
        NgWebviewLog.d(TAG,"navigationHeightRatio: " + navigationHeightRatio);

        // Custom sizing applies when the view is a draggable full screen or either configured
        // width or height is nonzero; otherwise the G10 screen-proportional branch below sizes the
        // top bar.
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
                        // Adding to every edge shifts top and bottom downward and left and right
                        // rightward, so the touch area is offset rather than grown symmetrically.
                        // All four offsets scale with the height ratio, including the horizontal
                        // ones.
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
                        // In this branch all four offsets are taken from the screen width,
                        // including the vertical ones, unlike the height-ratio offsets used in the
                        // custom-size branch.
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

        // These logged values are recomputed from the ratios and are not read back from the
        // params. In the full-screen branch the logged top bar height therefore differs from the
        // G10-based value that is actually set.
        NgWebviewLog.d(TAG, "mTopNavigationBarParams.height " + SizeUtil.dpToPx(mGameContext, (int)(45*navigationHeightRatio)));
        NgWebviewLog.d(TAG, "mRightNavigationBarParams.width " + SizeUtil.dpToPx(mGameContext, (int)(45*navigationWidthRatio)));
        NgWebviewLog.d(TAG, "tDragLayoutParams.width " + tDragLayoutParams.width);
        NgWebviewLog.d(TAG, "tDragLayoutParams.height " + tDragLayoutParams.height);

        // Option "1" anchors back, forward and refresh to the bottom and close and restore to the
        // top, matching the rules set in initNavigationView, so the margins flip to the opposite
        // edges.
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
        // The right bar params are applied only for rotation values 0 or 2, and the top bar params
        // only for 1 or 3. The other bar's params are still computed but never applied, and
        // nothing is applied when the navigation bar is hidden.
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

    private void initBlackBorder() {
        mBlackBorderRight = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "black_border_right"));
        mBlackBorderTop = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "black_border_top"));
        NgWebviewLog.d(TAG,"wvParams.getCutoutWidth(): " + wvParams.getCutoutWidth());
        NgWebviewLog.d(TAG,"wvParams.getCutoutHeight(): " +  wvParams.getCutoutHeight());
        //存在刘海但CutoutWidth或CutoutHeight为0时，使用兜底值
        int boxWidth;
        // If a cutout is reported but either dimension is 0, a fallback of 90 px is used. With no
        // cutout, the smaller dimension is used as is, which may be 0 and hides both borders.
        if (Math.min(wvParams.getCutoutWidth(), wvParams.getCutoutHeight()) == 0 && wvParams.isHasCutout()) {
            boxWidth = 90;
        } else {
            // The smaller cutout dimension sets the thickness of both the right and the top
            // border. For example, a 120 x 80 cutout gives 80 px borders.
            boxWidth = Math.min(wvParams.getCutoutWidth(), wvParams.getCutoutHeight());
        }

        if (!TextUtils.isEmpty(wvParams.getBlackBorderColor())) {
            // Color.parseColor throws on a malformed string. The failure is logged and the borders
            // keep their previous background, while their size is still applied below.
            try {
                mBlackBorderRight.setBackgroundColor(Color.parseColor(wvParams.getBlackBorderColor()));
                mBlackBorderTop.setBackgroundColor(Color.parseColor(wvParams.getBlackBorderColor()));
            } catch (Exception e) {
                NgWebviewLog.e(TAG,"Failed to set color for BlackBorder：" + e.getMessage());
                NgWebviewLog.e(TAG,"Failed to set color for BlackBorder, params: " + wvParams.getBlackBorderColor());
            }
        }

        // The thickness is passed as raw pixels, with no dp conversion.
        RelativeLayout.LayoutParams blackboxParamsRight = new RelativeLayout.LayoutParams(boxWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        mBlackBorderRight.setLayoutParams(blackboxParamsRight);
        RelativeLayout.LayoutParams blackboxParamsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, boxWidth);
        mBlackBorderTop.setLayoutParams(blackboxParamsTop);
    }
}
