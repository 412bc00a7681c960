package com.dorvotra.powerapp;

import cn.jpush.android.service.JCommonService;

/**
 * JPush Service extension.
 */
public class MyJCommonService extends JCommonService {
}
