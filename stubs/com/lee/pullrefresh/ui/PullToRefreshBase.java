// Small working replacement for the pull-to-refresh layout: it holds the refreshable view and calls its
// listener when an enabled pull is made at the top (pull down) or the bottom (pull up) of that view.
// The listener is called once per pull until the matching on...RefreshComplete.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE_DP = 60;

    private final T mRefreshableView;
    /**
     * This starts false here, so pulling down does nothing until setPullRefreshEnabled(true) is
     * called. The library has it on by default.
     */
    private boolean mPullRefreshEnabled;
    private boolean mPullLoadEnabled;
    private boolean mPullingDown;
    private boolean mPullingUp;
    private OnRefreshListener<T> mListener;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        super(context);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void onPullDownRefreshComplete() {
        mPullingDown = false;
    }

    public void onPullUpRefreshComplete() {
        mPullingUp = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
            // Neither the content nor a loading header or footer moves with the finger here,
            // unlike the library. Only the distance from down to up counts.
            float pulled = (event.getY() - mDownY) / getResources().getDisplayMetrics().density;
            if (pulled > PULL_DISTANCE_DP && mPullRefreshEnabled && !mPullingDown
                    && !mRefreshableView.canScrollVertically(-1)) {
                mPullingDown = true;
                mListener.onPullDownToRefresh(this);
            } else if (pulled < -PULL_DISTANCE_DP && mPullLoadEnabled && !mPullingUp
                    && !mRefreshableView.canScrollVertically(1)) {
                mPullingUp = true;
                mListener.onPullUpToRefresh(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
