/*
 * Page storage backed by one SharedPreferences file named pexStorage. Every getter and setter goes
 * through prefs(), which opens the file from the application on first use if init was never
 * called.
 */
package com.dorvotra.powerapp.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.core.BaseService;

/**
 * 页面的持久存储（pexStorage），重启后仍在；所有界面共用同一份数据，sid 只为与其他服务调用形式一致
 */
public class PowerStorage extends BaseService {
	private SharedPreferences mPrefs;

	public void init(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("pexStorage", Context.MODE_PRIVATE);
	}

	// 未调用 init 时使用应用上下文
	private SharedPreferences prefs() {
		if (mPrefs == null) {
			init(PowerApplication.getInstance());
		}
		return mPrefs;
	}

	@JavascriptInterface
	public void setItem(int sid, String key, String value) {
		// apply commits to memory at once and writes to disk in the background, so a following
		// getItem already sees the value.
		prefs().edit().putString(key, value).apply();
	}

	@JavascriptInterface
	public String getItem(int sid, String key) {
		// A key never set reads as an empty string, not null.
		return prefs().getString(key, "");
	}

	@JavascriptInterface
	public void setBoolItem(int sid, String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	/**
	 * 未设置过的键为 true，例如 is_first_open 在首次打开时
	 */
	@JavascriptInterface
	public boolean getBoolItem(int sid, String key) {
		return prefs().getBoolean(key, true);
	}
}
