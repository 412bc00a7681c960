/*
 * Popup window built through Builder: create inflates the layout, wraps it in a wrap-content popup
 * with the chosen outside-touch setting, and hands the inflated view to the listener for wiring.
 * Showing sets the host Activity window's alpha to the background level, and dismiss sets it back
 * to 1.0; with a context that is not an Activity, both of these steps do nothing.
 */
package com.dorvotra.powerapp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹窗：显示布局文件，显示期间按背景等级调暗所在窗口，关闭时恢复
 */
public class CommonPopupWindow extends PopupWindow {
	private Context mContext;
	private float mBackGroundLevel;

	/**
	 * 布局加载后回调，用于查找子控件、设置点击事件
	 */
	public interface ViewInterface {
		void getChildView(View view, int layoutResId);
	}

	private CommonPopupWindow(Context context, View view, float backGroundLevel) {
		super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContext = context;
		mBackGroundLevel = backGroundLevel;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		setBackGroundLevel(mBackGroundLevel);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		setBackGroundLevel(1.0f);
	}

	private void setBackGroundLevel(float level) {
		if (mContext instanceof Activity) {
			Window window = ((Activity) mContext).getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// alpha scales the whole window's opacity; for example 0.5 shows the activity behind
			// the popup at half opacity.
			params.alpha = level;
			window.setAttributes(params);
		}
	}

	public static class Builder {
		private Context mContext;
		private int mLayoutResId;
		private float mBackGroundLevel = 1.0f;
		private ViewInterface mListener;
		private boolean mOutsideTouchable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setView(int layoutResId) {
			mLayoutResId = layoutResId;
			return this;
		}

		/**
		 * @param level 0.0f (全暗) 到 1.0f (不变暗)
		 */
		public Builder setBackGroundLevel(float level) {
			mBackGroundLevel = level;
			return this;
		}

		public Builder setViewOnclickListener(ViewInterface listener) {
			mListener = listener;
			return this;
		}

		public Builder setOutsideTouchable(boolean touchable) {
			mOutsideTouchable = touchable;
			return this;
		}

		public CommonPopupWindow create() {
			// Inflating with a null parent drops the layout root's own layout params, so the
			// popup's size comes from the wrap-content values passed to super.
			View view = LayoutInflater.from(mContext).inflate(mLayoutResId, null);
			CommonPopupWindow popupWindow = new CommonPopupWindow(mContext, view, mBackGroundLevel);
			popupWindow.setOutsideTouchable(mOutsideTouchable);
			if (mListener != null) {
				// The listener runs before create returns, so click handlers are in place before
				// the popup is shown.
				mListener.getChildView(view, mLayoutResId);
			}
			return popupWindow;
		}
	}
}
