/*
 * Robolectric tests that open a root WindowActivity through Shell and call the pexShare and
 * pexWeChat services with the page's sid. They then read the started intents, or the last loaded
 * URL, to check sharing, the path where storage permission is refused, TestActivity's share
 * button, and WeChat login with no WeChat available.
 */
package com.dorvotra.ldzcapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorvotra.ldzcapp.activitys.TestActivity;
import com.dorvotra.powerapp.Shell;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.yzjyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWeChatTest {
	/**
	 * Granting both storage permissions up front lets the share start its chooser without asking
	 * for permission first.
	 */
	private static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Pops the next started activity, expects a chooser that wraps an ACTION_SEND intent, and
	 * returns that inner intent.
	 */
	private static Intent sharedText(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void shareFromThePageReachesTheShareSheet() {
		grantStorage();
		WindowActivity root = Shell.open("root", "index.html");
		PowerShare share = Shell.service("pexShare");
		share.Share(Shell.sid(root.getWebView("root")), "http://localhost/", "标题", "正文", "http://localhost/a.html", "http://localhost/a.png");
		Intent send = sharedText(root);
		assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is expected to be the body, a newline, then the link URL, with no image URL in
		// it.
		assertEquals("正文\nhttp://localhost/a.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deniedStorageLeavesTheShareUnsent() {
		// No permissions are granted here, so the share is expected to ask for them first.
		WindowActivity root = Shell.open("root", "index.html");
		PowerShare share = Shell.service("pexShare");
		share.Share(Shell.sid(root.getWebView("root")), "http://localhost/", "标题", "正文", "http://localhost/a.html", "");
		Shell.idle(0);
		// Robolectric records the permission request as an activity started for result; its intent
		// lists the two storage permissions.
		ShadowActivity.IntentForResult request = shadowOf(root).getNextStartedActivityForResult();
		String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		assertEquals(2, asked.length);
		// Answers the request as though the user denied both permissions.
		shadowOf(root).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
						new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
		Shell.idle(0);
		// The request intent is still queued among plain started activities; nothing follows it,
		// so no share sheet was opened.
		assertEquals(request.intent, shadowOf(root).getNextStartedActivity());
		assertNull(shadowOf(root).getNextStartedActivity());
	}

	@Test
	public void testActivityButtonOpensTheShareSheet() {
		grantStorage();
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		activity.findViewById(R.id.wxLogin).performClick();
		// Clicking TestActivity's wxLogin button is expected to share text beginning with 查社保.
		assertTrue(sharedText(activity).getStringExtra(Intent.EXTRA_TEXT).startsWith("查社保"));
	}

	@Test
	public void weChatLoginWithoutWeChatAnswersThePageWithAnError() {
		WindowActivity root = Shell.open("root", "index.html");
		((PowerWeChat) Shell.service("pexWeChat")).login(Shell.sid(root.getWebView("root")));
		Shell.idle(0);
		// Without WeChat, the page is expected to be called back with result 1 and an empty name,
		// icon and id.
		assertEquals("javascript:wxCallBack({\"result\":1,\"userName\":\"\",\"userIcon\":\"\",\"userId\":\"\"})",
				Shell.lastUrl(root, "root"));
	}
}
