/*
 * Process-wide registry of activities keyed by window id, held in a ConcurrentHashMap by one
 * static instance. Adding an id again replaces the earlier activity, lookups skip finishing or
 * destroyed activities, and closeAllWindow finishes every entry and then empties the map.
 */
package com.dorvotra.powerapp.core;

import android.app.Activity;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 窗口管理类：按窗口id登记打开的窗口
 */
public class WindowManager {
	private static final WindowManager instance = new WindowManager();
	private ConcurrentHashMap<String, Activity> mMapWindow = new ConcurrentHashMap<String, Activity>();

	public static WindowManager getInstance() {
		return instance;
	}

	public void addWindow(String winId, Activity activity) {
		mMapWindow.put(winId, activity);
	}

	/**
	 * A window that is finishing or destroyed no longer counts as open.
	 */
	public Activity getWindow(String winId) {
		Activity activity = mMapWindow.get(winId);
		if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
			return null;
		}
		return activity;
	}

	public void closeAllWindow() {
		for (Activity activity : mMapWindow.values()) {
			activity.finish();
		}
		mMapWindow.clear();
	}
}
