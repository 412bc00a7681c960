/*
 * Handles push SDK broadcasts by their action string. Registration ids, custom messages, received
 * notifications, rich-push callbacks and connection changes are only logged. An opened
 * notification relaunches SplashActivity carrying the notification's userParam. Every extra in the
 * intent is logged first through printBundle.
 */
package com.dorvotra.powerapp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvotra.powerapp.activity.SplashActivity;

import java.util.Map;

/**
 * 极光推送消息处理
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			processCustomMessage(context, bundle);

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			// A null payload becomes "", which Gson parses to no map, so the catch below leaves
			// msg empty.
			String result =  bundle.getString("cn.jpush.android.EXTRA");
			if(result==null)  result = "";
			String msg="";
			try {
				// The payload must be a JSON object whose userParam is a string:
				// {"userParam":"order/12"} yields "order/12". A non-string value fails the cast
				// and is swallowed, leaving msg "".
				Map map =    new Gson().fromJson(result,  Map.class);
				if(map.containsKey("userParam")){
					msg = (String)map.get("userParam");
				}
			} catch (Exception e) {
			}
			Intent i = new Intent(context, SplashActivity.class);//启动
			i.putExtra("POWER_NOTIFY_MESSAGE_PARAM",msg);//将当前界面应该获取的打开参数传递给新的界面
			// NEW_TASK lets a receiver's context start an activity. CLEAR_TOP brings an existing
			// SplashActivity forward, dropping activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);		
			context.startActivity(i);

		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id and connection flag are read with their typed getters so their
			// real values print; every other key is read as a String.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}
}
