/*
 * getDeviceIDin reads Settings.Secure.ANDROID_ID through the given context; exit ignores its
 * argument and finishes and forgets every window registered with WindowManager.
 */
package com.dorvotra.powerapp.service;

import android.content.Context;
import android.provider.Settings;

import com.dorvotra.powerapp.core.BaseService;
import com.dorvotra.powerapp.core.WindowManager;

/**
 * 设备与应用（pexWidgetOne）
 */
public class PowerWidgetOne extends BaseService {
	/**
	 * 本设备的固定id
	 */
	public String getDeviceIDin(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 退出应用：关闭所有窗口
	 */
	public void exit(int reserved) {
		WindowManager.getInstance().closeAllWindow();
	}
}
