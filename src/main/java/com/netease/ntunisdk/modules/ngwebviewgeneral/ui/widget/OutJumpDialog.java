/*
 * Sizes, positions and the background of an out-jump dialog whose root view confirms on tap and
 * whose close button cancels. Callers fill the public landscape and portrait fields, the
 * background and CurrentScreenStatus, where 1 means portrait and any other value landscape, then
 * call showOfConfirmAndCancelDialog. That method runs the base show and then reapplies the close
 * button layout and the rounded background. The update methods do nothing until
 * initDialogViewOfOnClickListener has inflated the root and close views. dismiss zeroes every size
 * and clears the background, so they must be set again before the next show.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class OutJumpDialog extends BaseDialog {

	private final static String TAG = "OutJumpDialog";

	// 弹窗区域
	public int dialogLandscapeWidth;
	public int dialogLandscapeHeight;
	public int dialogPortraitWidth;
	public int dialogPortraitHeight;

	// 关闭按钮区域
	public int OJCloseLandscapeWidth;
	public int OJCloseLandscapeHeight;
	public int OJClosePortraitWidth;
	public int OJClosePortraitHeight;

	public int OJCloseLandscapeX;
	public int OJCloseLandscapeY;
	public int OJClosePortraitX;
	public int OJClosePortraitY;


	// 弹窗背景
	public Drawable outJumpDialogBackground;

	// 弹窗根视图
	private View dialogRootView;

	// 关闭按钮视图
	private View OJClose;

	// 屏幕方向，1 为竖屏，其他为横屏
	public int CurrentScreenStatus;

	/**
	 * x and y are used twice: as the close button's right and top margins in
	 * updateDialogCloseButton, and as the extra touch padding on each side in expandTouchArea.
	 */
	public void setDialogCloseButtonLocationAndSizeOfLandscape(int width, int height, int x, int y) {
		NgWebviewLog.d(TAG, "setDialogCloseButtonLocationAndSizeOfLandscape...");
		this.OJCloseLandscapeWidth = width;
		this.OJCloseLandscapeHeight = height;
		this.OJCloseLandscapeX = x;
		this.OJCloseLandscapeY = y;
	}

	public void setDialogCloseButtonLocationAndSizeOfPortrait(int width, int height, int x, int y) {
		NgWebviewLog.d(TAG, "setDialogCloseButtonLocationAndSizeOfPortrait...");
		this.OJClosePortraitWidth = width;
		this.OJClosePortraitHeight = height;
		this.OJClosePortraitX = x;
		this.OJClosePortraitY = y;
	}

	public OutJumpDialog(Context context) {
		super(context);
	}

	@Override
	protected View initDialogView() {
		NgWebviewLog.d(TAG + ": ", "initDialogView");
		return null;
	}

	@Override
	public void showOfConfirmAndCancelDialog(View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
		super.showOfConfirmAndCancelDialog(confirmClick, cancelClick);
		updateDialogCloseButton();
		updateDialogBackground(mContext);
	}

	@Override
	protected View initDialogViewOfOnClickListener(View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
		NgWebviewLog.d(TAG + ": ", "initDialogViewOfOnClickListener");
		// Inflating with a null parent means the layout's root layout_ attributes are not applied
		// here; the size comes from getDialogWidth and getDialogHeight instead.
		dialogRootView = LayoutInflater.from(mContext).inflate(R.layout.unisdk_webview_out_jump_dialog, null);
		OJClose = dialogRootView.findViewById(R.id.oj_close);

		// 设置按钮监听事件
		dialogRootView.setOnClickListener(confirmClick);
		// A tap on the root view confirms, but the close button consumes its own taps, so those
		// cancel instead.
		OJClose.setOnClickListener(cancelClick);

		// The touch padding uses the orientation and values current at inflation; changing them
		// later updates the margins through updateDialogCloseButton but not this touch rectangle.
		expandTouchArea(OJClose, CurrentScreenStatus == 1 ? OJClosePortraitX : OJCloseLandscapeX, CurrentScreenStatus == 1 ? OJClosePortraitY : OJCloseLandscapeY);
		return dialogRootView;
	}

	/**
	 * Wraps view in a TouchDelegate on its parent so taps within the given padding around it still
	 * reach it. If the parent is not a ViewGroup, nothing is added.
	 */
	private void expandTouchArea(final View view, final int XExtraPadding, final int YExtraPadding) {
		View parent = (View) view.getParent();
		if (parent instanceof ViewGroup) {
			// Posting defers reading the hit rectangle until the parent's queued work runs, after
			// layout, when the view has real bounds.
			parent.post(new Runnable() {
				@Override
				public void run() {
					final Rect rect = new Rect();
					view.getHitRect(rect);
					// Example: a 40x40 button at left 100, top 10 gives the hit rect
					// 100,10,140,50; with XExtraPadding 20 and YExtraPadding 10 it grows to
					// 80,0,160,60.
					rect.top -= YExtraPadding;
					rect.bottom += YExtraPadding;
					rect.left -= XExtraPadding;
					rect.right += XExtraPadding;
					// A parent holds a single TouchDelegate, so this replaces any earlier one on
					// it.
					TouchDelegate touchDelegate = new TouchDelegate(rect, view);
					((ViewGroup) parent).setTouchDelegate(touchDelegate);
				}
			});
		}
	}

	/**
	 * Only a BitmapDrawable is applied, redrawn with corners rounded by 20 pixels; any other
	 * drawable leaves the background unchanged, as does a call before inflation or after dismiss
	 * has cleared the background.
	 */
	public void updateDialogBackground(Context context) {
		if (dialogRootView != null && outJumpDialogBackground != null) {
			NgWebviewLog.d(TAG, "outJumpDialogBackground is BitmapDrawable, updateDialogBackground success");
			if (outJumpDialogBackground instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) outJumpDialogBackground).getBitmap();
				RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
				drawable.setCornerRadius(20);
				dialogRootView.setBackground(drawable);
			}
		} else {
			NgWebviewLog.d(TAG, "outJumpDialogBackground is not BitmapDrawable, updateDialogBackground failed");
		}
	}

	public void updateDialogCloseButton() {
		NgWebviewLog.d(TAG, "updateDialogCloseButton...");
		if (OJClose != null) {
			// The cast requires the close button to sit in a RelativeLayout in the inflated
			// layout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) OJClose.getLayoutParams();
			layoutParams.width = CurrentScreenStatus == 1 ? OJClosePortraitWidth : OJCloseLandscapeWidth;
			layoutParams.height = CurrentScreenStatus == 1 ? OJClosePortraitHeight : OJCloseLandscapeHeight;
			// Example: in portrait with OJClosePortraitX 16 and OJClosePortraitY 8, the button
			// sits 16 pixels from its parent's right edge and 8 from its top.
			layoutParams.rightMargin = CurrentScreenStatus == 1 ? OJClosePortraitX : OJCloseLandscapeX;
			layoutParams.topMargin = CurrentScreenStatus == 1 ? OJClosePortraitY : OJCloseLandscapeY;
			OJClose.setLayoutParams(layoutParams);
			dialogRootView.invalidate();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Only sizes and the background are reset; CurrentScreenStatus and the inflated views keep
		// their values.
		this.OJClosePortraitWidth = 0;
		this.OJClosePortraitHeight = 0;
		this.OJCloseLandscapeWidth = 0;
		this.OJCloseLandscapeHeight = 0;
		this.OJClosePortraitX = 0;
		this.OJClosePortraitY = 0;
		this.OJCloseLandscapeX = 0;
		this.OJCloseLandscapeY = 0;
		this.dialogLandscapeWidth = 0;
		this.dialogLandscapeHeight = 0;
		this.dialogPortraitWidth = 0;
		this.dialogPortraitHeight = 0;
		this.outJumpDialogBackground = null;
	}

	@Override
	protected int getDialogWidth() {
		// Returns 0 after dismiss until the caller sets the sizes again.
		return CurrentScreenStatus == 1 ? dialogPortraitWidth : dialogLandscapeWidth;
	}

	@Override
	protected int getDialogHeight() {
		return CurrentScreenStatus == 1 ? dialogPortraitHeight : dialogLandscapeHeight;
	}
}
