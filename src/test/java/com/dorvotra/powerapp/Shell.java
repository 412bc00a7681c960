/*
 * Test helper. open builds a WindowActivity through its full lifecycle from winid and winurl
 * extras, then runs 300 ms of main looper time; the other methods read a window's WebView shadow,
 * its pexSid bridge and services by id, and until polls a condition.
 */
package com.dorvotra.powerapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.webview.PowerWebViewUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Opens windows as the shell does and reads what their pages were given. */
public class Shell {
	/** Lets real time pass for the app's own threads while the main looper runs what they post. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// Fails after ten seconds of wall time, for example when a thread never posts back.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep lets background threads run; idle(20) then runs what they posted to the
			// main looper, 20 ms of looper time per pass.
			Thread.sleep(20);
			idle(20);
		}
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static WindowActivity open(Intent intent) {
		WindowActivity window = Robolectric.buildActivity(WindowActivity.class, intent).setup().get();
		// 300 ms lets posted page loads and setup run before the window is returned.
		idle(300);
		return window;
	}

	public static WindowActivity open(String winId, String url) {
		return open(new Intent(RuntimeEnvironment.getApplication(), WindowActivity.class)
				.putExtra("winid", winId).putExtra("winurl", url));
	}

	public static ShadowWebView page(WebView webView) {
		return shadowOf(webView);
	}

	public static String lastUrl(WindowActivity window, String viewId) {
		return page(window.getWebView(viewId)).getLastLoadedUrl();
	}

	/** The sid the page reads through pexSid.getSid(). */
	public static int sid(WebView webView) {
		// Reads the SidBridge object the app added under pexSid, the same object a page calls.
		return ((PowerWebViewUtil.SidBridge) page(webView).getJavascriptInterface("pexSid")).getSid();
	}

	@SuppressWarnings("unchecked")
	public static <T> T service(String id) {
		return (T) PowerApplication.getInstance().getServiceManagerInstance().getService(id);
	}
}
