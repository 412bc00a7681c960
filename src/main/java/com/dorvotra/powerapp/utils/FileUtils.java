/*
 * Turns a Uri into a file path. A file Uri gives its path directly; any other Uri has its content
 * copied, through the static copy, into the cache directory under the last segment of the Uri's
 * path.
 */
package com.dorvotra.powerapp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把选择文件返回的 Uri 转成可读的文件路径
 */
public class FileUtils {
	private Context mContext;

	public FileUtils(Context context) {
		mContext = context;
	}

	/**
	 * file:// 直接取路径；content:// 的内容复制到缓存目录后返回副本路径；失败时为null
	 */
	public String getFilePathByUri(Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		File copy = new File(mContext.getCacheDir(), new File(uri.getPath()).getName());
		try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
			copy(in, copy);
			return copy.getAbsolutePath();
		} catch (Exception e) {
			// Any failure, including a null stream from openInputStream, ends in a null return.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把流的内容写入文件
	 */
	public static void copy(InputStream in, File target) throws IOException {
		try (OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			// Stops at end of stream, where read returns -1; copy closes the output file but
			// leaves the input for the caller to close.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
	}
}
