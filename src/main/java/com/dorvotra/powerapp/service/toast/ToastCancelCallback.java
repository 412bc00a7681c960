/*
 * Callback that MyProgressDialog invokes with its sid when the user cancels the dialog.
 */
package com.dorvotra.powerapp.service.toast;

/**
 * 等待球被取消时回调
 */
public interface ToastCancelCallback {
	void onToastCancel(int sid);
}
