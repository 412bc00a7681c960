/*
 * Activity that shows a page in an X5 WebView created in code. It enables JavaScript, registers
 * the view with the service manager to get a sid, exposes that sid to the page as pexSid, then
 * loads the winurl extra; on destroy the activity is removed from the service manager.
 */
package com.dorvotra.powerapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.webview.PowerWebViewUtil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 用 X5 内核的 WebView 打开 winurl 页面，页面与 WindowActivity 的页面一样可调用服务
 */
public class TencentX5Activity extends Activity {
	private WebView mWebView;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view.
		mWebView.setWebViewClient(new WebViewClient());
		int sid = PowerApplication.getInstance().getServiceManagerInstance().bindWebView(this, mWebView);
		mWebView.addJavascriptInterface(new PowerWebViewUtil.SidBridge(sid), "pexSid");

		// 与 WindowActivity 相同：不以 http 开头的地址相对于 AppDefine.BASE_PATH
		String url = getIntent().getStringExtra(AppDefine.WINURL);
		if (!"http".equalsIgnoreCase(url.substring(0, 4))) {
			url = AppDefine.BASE_PATH + url;
		}
		mWebView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PowerApplication.getInstance().getServiceManagerInstance().removeActivity(this);
	}
}
