package com.dorvotra.powerapp.service;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;
import com.dorvotra.powerapp.service.utils.AndroidFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class PowerFileMgr extends BaseService {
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


    @JavascriptInterface
    public boolean isFileExistByPath(int sId, String strPath) {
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

            return encodeBase64File(strPath);

        } catch (Exception ignored) {
        }
        return "";
    }

    @JavascriptInterface
    public String readFile(int sId, String strPath) {
        try {

        
            File file = new File(strPath);
            FileInputStream stream = new FileInputStream(file);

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
            File file = new File(strFileName);
            file.delete();
        } catch (Exception ignored) {
        }
    }

    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    @JavascriptInterface
    public void writeBase64File(int sId, String strFileName, String base64) {
        createPath(strFileName);
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            File file = new File(strFileName);
            FileOutputStream stream = new FileOutputStream(strFileName);
            stream.write(bytes);
            stream.flush();
            stream.close();
        } catch (Exception ignored) {
        }
    }

    @JavascriptInterface
    public void writeFile(int sId, String strFileName, String strData) {
        createPath(strFileName);
        try {

            byte[] bytes = strData.getBytes("utf-8");

            File file = new File(strFileName);
            file.delete();
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(strFileName);
            stream.write(bytes);
            stream.flush();
            stream.close();
        } catch (Exception ignored) {
        }
    }

    @JavascriptInterface
    public void appendFile(int sId, String strFileName, String strData) {
        createPath(strFileName);
        try {


            byte[] bytes = strData.getBytes("utf-8");

            RandomAccessFile stream = new RandomAccessFile(strFileName, "rw");
            stream.seek(stream.length());
            stream.write(bytes);
            stream.close();
        } catch (Exception ignored) {
        }
    }


    @JavascriptInterface
    public void chooseFile(int sId) {

        Log.e("chooseFile", "" + sId);
        WindowActivity act = (WindowActivity) getActivity(sId);

        if (act != null) {

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);

                act.startActivityForResult(i, 99);
        }
    }

}
