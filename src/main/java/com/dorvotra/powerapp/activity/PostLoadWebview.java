/*
 * Runnable that loads a stored URL into a stored WebView when run, so the load can be posted for
 * later.
 */
package com.dorvotra.powerapp.activity;

import android.webkit.WebView;

/**
 * 延时加载弹窗页面
 */
public class PostLoadWebview implements Runnable {
	private WebView mWebView;
	private String mUrl;

	public PostLoadWebview(WebView webView, String url) {
		mWebView = webView;
		mUrl = url;
	}

	@Override
	public void run() {
		mWebView.loadUrl(mUrl);
	}
}
