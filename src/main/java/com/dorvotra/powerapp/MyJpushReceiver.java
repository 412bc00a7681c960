package com.dorvotra.powerapp;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 自定义jpush消息监听类
 */
public class MyJpushReceiver extends JPushMessageReceiver {
}
