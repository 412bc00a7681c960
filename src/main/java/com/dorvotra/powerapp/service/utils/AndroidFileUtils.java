/*
 * Builds an ACTION_VIEW Intent for a file path, typed from its extension.
 */
package com.dorvotra.powerapp.service.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class AndroidFileUtils {
	/**
	 * 用系统中能打开该类型文件的应用查看文件；可从应用上下文启动
	 */
	public static Intent openFile(String path) {
		String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		return intent;
	}
}
