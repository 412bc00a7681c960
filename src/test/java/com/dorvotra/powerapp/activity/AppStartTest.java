/*
 * Robolectric tests of app start. A first start shows SplashActivity's privacy popup and, once
 * accepted, opens the root WindowActivity on index.html from the assets. A later start, with
 * is_first_open stored as false, goes straight to the root window. Run mode 1 copies the pages
 * into the app's files and points BASE_PATH there.
 */
package com.dorvotra.powerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.Shell;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.yzjyapp.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The app's start as the launcher makes it; it prints what shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void firstStartShowsPrivacyPopupThenRootWindow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		// The manifest's launcher intent becomes the splash's starting intent.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		System.out.println("splash shown: " + splash.getClass().getSimpleName());

		// The popup comes from the splash's own timing, so real time is allowed to pass until
		// Robolectric records one.
		Shell.until(() -> shadowOf(app).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		String text = ((TextView) popup.getContentView().findViewById(R.id.contentTv)).getText().toString();
		System.out.println("privacy popup: " + text);
		// The popup text must name both the user agreement and the privacy policy.
		assertTrue(text.contains("《用户协议》") && text.contains("《隐私政策》"));

		// All ten permissions are granted before accepting, so the start does not stop at a
		// permission request.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INSTALL_PACKAGES,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
				Manifest.permission.READ_PHONE_STATE);
		popup.getContentView().findViewById(R.id.ok_Rl).performClick();
		// Accepting is expected to close the popup and finish the splash.
		assertTrue(!popup.isShowing() && splash.isFinishing());

		Intent next = shadowOf(splash).getNextStartedActivity();
		// Robolectric records started activities but does not launch them, so the recorded intent
		// is built into a real WindowActivity here.
		WindowActivity root = Robolectric.buildActivity(WindowActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		String loaded = ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(root.getWebView("root"))).getLastLoadedUrl();
		System.out.println("root window '" + root.mWinID + "' loaded: " + loaded);
		assertEquals("file:///android_asset/html/index.html", loaded);
	}

	@Test
	public void laterStartGoesStraightToRootWindow() throws Exception {
		((PowerStorage) Shell.service("pexStorage")).setBoolItem(0, "is_first_open", false);
		// is_first_open reads true when unset, so storing false is expected to skip the popup.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Shell.until(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The root window is expected with winid root and winurl index.html.
		assertEquals("root", next.getStringExtra(AppDefine.WINID));
		assertEquals("index.html", next.getStringExtra(AppDefine.WINURL));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void runModeOtherThanAssetsRunsPagesFromACopyInTheAppsFiles() throws Exception {
		// Saved so the finally block can restore the global run mode and base path for other
		// tests.
		String basePath = AppDefine.BASE_PATH;
		AppDefine.setmRunMode(1);
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// Waiting for the popup gives the splash time to get that far; the copy and the new
			// base path are then expected to be in place.
			Shell.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
			File index = new File(splash.getFilesDir(), "html/index.html");
			assertEquals("file://" + index.getParent() + "/", AppDefine.BASE_PATH);
			// The copied index.html is expected to read its sid through pexSid.getSid().
			assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("pexSid.getSid()"));
		} finally {
			AppDefine.setmRunMode(0);
			AppDefine.setBasePath(basePath);
		}
	}
}
