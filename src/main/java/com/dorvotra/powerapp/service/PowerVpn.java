package com.dorvotra.powerapp.service;

import android.app.Activity;
import android.util.Log;

import com.dorvotra.powerapp.core.BaseService;

/**
 * Stand-in for the VPN service (pexVpn): no VPN client or gateway is named anywhere in the project,
 * so login and logout only keep the logged-in state.
 */
public class PowerVpn extends BaseService {
	private boolean mLoggedIn = false;

	public void loginByActivity(Activity activity) {
		mLoggedIn = true;
		Log.d("PowerVpn", "vpn logged in: " + mLoggedIn);
	}

	public void doVpnLogout() {
		mLoggedIn = false;
		Log.d("PowerVpn", "vpn logged in: " + mLoggedIn);
	}
}
