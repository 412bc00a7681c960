/*
 * Gives a web page JavaScript access to files, through methods that each take a page id sId.
 * Reads, writes and deletes first pass the path through pageFile. pageFile canonicalizes the path
 * and throws unless it lies under the app's files or cache directory. The bridge methods catch
 * every exception and report failure as "", false or nothing. Writes build missing parent
 * directories with createPath before opening the file. shellOpen and chooseFile only hand intents
 * to other activities; the chosen file comes back to WindowActivity under RESULT_CHOOSE_FILE.
 */
package com.dorvotra.powerapp.service;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;
import com.dorvotra.powerapp.service.utils.AndroidFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PowerFileMgr extends BaseService {
    /**
     * Calls mkdir on every prefix that ends in a separator, top down, so "/a/b/c.txt" yields "/",
     * "/a/" and "/a/b/". The text after the last separator is never created, so passing a file
     * path builds only its directories. mkdir results are ignored.
     */
    public static void createPath(String strPath) {
        int i = strPath.indexOf(File.separator);
        while (i >= 0) {
            String s = strPath.substring(0, i + 1);
            File f = new File(s);
            if (!f.isDirectory()) {
                f.mkdir();
            }
            i = strPath.indexOf(File.separator, i + 1);
        }
    }

    /**
     * 页面只能读写应用的文件目录和缓存目录（选择的文件复制在此）之内的文件，其它路径抛出异常
     */
    private static File pageFile(String strPath) throws IOException {
        // Canonicalizing resolves ".." and symlinks before the check, so "files/../shared_prefs/x"
        // lands outside both directories and is rejected.
        File file = new File(strPath).getCanonicalFile();
        Context context = PowerApplication.getInstance();
        for (File dir : new File[] {context.getFilesDir(), context.getCacheDir()}) {
            // The appended separator demands a real child, so the directory itself and a sibling
            // such as "files2" do not match.
            if (file.getPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return file;
            }
        }
        throw new IOException("路径不在应用的文件目录内：" + strPath);
    }

    @JavascriptInterface
    public boolean isFileExistByPath(int sId, String strPath) {
        // Tests the path exactly as given; it does not go through pageFile.
        File f = new File(strPath);
        return f.exists();
    }

    @JavascriptInterface
    public void shellOpen(int sId, String strPath) {
        Intent openfile = AndroidFileUtils.openFile(strPath);
        WindowActivity activity = (WindowActivity) getActivity(sId);
        activity.getApplicationContext().startActivity(openfile);
    }

    @JavascriptInterface
    public String readBase64File(int sId, String strPath) {
        try {

            // A rejected path and a read error both come back as "".
            return encodeBase64File(pageFile(strPath).getPath());

        } catch (Exception ignored) {
        }
        return "";
    }

    @JavascriptInterface
    public String readFile(int sId, String strPath) {
        try {

        
            File file = pageFile(strPath);
            FileInputStream stream = new FileInputStream(file);

            // The buffer is sized from the file length, filled by one read call and then decoded
            // as UTF-8.
            byte [] bin = new byte[(int) file.length()];
            stream.read(bin);
            stream.close();
            return new String(bin, "UTF-8");
        } catch (Exception ignored) {
        }
        return "";
    }

    
    @JavascriptInterface
    public void removeFile(int sId, String strFileName) {
        try {
            File file = pageFile(strFileName);
            // The delete result is ignored, so a missing or rejected file is a silent no-op.
            file.delete();
        } catch (Exception ignored) {
        }
    }

    /**
     * Has no directory check of its own; callers such as readBase64File validate first.
     * Base64.DEFAULT wraps lines at 76 characters and ends with a newline.
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    @JavascriptInterface
    public boolean writeBase64File(int sId, String strFileName, String base64) {
        try {
            File file = pageFile(strFileName);
            createPath(file.getPath());
            // Bad Base64 throws here, before the file is opened, so an existing file keeps its
            // content and the method returns false.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(bytes);
            stream.flush();
            stream.close();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    @JavascriptInterface
    public boolean writeFile(int sId, String strFileName, String strData) {
        try {
            File file = pageFile(strFileName);
            createPath(file.getPath());

            byte[] bytes = strData.getBytes("utf-8");

            // Any existing file is removed and recreated empty before the new bytes are written.
            file.delete();
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(bytes);
            stream.flush();
            stream.close();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    @JavascriptInterface
    public boolean appendFile(int sId, String strFileName, String strData) {
        try {
            File file = pageFile(strFileName);
            createPath(file.getPath());

            byte[] bytes = strData.getBytes("utf-8");

            // Mode "rw" creates a missing file, and seeking to the length puts the data at the
            // end: a 10-byte file gets the new bytes from offset 10.
            RandomAccessFile stream = new RandomAccessFile(file, "rw");
            stream.seek(stream.length());
            stream.write(bytes);
            stream.close();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }


    @JavascriptInterface
    public void chooseFile(int sId) {

        Log.e("chooseFile", "" + sId);
        WindowActivity act = (WindowActivity) getActivity(sId);

        // With no activity for sId the call does nothing.
        if (act != null) {

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);

                act.startActivityForResult(i, WindowActivity.RESULT_CHOOSE_FILE);
        }
    }

}
