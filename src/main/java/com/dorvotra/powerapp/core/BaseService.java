package com.dorvotra.powerapp.core;

import android.app.Activity;

import com.dorvotra.powerapp.PowerApplication;

/**
 * service基类：ServiceManager 按 service.xml 创建的每个服务都继承它
 */
public class BaseService {
	/**
	 * @param sid 界面id
	 * @return 与该界面id绑定的界面，没有时为null
	 */
	public Activity getActivity(int sid) {
		return PowerApplication.getInstance().getServiceManagerInstance().getActivity(sid);
	}
}
