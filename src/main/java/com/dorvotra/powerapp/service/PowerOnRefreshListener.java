/*
 * Abstract listener that carries a sid set through setmSid; it reads 0 until set.
 */
package com.dorvotra.powerapp.service;

import android.webkit.WebView;

import com.lee.pullrefresh.ui.PullToRefreshBase;

/**
 * 下拉刷新监听器，记住注册它的界面id
 */
public abstract class PowerOnRefreshListener implements PullToRefreshBase.OnRefreshListener<WebView> {
	private int mSid;

	public int getmSid() {
		return mSid;
	}

	public void setmSid(int mSid) {
		this.mSid = mSid;
	}
}
