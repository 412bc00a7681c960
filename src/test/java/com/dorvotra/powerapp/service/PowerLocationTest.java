/*
 * Tests that location fixes reach the page through PowerGPS.onChange only while location is open
 * for that page.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dorvotra.powerapp.Shell;
import com.dorvotra.powerapp.activity.WindowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerLocationTest {
	/**
	 * A GPS-provider Location at the given latitude and longitude, stamped with the current time.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void fixesReachThePageUntilLocationIsClosed() {
		Application app = RuntimeEnvironment.getApplication();
		// Location and storage permissions are granted before the window opens, so permission
		// checks pass.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WindowActivity root = Shell.open("root", "index.html");
		PowerLocation location = Shell.service("pexLocation");
		int sid = Shell.sid(root.getWebView("root"));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

		location.openLocation(sid);
		shadowOf(manager).simulateLocation(fix(30.5, 114.25));
		Shell.idle(0);
		// A fix of 30.5, 114.25 arrives as onChange(30.5,114.25,...); the last three arguments are
		// the literal 'null' for this bare fix.
		assertTrue(Shell.lastUrl(root, "root").endsWith("PowerGPS.onChange(30.5,114.25,'null','null','null');"));

		location.closeLocation(sid);
		shadowOf(manager).simulateLocation(fix(31.0, 115.0));
		Shell.idle(0);
		// After closeLocation, a new fix at 31.0, 115.0 must not reach the page, so the last call
		// still carries the old coordinates.
		assertTrue(Shell.lastUrl(root, "root").endsWith("PowerGPS.onChange(30.5,114.25,'null','null','null');"));
	}
}
