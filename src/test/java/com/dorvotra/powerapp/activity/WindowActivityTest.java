/*
 * Robolectric tests of WindowActivity, each checking what the page in a window was sent as its
 * last loaded url. The tests cover the device id placed into an http address, the two-press exit
 * from the root window, pause and resume notices, a chosen file handed to the page as a local
 * path, and camera and video results that come back with no data. Windows come from Shell.open,
 * and the page inside each one is looked up under the id "root", whatever the window's own id is.
 */
package com.dorvotra.powerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import com.dorvotra.powerapp.Shell;
import com.dorvotra.powerapp.service.PowerFileMgr;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WindowActivityTest {
	@Test
	public void httpPageGetsTheDeviceId() {
		// Robolectric's secure settings supply ANDROID_ID, so the DEVICEID placeholder in the url
		// is expected to become "a1b2c3".
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		WindowActivity window = Shell.open("news", "http://localhost/news.html?deviceId=DEVICEID");
		// The window id is "news", but its page view is still looked up as "root".
		assertEquals("http://localhost/news.html?deviceId=a1b2c3", Shell.lastUrl(window, "root"));
	}

	@Test
	public void secondBackPressOnRootExitsTheApp() {
		WindowActivity root = Shell.open("root", "index.html");
		WindowActivity other = Shell.open("other", "other.html");
		// The first back press only shows the prompt toast checked below, so the root must not be
		// finishing yet.
		root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回退出系统", ShadowToast.getTextOfLatestToast());
		assertFalse(root.isFinishing());
		root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press closes the whole app, so the other window finishes along with the root.
		assertTrue(root.isFinishing() && other.isFinishing());
	}

	@Test
	public void pageHearsPauseAndResume() {
		// The window id and start url travel as the winid and winurl extras, and setup() takes the
		// activity through create, start and resume.
		ActivityController<WindowActivity> controller = Robolectric.buildActivity(WindowActivity.class,
				new Intent().putExtra("winid", "root").putExtra("winurl", "index.html")).setup();
		controller.pause();
		// Pausing the activity is reported to the page as a javascript: url calling onPause;
		// resuming calls onResume in the same way.
		assertEquals("javascript:window._PowerWindow.onPause()", Shell.lastUrl(controller.get(), "root"));
		controller.resume();
		assertEquals("javascript:window._PowerWindow.onResume()", Shell.lastUrl(controller.get(), "root"));
	}

	@Test
	public void chosenFileReachesThePageAsAReadablePath() throws Exception {
		WindowActivity root = Shell.open("root", "index.html");
		PowerFileMgr fileMgr = Shell.service("pexFileMgr");
		// The chooser is started for the root page, named by its sid, so the result is expected to
		// come back to that page.
		fileMgr.chooseFile(Shell.sid(root.getWebView("root")));
		ShadowActivity.IntentForResult request = shadowOf(root).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());

		Uri picked = Uri.parse("content://com.example.documents/document/report.txt");
		// Robolectric's content resolver will serve these UTF-8 bytes for the picked uri, standing
		// in for the document provider.
		shadowOf(root.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("报告".getBytes("UTF-8")));
		shadowOf(root).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		String call = Shell.lastUrl(root, "root");
		assertTrue(call.startsWith("javascript:onBackFile(\""));
		// Stripping the javascript:onBackFile(" prefix and the "); suffix leaves the path; reading
		// it back proves the content was copied to a readable local file.
		String path = call.substring("javascript:onBackFile(\"".length(), call.length() - "\");".length());
		assertEquals("报告", new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
	}

	@Test
	public void cameraAndVideoResultsWithoutDataAreTaken() {
		WindowActivity root = Shell.open("root", "index.html");
		// Each request code from RESULT_PHOTO_GRAPH to RESULT_QR_SCAN, both included, gets
		// RESULT_OK with a null data intent; the test passes when none of them throws and the root
		// keeps running.
		for (int requestCode = WindowActivity.RESULT_PHOTO_GRAPH; requestCode <= WindowActivity.RESULT_QR_SCAN; requestCode++) {
			shadowOf(root).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
		}
		assertFalse(root.isFinishing());
	}
}
