/*
 * Holds process-wide settings: a changeable base path for the app's web pages, which defaults to
 * the bundled html asset folder, a run-mode integer that starts at 0, and Intent extra keys for
 * window screens.
 */
package com.dorvotra.powerapp;

public class AppDefine {
	public static String BASE_PATH="file:///android_asset/html/"; 
	private static int mRunMode=0;
	public static void setBasePath(String path)
	{BASE_PATH = path;}
	
	public static final String WIN_TITLE_BAR_COLOR = "window_title_bar_color";
	public static final String WIN_PRO_COLOR = "window_progress_color";
	public static final String WIN_FULLScreen = "window_isFullScreen";
	public static final String WINID = "winid";
	public static final String WINURL = "winurl";
	public static int getmRunMode() {
		return mRunMode;
	}
	public static void setmRunMode(int mRunMode) {
		AppDefine.mRunMode = mRunMode;
	}
	
	
}
