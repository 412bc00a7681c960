/*
 * Starts and stops location updates for a page and pushes each fix into that page's JavaScript.
 * openLocation asks for location and storage permissions. On a grant it stops any running client,
 * stores the page id in mSid and starts a new client with high accuracy, gcj02 coordinates, a
 * 3-second interval and addresses. The one shared listener reads mSid on every fix, so only the
 * most recently opened page receives updates. closeLocation stops the client, and mBopened records
 * whether one is running.
 */
package com.dorvotra.powerapp.service;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

import java.util.List;

public class PowerLocation extends BaseService {

    /**
     * Replaced by a new client on every granted openLocation.
     */
    public LocationClient mLocationClient;
    /**
     * One instance is registered with every client this object creates.
     */
    private MylocationListener listener;
    /**
     * True from start until stop; closeLocation and openLocation use it to stop the running client
     * at most once.
     */
    private boolean mBopened;
    /**
     * -1 until the first grant; while it is -1 the listener drops every fix.
     */
    private int mSid;

    public PowerLocation() {
        mBopened = false;
        mSid = -1;
        listener = new MylocationListener();


    }


    @JavascriptInterface
    public void openLocation(int sId) {

        final Activity activity = getActivity(sId);


        // hasPermission does not check its all flag, so a partial grant also starts the client.
        XXPermissions.with(getActivity(sId))
                .permission(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION, Permission.WRITE_EXTERNAL_STORAGE)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        Log.e("onReceiveLocation", "city is :" + "openLocation");

                        if(mBopened) {
                            // Stopping first keeps the old client from feeding the shared listener
                            // alongside the new one.
                            closeLocation(sId);
                        }


                        // Set before start so the first fix already goes to this page.
                        mSid = sId;


                        LocationClientOption option = new LocationClientOption();


                        //设置定位模式：高精度
                        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

                        //设置返回经纬度坐标类型：gcj02 国测局坐标
                        option.setCoorType("gcj02");

                        //设置发起定位请求的间隔，单位ms
                        option.setScanSpan(3000);

                        //需要返回地址信息
                        option.setIsNeedAddress(true);

                        mLocationClient = new LocationClient(activity);

                        mLocationClient.setLocOption(option);
                        mLocationClient.registerLocationListener(listener);
                        mLocationClient.start();
                        mBopened = true;

                    }

                    // On denial nothing starts and the page gets no callback.
                    @Override
                    public void noPermission(List<String> denied, boolean quick) {


                    }
                });

    }

    @JavascriptInterface
    public void closeLocation(int sId) {

        // sId is ignored; whichever client is running is stopped, and a second call is a no-op.
        if(mBopened) {
            mLocationClient.stop();
            mBopened = false;
        }
    }

    // 转义字符串，以便安全地放入脚本的单引号字符串中
    private static String escapeJs(String s) {
        if (s == null) return null;
        // Backslashes are doubled first so the escapes added next are not doubled again: O'Brien
        // becomes O\'Brien. A null input stays null and is later concatenated as the text null.
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    class MylocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
                 Log.e("onReceiveLocation", "city is :" + location.getCity() + "/" + location.getLongitude());
                 Log.e("onReceiveLocation", "code is :" + location.getLocType());

                // Each of these guards drops the fix silently when the page, its activity or its
                // WebView is gone.
                if(mSid == -1 ) return;
                WindowActivity activity = (WindowActivity)getActivity(mSid);
                if(activity == null) return;
                WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(mSid);
                if(webView == null) return;
                // Latitude and longitude go in as bare numbers and the three strings in single
                // quotes, giving for example PowerGPS.onChange(30.5,114.3,'addr','city','code');
                activity.execScript(webView, "javascript:PowerGPS.onChange(" +
                        location.getLatitude() +"," +
                        location.getLongitude() +",'"+
                        escapeJs(location.getAddrStr()) +"','"+
                        escapeJs(location.getCity()) +"','"+
                        escapeJs(location.getCityCode()) +"');");
        }
    }

}
