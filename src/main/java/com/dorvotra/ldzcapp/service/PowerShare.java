/*
 * JavaScript bridge that lets a web page open the share panel. Share looks up the hosting
 * WindowActivity by id and requests storage permissions. On grant, it fills OnekeyShare with the
 * page's values and shows the panel over that activity. The site name is the app_name string,
 * resolved by name through PowerApplication.
 */
package com.dorvotra.ldzcapp.service;

import android.webkit.JavascriptInterface;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

import java.util.List;

public class PowerShare extends BaseService {
    @JavascriptInterface
    public void Share(final int activityId, final String homeSiteUrl, final String shareTitle, final String shareText, final String shareUrl, final String imgUrl) {
        // activityId selects the window hosting the calling page; the same activity is used for
        // the permission request and for showing the panel.
        final WindowActivity activity = (WindowActivity) getActivity(activityId);
        XXPermissions.with(getActivity(activityId))
                .permission(Permission.READ_EXTERNAL_STORAGE)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Runs only on grant. homeSiteUrl is used twice, as title link and site
                        // URL, while shareUrl is the shared target.
                        OnekeyShare oks = new OnekeyShare();
                        //关闭sso授权
                        oks.disableSSOWhenAuthorize();
                        // title标题
                        oks.setTitle(shareTitle);
                        // titleUrl跳转链接
                        oks.setTitleUrl(homeSiteUrl);
                        // text是分享文本
                        oks.setText(shareText);
                        oks.setImageUrl(imgUrl);
                        oks.setUrl(shareUrl);
                        // site是分享此内容的网站名称
                        oks.setSite(activity.getString(PowerApplication.getInstance().getRserviceInstance().getRID("R.string.app_name")));
                        // siteUrl是分享此内容的网站地址
                        oks.setSiteUrl(homeSiteUrl);
                        // 启动分享GUI
                        oks.show(activity);
                    }

                    // Share returns void and nothing is reported here, so the page gets no signal
                    // on denial.
                    @Override
                    public void noPermission(List<String> denied, boolean isNoAsk) {

                    }
                });
    }
}
