/*
 * Sets AppDefine's base path for pages. In run mode 0 it returns without changing anything;
 * otherwise, if files/html is missing, it copies the assets html tree there (showing a wait dialog
 * when called from SplashActivity) and points the base path at that folder.
 */
package com.dorvotra.powerapp.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.activity.SplashActivity;
import com.dorvotra.powerapp.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 页面运行目录：运行模式 0 时页面直接从 APK 的 assets/html 加载；
 * 其他模式从应用目录下的 html 加载，首次运行时先把 assets/html 复制过去。
 */
public class PowerAssetManager {
	public static void checkAppRunDir(Context context) {
		if (AppDefine.getmRunMode() == 0) {
			return;
		}
		File runDir = new File(context.getFilesDir(), "html");
		if (!runDir.exists()) {
			SplashActivity splash = context instanceof SplashActivity ? (SplashActivity) context : null;
			if (splash != null) {
				splash.createWaitDlg("首次运行初始化中...");
			}
			try {
				copyAssets(context.getAssets(), "html", runDir);
			} catch (IOException e) {
				Log.e("PowerAssetManager", "复制页面失败", e);
			}
			if (splash != null) {
				splash.closeWaitDlg();
			}
		}
		AppDefine.setBasePath("file://" + runDir.getAbsolutePath() + "/");
	}

	private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
		String[] children = assets.list(path);
		// AssetManager.list gives an empty array for a file, so an empty listing is copied as a
		// file; a non-empty one is a folder that is created and recursed into.
		if (children.length == 0) {
			try (InputStream in = assets.open(path)) {
				FileUtils.copy(in, target);
			}
			return;
		}
		target.mkdirs();
		for (String child : children) {
			copyAssets(assets, path + "/" + child, new File(target, child));
		}
	}
}
