/*
 * JavaScript bridge for WeChat login through ShareSDK. login finds the hosting window, remembers
 * it and drops any valid authorization before calling authorize. The listener then reports the
 * outcome by running wxCallBack in that window with a JSON object. result is 0 on success with
 * user name, icon and id from the platform's stored data, 1 on error and 2 on cancel, the last two
 * with empty strings.
 */
package com.dorvotra.ldzcapp.service;

import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.MobSDK;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerWeChat extends BaseService {
    /**
     * A single listener serves every login call. Each outcome sends the same four fields, so the
     * page can read them without checking which case occurred.
     */
    private PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", 0);
                jsonObject.put("userName", platform.getDb().getUserName());
                jsonObject.put("userIcon", platform.getDb().getUserIcon());
                jsonObject.put("userId", platform.getDb().getUserId());
                String jsonstr = jsonObject.toString();
                Log.d("onComplete", "onComplete" + jsonstr);
                // The JSON text is inlined as an object literal argument. It goes to mActivity,
                // which the latest login call set.
                mActivity.execScript("wxCallBack(" + jsonstr + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.d("onError", "onError");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", 1);
                jsonObject.put("userName", "");
                jsonObject.put("userIcon", "");
                jsonObject.put("userId", "");
                String jsonstr = jsonObject.toString();
                Log.d("onComplete", "onComplete" + jsonstr);
                mActivity.execScript("wxCallBack(" + jsonstr + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.d("onCancel", "onCancel");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", 2);
                jsonObject.put("userName", "");
                jsonObject.put("userIcon", "");
                jsonObject.put("userId", "");
                String jsonstr = jsonObject.toString();
                Log.d("onComplete", "onComplete" + jsonstr);
                mActivity.execScript("wxCallBack(" + jsonstr + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set by login before the listener is attached, so it is non-null whenever a callback fires.
     */
    private WindowActivity mActivity;

    @JavascriptInterface
    public void login(int activityId) {
        WindowActivity activity = (WindowActivity) getActivity(activityId);
        // An unknown id ends the call silently, and no wxCallBack is run.
        if (activity == null) return;
        mActivity = activity;
        MobSDK.init(activity);
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        // Removing a still-valid account makes every login go through a fresh authorization, so
        // the reported user data comes from this login.
        if (weChat.isAuthValid()) {
            weChat.removeAccount(true);
        }
        weChat.authorize();
        weChat.setPlatformActionListener(listener);
    }
}
