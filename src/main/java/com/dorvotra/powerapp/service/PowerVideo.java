/*
 * The recording result hook has an empty body and does not read data.
 */
package com.dorvotra.powerapp.service;

import android.content.Intent;

import com.dorvotra.powerapp.core.BaseService;

/**
 * 视频（pexVideo）：WindowActivity 把录像界面的结果交给它。
 * 项目中没有打开录像界面的代码，所以结果到此为止。
 */
public class PowerVideo extends BaseService {
	public void onActivityResult(Intent data) {
	}
}
