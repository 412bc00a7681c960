package com.dorvotra.powerapp.activity.callback;

/**
 * WindowActivity 在界面线程查询 WebView 后用它回传结果，signal 为调用方传入的等待对象
 */
public interface WebViewOperCallback {
	void onGetWebViewCanGoBack(boolean canGoBack, Object signal);

	void onGetHisUrl(String hisUrl, Object signal);
}
