/*
 * Looks up resource ids by name in the package set by init, which must be called first.
 */
package com.dorvotra.powerapp.sysservice;

import com.dorvotra.powerapp.PowerApplication;

/**
 * 资源查找：按 "R.type.name" 取资源id。R 与应用包名不在同一个包，所以经应用的资源按名字查找。
 */
public class RService {
	private String mPackageName;

	public void init(String packageName) {
		mPackageName = packageName;
	}

	/**
	 * @param rName 如 "R.string.index"
	 * @return 资源id，应用没有该资源时为null
	 */
	public Integer getRID(String rName) {
		// R.string.index splits into R, string and index, giving resource type string and name
		// index.
		String[] parts = rName.split("\\.");
		int id = PowerApplication.getInstance().getResources().getIdentifier(parts[2], parts[1], mPackageName);
		return id == 0 ? null : id;
	}
}
