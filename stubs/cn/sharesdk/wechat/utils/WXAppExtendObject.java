// Stand-in for a WeChat app-extend media object: carries its extra info text.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
