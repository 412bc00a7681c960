/*
 * ProgressDialog whose indeterminate drawable is the given animation resource; when a callback is
 * passed, cancelling the dialog reports the sid given at construction to it.
 */
package com.dorvotra.powerapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.toast.ToastCancelCallback;

/**
 * 等待球：以帧动画作为进度图的 ProgressDialog
 */
public class MyProgressDialog extends ProgressDialog {
	public WindowActivity mActivity;

	public MyProgressDialog(Activity activity, String message, int animResId, final int sid, final ToastCancelCallback cb) {
		super(activity);
		setMessage(message);
		setIndeterminateDrawable(activity.getDrawable(animResId));
		// With no callback, cancelling only closes the dialog.
		if (cb != null) {
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cb.onToastCancel(sid);
				}
			});
		}
	}
}
