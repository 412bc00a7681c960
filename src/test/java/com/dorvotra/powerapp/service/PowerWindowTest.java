/*
 * Tests of the page-facing window service PowerWindow. They cover opening and closing windows,
 * popovers and their frames, toasts and the waiting ball, confirm and date-picker callbacks, frame
 * history, the X5 window and pull-to-refresh. Every test starts from a root window opened in
 * openRoot, and the service is called with the sid of that root page unless another page's sid is
 * given.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.Shell;
import com.dorvotra.powerapp.activity.TencentX5Activity;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.utils.MyDatePickerDialog;
import com.dorvotra.powerapp.utils.MyProgressDialog;
import com.lee.pullrefresh.ui.PullToRefreshWebView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerWindowTest {
	/**
	 * Set fresh before each test by openRoot.
	 */
	private WindowActivity root;
	private int sid;
	private PowerWindow window;

	@Before
	public void openRoot() {
		root = Shell.open("root", "index.html");
		sid = Shell.sid(root.getWebView("root"));
		window = Shell.service("pexWindow");
	}

	/**
	 * window.open only asks the root to start an activity, so the test builds the new window from
	 * the recorded intent.
	 */
	private WindowActivity openWindow(String winId, String url) {
		window.open(sid, winId, url, 0, 0);
		Shell.idle(0);
		return Shell.open(shadowOf(root).getNextStartedActivity());
	}

	@Test
	public void openedWindowLoadsItsPageAndClosesButRootStays() {
		WindowActivity second = openWindow("second", "page2.html");
		// A relative page url is loaded against AppDefine.BASE_PATH.
		assertEquals(AppDefine.BASE_PATH + "page2.html", Shell.lastUrl(second, "root"));
		assertTrue(window.isWindowOpened(sid, "second"));

		window.close(Shell.sid(second.getWebView("root")), 0);
		assertFalse(window.isWindowOpened(sid, "second"));
		// Closing with the root page's own sid leaves the root window open.
		window.close(sid, 0);
		assertTrue(window.isWindowOpened(sid, "root"));
	}

	@Test
	public void popoverIsCreatedMovedScriptedAndClosed() {
		window.openPopover(sid, "pop", "", "pop.html?a=1", "", 10, 20, 100, 50, 0, 0);
		Shell.idle(200);
		WebView pop = root.getWebView("pop");
		assertEquals(AppDefine.BASE_PATH + "pop.html?a=1", Shell.page(pop).getLastLoadedUrl());
		// Each popover page sits inside a PullToRefreshWebView, found through the root's map from
		// page to layout.
		PullToRefreshWebView layout = root.getmMapWebView2PullLayout().get(pop);

		window.setPopoverFrame(sid, "pop", 30, 40, 200, 100);
		Shell.idle(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		float density = root.getResources().getDisplayMetrics().density;
		// Frame values are scaled by the screen density; at density 2.0, x 30 would become a
		// leftMargin of 60.
		assertEquals(Math.round(30 * density), params.leftMargin);
		assertEquals(Math.round(40 * density), params.topMargin);
		assertEquals(Math.round(200 * density), params.width);

		int popSid = Shell.sid(pop);
		// hide and bringToFront take the popover's own sid, not the root's.
		window.hide(popSid);
		Shell.idle(0);
		assertEquals(View.INVISIBLE, layout.getVisibility());
		window.bringToFront(popSid);
		Shell.idle(0);
		assertEquals(View.VISIBLE, layout.getVisibility());

		// The script is loaded into the popover as a javascript: url.
		window.evaluatePopoverScript(sid, "", "pop", "go()");
		Shell.idle(0);
		assertEquals("javascript:go()", Shell.page(pop).getLastLoadedUrl());

		window.closePopover(sid, "pop");
		Shell.idle(0);
		assertNull(root.getWebView("pop"));
		// Closing a popover removes its page from the root and detaches its layout from the view
		// tree.
		assertNull(layout.getParent());
	}

	@Test
	public void toastsShowAndTheWaitingBallHoldsACloseUntilClosed() {
		window.toast(sid, 0, "hello", 1000);
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		WindowActivity second = openWindow("second", "page2.html");
		int secondSid = Shell.sid(second.getWebView("root"));
		// Type 1 shows the MyProgressDialog waiting ball instead of a plain toast.
		window.toast(secondSid, 1, "waiting", 0);
		Dialog ball = ShadowDialog.getLatestDialog();
		assertTrue(ball instanceof MyProgressDialog && ball.isShowing());

		window.close(secondSid, 0);
		// A close asked for while the ball shows is held back, so the window is not yet finishing.
		assertFalse(second.isFinishing());
		window.closeToast(secondSid);
		assertFalse(ball.isShowing());
		// Dismissing the ball with closeToast also carries out the held close.
		assertTrue(second.isFinishing());
	}

	@Test
	public void confirmAndDatePickerAnswerThePage() {
		window.confirm(sid, "title", "message", new String[] {"a", "b", "c"});
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// With the buttons a, b and c, the neutral button is the second one, so the page hears
		// index 1.
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Shell.idle(0);
		assertTrue(Shell.lastUrl(root, "root").endsWith("PowerWindow.cbConfirm(1);"));

		window.openDatePicker(sid, 2024, 0, 5);
		MyDatePickerDialog picker = (MyDatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shell.idle(0);
		// The month is passed zero-based: 2024, 0, 5 reaches the page as '2024-01-05', with the
		// month raised by one and both parts padded to two digits.
		assertTrue(Shell.lastUrl(root, "root").endsWith("PowerWindow.cbOpenDatePicker('2024-01-05');"));
	}

	/** These wait for the window's UI thread, so the page calls them from its own thread. */
	private <T> T fromPageThread(Callable<T> call) throws Exception {
		// The call runs on a new thread while this thread waits in Shell.until; task.get() then
		// returns the result or throws what the call threw.
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		Shell.until(task::isDone);
		return task.get();
	}

	@Test
	public void frameHistoryIsAnswered() throws Exception {
		// A page with no history cannot go back.
		assertFalse(fromPageThread(() -> window.checkFrameCanGoBack(sid, "", "root", -1)));
		Shell.page(root.getWebView("root")).pushEntryToHistory("file:///a.html");
		Shell.page(root.getWebView("root")).pushEntryToHistory("file:///b.html");
		// With a.html and then b.html in the history, going back would reach a.html.
		assertEquals("file:///a.html", fromPageThread(() -> window.getFrameGoBack(sid, "", "root", -1)));
	}

	@Test
	public void tencentX5OpensItsWindowOnTheUrl() {
		// Camera, audio and storage permissions are granted before the X5 window opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		window.openTencentX5(sid, "x5", "x5.html", 0, 0);
		Shell.idle(0);
		Intent intent = shadowOf(root).getNextStartedActivity();
		assertEquals(TencentX5Activity.class.getName(), intent.getComponent().getClassName());
		TencentX5Activity x5 = Robolectric.buildActivity(TencentX5Activity.class, intent).setup().get();
		// The X5 page is expected to be the first child of the activity's content view.
		com.tencent.smtt.sdk.WebView page = (com.tencent.smtt.sdk.WebView) ((android.view.ViewGroup) x5.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(AppDefine.BASE_PATH + "x5.html", page.getUrl());
	}

	@Test
	public void pullOnAPageWithPullEnabledReachesThePage() {
		// "1" turns pull-to-refresh on for the root page.
		window.setEnablePullScreen(sid, "1");
		PullToRefreshWebView layout = root.getmMapWebView2PullLayout().get(root.getWebView("root"));
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// A press at y 10 released at y 600 300 ms later is a 590 px drag downward, which should
		// reach the page as onPullScreen('1').
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 600, 0));
		Shell.idle(0);
		assertTrue(Shell.lastUrl(root, "root").endsWith("window._PowerWindow.onPullScreen('1')"));
	}
}
