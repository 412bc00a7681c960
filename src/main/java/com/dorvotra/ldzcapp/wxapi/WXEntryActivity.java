/*
 * Receives requests that the WeChat client hands to this app through the ShareSDK WeChat handler
 * activity. A get-message request brings up this app's own launcher screen. A show-message request
 * that carries an app-extend object shows that object's extra info as a short toast. Null messages
 * and other media types are ignored.
 */
package com.dorvotra.ldzcapp.wxapi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * WXEntryActivity
 *
 */
public class WXEntryActivity extends WechatHandlerActivity {

    @Override

    public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        // 微信客户端发来请求时拉起本应用
        if (wxMediaMessage != null) {
            //获取包管理器
            PackageManager pm = getPackageManager();
            //通过包名获取本应用的启动intent
            Intent intent = pm.getLaunchIntentForPackage(this.getPackageName());
            startActivity(intent);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        // 显示微信客户端传来的附加信息
        if (wxMediaMessage != null && wxMediaMessage.mediaObject != null
                && wxMediaMessage.mediaObject instanceof WXAppExtendObject) {
            WXAppExtendObject wxAppExtendObject = (WXAppExtendObject) wxMediaMessage.mediaObject;
            Toast.makeText(this, wxAppExtendObject.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

}
