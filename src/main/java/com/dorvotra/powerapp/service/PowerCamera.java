/*
 * Each hook has an empty body and reads nothing from its data argument, so a null Intent is
 * accepted.
 */
package com.dorvotra.powerapp.service;

import android.content.Intent;

import com.dorvotra.powerapp.core.BaseService;

/**
 * 相机（pexCamera）：WindowActivity 把相机、裁剪、相册、二维码界面的结果交给它。
 * 项目中没有打开这些界面的代码，所以结果（data 可为null）到此为止。
 */
public class PowerCamera extends BaseService {
	public void onActivityResult() {
	}

	public void onActivityCutResult() {
	}

	public void onActivityOpenAlbum(Intent data) {
	}

	public void onActivityQrScan(Intent data) {
	}
}
