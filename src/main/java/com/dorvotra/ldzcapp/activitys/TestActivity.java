/*
 * Test screen with one button. Tapping it requests storage permissions and, once they are granted,
 * opens the one-key share panel filled with a fixed title, text, image and links. MobSDK is
 * initialized in onCreate after the view is set up. Nothing happens when permissions are denied.
 */
package com.dorvotra.ldzcapp.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.mob.MobSDK;
import com.dorvotra.yzjyapp.R;

import java.util.List;

/**
 * @Des: 描述：测试Activity
 * @class: com.dorvotra.ldzcapp.activitys.TestActivity
 */
public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a wxLogin button; otherwise findViewById returns null and
        // initView fails when setting the listener.
        setContentView(R.layout.activity_test);
        initView();
        // Initialization after initView is early enough, because the SDK is used only on a click,
        // and clicks cannot arrive before onCreate returns.
        MobSDK.init(this);
    }

    private void initView() {
        Button wxLogin = findViewById(R.id.wxLogin);
        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for the read permission plus the storage group. hasPermission opens the
                // panel without checking isAll, so a partial grant also shares.
                XXPermissions.with(TestActivity.this)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.Group.STORAGE)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                OnekeyShare oks = new OnekeyShare();
                                //关闭sso授权
                                oks.disableSSOWhenAuthorize();
                                // title标题
                                oks.setTitle("手机上的社保大厅 指尖上的咨询专家");
                                // titleUrl跳转链接
                                oks.setTitleUrl("http://www.share-demo.example/apptest1//pages/person/user/showDonwload.jsp?isShare=abc&shareId=11940355");
                                // text是分享文本
                                oks.setText("查社保、办社保、询政策、找工作，卡认证应有尽有");
                                // The image link differs from the page link. The same page link
                                // serves as title link, share URL and site URL.
                                oks.setImageUrl("https://www.share-demo.example/apptest/resource/icons/icon108.png");
                                oks.setUrl("http://www.share-demo.example/apptest1//pages/person/user/showDonwload.jsp?isShare=abc&shareId=11940355");
                                // site是分享此内容的网站名称
                                oks.setSite("示例app");
                                // siteUrl是分享此内容的网站地址
                                oks.setSiteUrl("http://www.share-demo.example/apptest1//pages/person/user/showDonwload.jsp?isShare=abc&shareId=11940355");

                                // 启动分享GUI
                                oks.show(TestActivity.this);
                            }

                            // A denial does nothing visible; the user can tap again to repeat the
                            // request.
                            @Override
                            public void noPermission(List<String> denied, boolean isNoAsk) {
                            }
                        });

            }
        });
    }
}
