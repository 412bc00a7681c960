// Small working replacement for the pull-to-refresh web view: the layout of PullToRefreshBase around a WebView.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {
    public PullToRefreshWebView(Context context) {
        super(context);
    }

    @Override
    protected WebView createRefreshableView(Context context) {
        return new WebView(context);
    }
}
