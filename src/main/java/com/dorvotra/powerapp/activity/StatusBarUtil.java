/*
 * Sets or clears only the light-status-bar flag, which gives dark status bar icons, and leaves
 * every other system UI visibility flag as it was.
 */
package com.dorvotra.powerapp.activity;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {
	/**
	 * dark 为 true 时状态栏用深色图标；6.0 (API 23) 以下系统没有该设置
	 */
	public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
		View decor = activity.getWindow().getDecorView();
		int vis = decor.getSystemUiVisibility();
		// OR adds just that bit; AND with its complement removes just that bit.
		decor.setSystemUiVisibility(dark ? vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
