/*
 * Prepares a page WebView. initWebView turns on JavaScript, DOM storage and file access, keeps
 * navigation in the view, optionally adds a coloured progress bar, registers the view with the
 * service manager and exposes the returned sid as pexSid. The WebView is remembered so
 * setHardwarePaint can change its layer type later, which means initWebView must run first.
 */
package com.dorvotra.powerapp.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorvotra.powerapp.PowerApplication;

/**
 * 初始化页面用的 WebView，并经 ServiceManager 绑定服务。
 * 页面可用 pexSid.getSid() 取得自己的界面id，每个服务调用都以它为第一个参数。
 */
public class PowerWebViewUtil {
	private WebView mWebView;

	public int initWebView(Activity activity, WebView webView) {
		return initWebView(activity, webView, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public int initWebView(Activity activity, WebView webView, String progressColor) {
		mWebView = webView;
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		// 链接在本 WebView 内打开
		webView.setWebViewClient(new WebViewClient());

		if (progressColor != null) {
			final ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// Progress tinting needs API 21; earlier systems keep the default bar colour.
				progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(progressColor)));
			}
			// Full width and 8 px tall, added as a child of the WebView itself.
			webView.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					progressBar.setProgress(newProgress);
					// The bar is hidden at 100: a page at 60 shows it, at 100 hides it, and the
					// next load shows it again once progress is reported below 100.
					progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				}
			});
		}

		int sid = PowerApplication.getInstance().getServiceManagerInstance().bindWebView(activity, webView);
		// Added before the page loads, because an injected interface is visible only to pages
		// loaded after addJavascriptInterface.
		webView.addJavascriptInterface(new SidBridge(sid), "pexSid");
		return sid;
	}

	/**
	 * true 时给上次初始化的 WebView 开启硬件层
	 */
	public void setHardwarePaint(boolean hardware) {
		mWebView.setLayerType(hardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
	}

	public static class SidBridge {
		private final int mSid;

		public SidBridge(int sid) {
			mSid = sid;
		}

		@JavascriptInterface
		public int getSid() {
			return mSid;
		}
	}
}
