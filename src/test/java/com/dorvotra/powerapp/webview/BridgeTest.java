/*
 * Tests of the JavaScript bridge. Each listed service is expected under its id as the very object
 * Shell.service returns, and a bridge call is expected to act on the page whose sid it carries.
 */
package com.dorvotra.powerapp.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import com.dorvotra.powerapp.Shell;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	@Test
	public void everyListedServiceIsBoundToThePageUnderItsId() {
		WindowActivity root = Shell.open("root", "index.html");
		ShadowWebView page = Shell.page(root.getWebView("root"));
		for (String id : new String[] {"pexStorage", "pexWidgetOne", "pexWindow", "pexFileMgr", "pexLocation",
				"pexCamera", "pexVideo", "pexVpn", "pexShare", "pexWeChat"}) {
			// assertSame demands the very instance from Shell.service, not merely an equal one.
			assertSame(id, Shell.service(id), page.getJavascriptInterface(id));
		}
	}

	@Test
	public void bridgeCallReachesItsServiceWithThePagesSid() {
		WindowActivity root = Shell.open("root", "index.html");
		WindowActivity second = Shell.open("second", "second.html");
		int secondSid = Shell.sid(second.getWebView("root"));
		// Each window's page gets its own sid, which is what lets one shared service tell the
		// pages apart.
		assertNotEquals(Shell.sid(root.getWebView("root")), secondSid);

		// the second page asks for its back key
		PowerWindow bridge = (PowerWindow) Shell.page(second.getWebView("root")).getJavascriptInterface("pexWindow");
		// Only the second page asks for its back key, and it passes its own sid.
		bridge.setReportKey(secondSid, 0, 1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		second.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("javascript:window._PowerWindow.onKeyPressed(0)", Shell.lastUrl(second, "root"));
		root.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("file:///android_asset/html/index.html", Shell.lastUrl(root, "root"));
	}
}
