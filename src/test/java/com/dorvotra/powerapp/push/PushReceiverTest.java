/*
 * Tests of how PushReceiver handles an opened-notification broadcast. The broadcast starts
 * SplashActivity, and the notification's userParam then either waits in storage for the root page
 * or goes straight to a root page that is already open.
 */
package com.dorvotra.powerapp.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorvotra.powerapp.Shell;
import com.dorvotra.powerapp.activity.SplashActivity;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerStorage;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	/** The push client's broadcast for an opened notification, as it reaches the app. */
	private void openNotification(String userParam, BooleanSupplier handled) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The extra is the JSON that JPush delivers, with userParam spliced in as a string; the
		// values used here hold no double quote, so the JSON stays valid.
		Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
				.putExtra("cn.jpush.android.EXTRA", "{\"userParam\":\"" + userParam + "\"}");
		// onReceive is called directly, with no broadcast dispatch in between.
		new PushReceiver().onReceive(app, opened);
		Intent splash = shadowOf(app).getNextStartedActivity();
		// The receiver is expected to start SplashActivity, which the next line runs with the very
		// intent it was started with.
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		// the splash goes on to the privacy popup of a first open
		Shell.until(() -> handled.getAsBoolean() && shadowOf(app).getLatestPopupWindow() != null);
	}

	@Test
	public void openedNotificationIsKeptForTheRootPageToRead() throws Exception {
		PowerStorage storage = Shell.service("pexStorage");
		// With no root page open, the param is expected under POWER_NOTIFY_MESSAGE_PARAM in the
		// storage service.
		openNotification("news", () -> "news".equals(storage.getItem(1, "POWER_NOTIFY_MESSAGE_PARAM")));
	}

	@Test
	public void openedNotificationGoesToAnOpenRootPageEscaped() throws Exception {
		WindowActivity root = Shell.open("root", "index.html");
		openNotification("it's", () -> Shell.lastUrl(root, "root").contains("onShellCommand"));
		// The apostrophe in "it's" must reach the page escaped as \' so it cannot end the
		// single-quoted script argument.
		assertEquals("javascript:javascript:window._PowerWindow.onShellCommand('it\\'s')", Shell.lastUrl(root, "root"));
	}
}
