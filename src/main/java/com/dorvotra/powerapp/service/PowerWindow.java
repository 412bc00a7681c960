/*
 * Bridges JavaScript running in the app's WebViews to native window operations such as opening and
 * closing windows and popovers, dialogs, date and time pickers, pull-to-refresh, script execution
 * and APK download. Almost every @JavascriptInterface method takes a sid, resolves the owning
 * WindowActivity through getActivity (or a named window through WindowManager), and forwards the
 * request to it. Results that the page needs, such as picker values or the pressed button, go back
 * by running PowerWindow.cb* functions in the same WebView through execScript. Waiting-ball
 * dialogs are tracked per sid in mMapToast under mLockDialog, and they work with the activity's
 * mLockClose, mCannotClose and mCloseAfterToast so that a window is not closed while its spinner
 * is up. The two go-back queries block the bridge thread on a fresh monitor until the activity
 * calls onGetWebViewCanGoBack or onGetHisUrl, which store the answer in a field and notify.
 */
package com.dorvotra.powerapp.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshWebView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.TencentX5Activity;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.activity.callback.WebViewOperCallback;
import com.dorvotra.powerapp.core.BaseService;
import com.dorvotra.powerapp.core.WindowManager;
import com.dorvotra.powerapp.service.toast.ToastCancelCallback;
import com.dorvotra.powerapp.utils.MyDatePickerDialog;
import com.dorvotra.powerapp.utils.MyProgressDialog;
import com.dorvotra.powerapp.utils.MyTimePickerDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 窗口接口类
 * 提供窗口类的操作如打开窗口，关闭窗口，隐藏等功能
 *
 */
public class PowerWindow extends BaseService implements WebViewOperCallback
{
	/**
	 * Holds at most one waiting-ball dialog per sid: the JavaScript toast closes any existing
	 * entry before making a new one, and closeToast removes the entry after cancelling it.
	 */
	private ConcurrentHashMap<Integer, MyProgressDialog> mMapToast = new ConcurrentHashMap<>();
	/**
	 * Serializes the immediate show, the delayed show and closeToast, so a delayed show that runs
	 * after closeToast finds no entry and does nothing.
	 */
	private Object mLockDialog = new Object();
	
	/**
	 * Answer slot written by onGetWebViewCanGoBack just before notify and read by
	 * checkFrameCanGoBack after its wait returns; one slot is shared by every caller of this
	 * instance.
	 */
	private boolean mBcanWebViewGoBack = false;
	/**
	 * Answer slot for getFrameGoBack, filled by onGetHisUrl in the same way as mBcanWebViewGoBack.
	 */
	private String  mGetHisUrl = "";

	/**
	 * 创建新窗口
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * 
	 * @param winID
	 *            为创建的新窗口指定ID, 用于close指定窗口/取窗口的WebView对象等操作需要用到该ID
	 * @param url
	 *            新建窗口加载的文件URL
	 * @param animID
	 *            新建窗口被打开时携带的动画效果
	 * @param reserved1  预留参数，暂不使用
	 */
	@JavascriptInterface
	public void open(int sid, String winID, String url, int animID, int reserved1)
	{
		Log.e("open", sid + "/" + winID + "/" + url + "/" + animID);

		// 根据sid取相应的WindowActivity
		WindowActivity activity = (WindowActivity) getActivity(sid);
		// With no activity registered for sid the request is dropped and no window opens.
		if (activity == null)
			return;
		// The new window is always a WindowActivity; URL and id go as extras, and the launch
		// itself, including the animID transition, is delegated to the parent's createActivity.
		Intent intent = new Intent(activity.getApplicationContext(), WindowActivity.class);
		intent.putExtra(AppDefine.WINURL, url);
		intent.putExtra(AppDefine.WINID, winID);
		activity.createActivity(intent, animID);
	}

	/**
	 * Seven-argument form: the same launch plus two colour strings, pColor stored under
	 * WIN_PRO_COLOR and tColor under WIN_TITLE_BAR_COLOR.
	 */
	@JavascriptInterface
	public void open(int sid, String winID, String url, int animID, int reserved1, String pColor, String tColor)
	{
		Log.e("open", sid + "/" + winID + "/" + url + "/" + animID);

		// 根据sid取相应的WindowActivity
		WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null)
			return;
		Intent intent = new Intent(activity.getApplicationContext(), WindowActivity.class);
		intent.putExtra(AppDefine.WINURL, url);
		intent.putExtra(AppDefine.WINID, winID);
		intent.putExtra(AppDefine.WIN_TITLE_BAR_COLOR, tColor);
		intent.putExtra(AppDefine.WIN_PRO_COLOR, pColor);
		activity.createActivity(intent, animID);
	}

	/**
	 * Six-argument form: the same launch plus the full-screen flag under WIN_FULLScreen.
	 */
	@JavascriptInterface
	public void open(int sid, String winID, String url, int animID, int reserved1, boolean isFullScreen)
	{
		Log.e("open", sid + "/" + winID + "/" + url + "/" + animID);

		// 根据sid取相应的WindowActivity
		WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null)
			return;
		Intent intent = new Intent(activity.getApplicationContext(), WindowActivity.class);
		intent.putExtra(AppDefine.WINURL, url);
		intent.putExtra(AppDefine.WINID, winID);
		intent.putExtra(AppDefine.WIN_FULLScreen, isFullScreen);
		activity.createActivity(intent, animID);
	}

	/**
	 * 重新加载指定窗口
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 */
	@JavascriptInterface
	public void reload(int sid)
	{
		WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null)
			return;

		// Reloading is left entirely to the activity's freshWebView.
		activity.freshWebView();
	}

	/**
	 * 设置窗口标头字体颜色
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param isBlack
	 *            true 是黑色，false 是白色
	 */
	@JavascriptInterface
	public void setTitleFontColor(int sid,final boolean isBlack)
	{
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity==null) return;
		// Methods exposed to a WebView run on a background bridge thread, so the title change is
		// posted to the activity's UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both branches only log; the value that matters is passed to setTitleFontColor
				// below.
				if (isBlack) {
					Log.e("setTitleFontColorJ","is");
				}else
				{
					Log.e("setTitleFontColorJ","no");
				}
				activity.setTitleFontColor(isBlack);
			}
		});
	}

	@JavascriptInterface
	public void openTencentX5(int sid,final String inWindName,final String url,final int inAniID, int reserved2)
	{
		// Unlike open, the window here is launched only after the camera, microphone and storage
		// permission request returns.
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null)
			return;
		//先判断权限
		XXPermissions.with(activity)
				// 申请多个权限
				.permission(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
				.permission(Permission.Group.STORAGE)
				.request(new OnPermission() {

					@Override
					public void hasPermission(List<String> granted, boolean isAll) {
						// The window opens whenever this callback fires, without checking isAll,
						// so a partial grant still launches TencentX5Activity; the denial callback
						// below does nothing, so a full denial leaves the call without effect.
						Intent intent = new Intent(activity.getApplicationContext(), TencentX5Activity.class);
						intent.putExtra(AppDefine.WINURL, url);
						intent.putExtra(AppDefine.WINID,inWindName);
						activity.createActivity(intent, inAniID);
					}

					@Override
					public void noPermission(List<String> denied, boolean quick) {

					}
				});


	}

	@JavascriptInterface
	public void setTitleBarColor(int sid,final String colorString,final boolean fullScreen)
	{
		Log.e("pppsetTitleBarColor",colorString);
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null)
			return;
		// Posted to the UI thread for the same reason as setTitleFontColor; colorString is passed
		// through unparsed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setTitleBarColor(colorString,fullScreen);
			}
		});
	}

	/**
	 * 弹窗提示，外观等同于Android官方的ProgressDialog
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param nStyle
	 *            样式，1-等待球，其他-文字Toast
	 * @param strMessage
	 *            文字提示
	 * @param delayedTime
	 *            显示多少毫秒，等待球在该值不大于0时须手动调用closeToast来关闭弹窗
	 */
	@JavascriptInterface
	public void toast(final int sid, int nStyle, String strMessage, int delayedTime)
	{
		final Activity activity = getActivity(sid);
		if (activity == null)
			return;

		// Closing the old spinner first also clears the window's mCannotClose and may finish a
		// close the window had deferred (see closeToast).
		if (mMapToast.containsKey(sid))
		{
			closeToast(sid);
		}

		// Spinners started from JavaScript cannot be cancelled by the user and are shown
		// immediately, with no callback.
		toast(sid, activity, false, false, nStyle, strMessage, delayedTime, null);
	}

	/**
	 * Style 1 builds a MyProgressDialog, registers it under sid and shows it now or after one
	 * second; any other style shows a system Toast. cancel sets user cancellability and cb is
	 * handed to the dialog.
	 */
	public void toast(final int sid, Activity activity, boolean cancel, boolean bshowDelay, int nStyle, String strMessage, int delayedTime, ToastCancelCallback cb)
	{
		// 非文字类 即等待球
		if (nStyle == 1)
		{
			// The frame animation is looked up by its resource name through the application's R
			// service.
			MyProgressDialog pd = new MyProgressDialog(activity, strMessage, PowerApplication.getInstance()
					.getRserviceInstance().getRID("R.anim.frame"), sid, cb);
			// The owner is stored on the dialog because closeToast reads it back to reset that
			// window's close flags; the cast requires a WindowActivity.
			pd.mActivity = (WindowActivity) activity;
			pd.setMessage(strMessage);
			pd.setIndeterminate(true);
			pd.setCancelable(cancel);
			pd.setOwnerActivity(activity);

			// Registered before showing, so closeToast can remove it even during the one-second
			// delay.
			mMapToast.put(sid, pd);

			// 立即显示时需确认窗口尚未关闭，否则延迟1秒显示
			if (!bshowDelay)
			{
				// Locks are taken as mLockDialog then the window's mLockClose, the same order
				// closeToast uses.
				synchronized (mLockDialog)
				{
					if (mMapToast.containsKey(sid))
					{
						MyProgressDialog dlg = mMapToast.get(sid);
						synchronized (((WindowActivity) activity).mLockClose)
						{
							// A window already marked closed gets no dialog; the entry stays in
							// mMapToast until closeToast removes it.
							if (((WindowActivity) activity).mBClosed)
							{
								return;
							}
							((WindowActivity) activity).mCannotClose = true;
							dlg.show();
						}

					}
				}
			}
			else
			{
				// The Handler binds to the calling thread's Looper, and the Runnable shows the
				// dialog one second later only if the entry still exists.
				Handler h = new Handler();
				h.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						synchronized (mLockDialog)
						{
							if (mMapToast.containsKey(sid))
							{
								MyProgressDialog dlg = mMapToast.get(sid);
								// Any exception from show is swallowed; this path neither checks
								// mBClosed nor sets mCannotClose.
								try
								{
									dlg.show();
								}
								catch (Exception e)
								{

								}
							}
						}
					}
				}, 1000);
			}

			// Auto-close counts from this call, not from the show: with bshowDelay and delayedTime
			// 3000, the spinner appears at 1000 ms and is closed at 3000 ms, so it is visible
			// about two seconds. Zero or less keeps it until closeToast.
			if (delayedTime > 0)
			{
				Handler h = new Handler();
				h.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						closeToast(sid);
					}
				}, delayedTime);
			}
		}
		else
		{
			final Toast toast = Toast.makeText(activity.getApplicationContext(), strMessage, Toast.LENGTH_SHORT);
			// Up to 2000 ms one short toast is enough; longer times re-show it each second, e.g.
			// 4500 gives second = 4, four shows over about four seconds, with the last 500 ms
			// dropped by integer division.
			if (delayedTime <= 2000) {
				toast.show();
			} else {
				final int second = delayedTime / 1000;
				showToast(toast, second);
			}
		}
	}

	/**
	 * Runs on its own thread: shows the toast once per second for `second` rounds, then cancels
	 * it; an interrupt only cuts one sleep short and the loop goes on.
	 */
	private void showToast(final Toast toast, final int second) {
		new Thread(new Runnable() {
			int tempSecond = 0;
			public void run() {
				while (tempSecond < second) {
					toast.show();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					tempSecond++;
				}
				toast.cancel();
			}
		}).start();
	}

	/**
	 * 关闭弹窗提示（即关闭ProgressDialog）
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 */
	@JavascriptInterface
	public void closeToast(int sid)
	{
		synchronized (mLockDialog)
		{
			// Calls for a sid with no spinner, including repeated ones, return without touching
			// any window flags.
			if (!mMapToast.containsKey(sid))
			{
				return;
			}

			MyProgressDialog pd = mMapToast.get(sid);

			// 保存下要用的成员
			WindowActivity ownerActivity = pd.mActivity;
			if (pd != null)
			{
				pd.cancel();
				mMapToast.remove(sid);
			}

			// Cleared under mLockClose, the same lock toast holds when setting it, so the two
			// cannot interleave.
			synchronized (ownerActivity.mLockClose)
			{
				ownerActivity.mCannotClose = false;
			}
			// If the window asked to close while the spinner blocked it, that close is carried out
			// now with argument 0.
			if (ownerActivity.mCloseAfterToast)
			{
				ownerActivity.mCannotClose = false;
				ownerActivity.close(0);
			}
		}
	}

	/**
	 * 创建对话框,用法及界面效果类似于Android的Alert对话框
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param strTitle
	 *            对话框标题
	 * @param strMessage
	 *            对话框内容
	 * @param buttons
	 *            对话框按钮 数组长度表示幕上按钮个数,值为按钮显示字符
	 */
	@JavascriptInterface
	public void confirm(int sid, String strTitle, String strMessage, String[] buttons)
	{
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null)
			return;

		// The WebView is resolved by the same sid, so the button callback reaches the page that
		// opened the dialog.
		final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(strTitle);
		builder.setMessage(strMessage);

		// Buttons map by index: 0 positive, 1 neutral, 2 negative, and that index is passed to
		// cbConfirm. Entries after the third are ignored; an empty array shows a dialog without
		// buttons.
		if (buttons.length >= 1)
		{
			builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					activity.execScript(webView, "javascript:PowerWindow.cbConfirm(0);");
				}
			});
		}

		if (buttons.length >= 2)
		{
			builder.setNeutralButton(buttons[1], new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					activity.execScript(webView, "javascript:PowerWindow.cbConfirm(1);");
				}
			});
		}

		if (buttons.length >= 3)
		{
			builder.setNegativeButton(buttons[2], new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					activity.execScript(webView, "javascript:PowerWindow.cbConfirm(2);");
				}
			});
		}

		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * 打开日期选择器
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param years
	 *            年份 4位数字
	 * @param month
	 *            月份
	 * @param day
	 *            日期 1-31
	 */
	@JavascriptInterface
	public void openDatePicker(int sid, int years, int month, int day)
	{
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid);

		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				String strYear = Integer.toString(year);
				// DatePicker months are zero-based, so one is added; month 0 and day 7 become "01"
				// and "07", giving a yyyy-MM-dd string for cbOpenDatePicker.
				String strMonth = Integer.toString(monthOfYear + 1);
				if (strMonth.length() == 1)
				{
					strMonth = "0" + strMonth;
				}
				String strDay = Integer.toString(dayOfMonth);
				if (strDay.length() == 1)
				{
					strDay = "0" + strDay;
				}
				String strDate = strYear + "-" + strMonth + "-" + strDay;
				activity.execScript(webView, "javascript:PowerWindow.cbOpenDatePicker('" + strDate + "');");
			}
		};

		// Below API 11 the dialog is built without a theme; from then on it uses the Holo light
		// theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			new MyDatePickerDialog(activity, dateSetListener, years, month, day).show();
		}
		else
		{
			new MyDatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, years, month, day).show();
		}
	}

	/**
	 * 打开时间选择器
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param hour
	 *            小时 0-23
	 * @param minute
	 *            分钟 0-59
	 */
	@JavascriptInterface
	public void openTimePicker(int sid, int hour, int minute)
	{
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid);

		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				// Hour and minute are zero-padded to two digits, e.g. 9 and 5 become "09:05" for
				// cbOpenTimePicker.
				String strHour = Integer.toString(hourOfDay);
				if (strHour.length() == 1)
				{
					strHour = "0" + strHour;
				}
				String strMinute = Integer.toString(minute);
				if (strMinute.length() == 1)
				{
					strMinute = "0" + strMinute;
				}
				String strTime = strHour + ":" + strMinute;
				activity.execScript(webView, "javascript:PowerWindow.cbOpenTimePicker('" + strTime + "');");
			}
		};

		// Same API-level split as the date picker.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			new MyTimePickerDialog(activity, timeSetListener, hour, minute, true).show();
		}
		else
		{
			new MyTimePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, timeSetListener, hour, minute, true).show();
		}
	}

	/**
	 * 在当前窗口之上打开弹出窗口
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param id
	 *            弹出窗口的窗口名称
	 * @param title
	 *            弹出窗口的标题
	 * @param pophtml
	 *            弹出窗口的URL地址
	 * @param fontcolor
	 *            标题的字体颜色
	 * @param x
	 *            相对当前WebView的横坐标(dp)
	 * @param y
	 *            相对当前WebView的纵坐标(dp)
	 * @param width
	 *            弹出窗体的宽度(dp)
	 * @param height
	 *            弹出窗体的高度(dp)
	 * @param titlecolor
	 *            标题的背景颜色
	 * @param aniID
	 *            弹出动画的编号
	 */
	@JavascriptInterface
	public void openPopover(int sid, String id, String title, String pophtml, String fontcolor, int x, int y, int width, int height, int titlecolor, int aniID)
	{
		WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null)
			return;
		// 获取当前WebView的位置，用于计算窗口弹出位置等
		WindowActivity.UPos posWnd = activity.getWebViewPos(PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid));
		Log.d("debug", "sizeerr: create popwnd, name: " + id + ",width:" + Dp2Px(activity.getApplicationContext(), width) + ", height: " + Dp2Px(activity.getApplicationContext(), height));
		// 创建POPover需要锁住，否则各个变量值保存会太面目全非
		synchronized (activity)
		{
			// The popover is created while holding the activity's monitor, which the other popover
			// and WebView operations in this class also take.
			activity.createPopwnd(id, pophtml, posWnd.left + Dp2Px(activity.getApplicationContext(), x), posWnd.top + Dp2Px(activity.getApplicationContext(), y), Dp2Px(activity.getApplicationContext(), width), Dp2Px(activity.getApplicationContext(), height));
		}
	}

	/**
	 * 重新设置弹窗的Frame
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param id
	 *            需要调整的弹窗ID
	 * @param width
	 *            调整后的宽
	 * @param height
	 *            调整后的高
	 */
	@JavascriptInterface
	public void setPopoverFrame(int sid, String id, int x, int y, int width, int height)
	{
		WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null)
			return;
		synchronized (activity)
		{
			// 获取当前WebView的位置，用于计算窗口弹出位置等
			WindowActivity.UPos posWnd = activity.getWebViewPos(PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid));
			Log.d("debug", "sizeerr: resize popwnd, name:" + id + ",width:" + Dp2Px(activity.getApplicationContext(), width) + ", height: " + Dp2Px(activity.getApplicationContext(), height));
			synchronized (activity)
			{
				// Same conversion as openPopover: the new frame is placed relative to the caller's
				// WebView and passed to resizePopWnd in pixels.
				activity.resizePopWnd(id, posWnd.left + Dp2Px(activity.getApplicationContext(), x), posWnd.top + Dp2Px(activity.getApplicationContext(), y), Dp2Px(activity.getApplicationContext(), width),
						Dp2Px(activity.getApplicationContext(), height));
			}
		}
	}

	/**
	 * 将内建窗口置顶
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 */
	@JavascriptInterface
	public void bringToFront(int sid)
	{
		WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null)
			return;
		synchronized (activity)
		{
			// After the WebView is raised, the page's window._PowerWindow.onResume runs so the
			// page learns it is in front again.
			activity.bringWebViewToFront(PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid));
			final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid);
			activity.execScript(webView, "javascript:window._PowerWindow.onResume()");
		}
	}

	/**
	 * 将内建窗口置底（暂未实现）
	 *
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 */
	@JavascriptInterface
	public void sendToBack(int sid)
	{

	}

	/**
	 * 隐藏内建窗口
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 */
	@JavascriptInterface
	public void hide(int sid)
	{
		WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null)
			return;
		synchronized (activity)
		{
			// Hides the WebView that belongs to this sid, under the activity's monitor.
			activity.hideWebView(PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid));
		}
	}

	/**
	 * 关闭指定窗口弹窗
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param id
	 *            弹窗的ID号
	 */
	@JavascriptInterface
	public void closePopover(int sid, String id)
	{
		WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null)
			return;
		synchronized (activity)
		{
			// Only the popover named by id is closed; the hosting window stays open.
			activity.closePopWnd(id);
		}
	}

	/**
	 * 关闭当前窗口
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param reserved1  预留参数
	 */
	@JavascriptInterface
	public void close(int sid, int reserved1)
	{
		WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null)
		{
			return;
		}

		// 如果是主页 直接return
		if ("root".equals(activity.mWinID))
		{
			return;
		}

		synchronized (activity)
		{
			activity.close(reserved1);
		}
	}

	@JavascriptInterface
	public void closeAll(int sid)
	{
		// sid is ignored; every window is closed through WindowManager.
		WindowManager.getInstance().closeAllWindow();
	}
	

	/**
	 * 在指定窗口执行web代码
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param winName
	 *            指定窗口ID
	 * @param reserved1
	 *            预留参数，暂不使用
	 * @param script
	 *            直接表达式 or URL路径
	 */
	@JavascriptInterface
	public void evaluateScript(int sid, String winName, int reserved1, String script)
	{
		// The target window is found by name, not sid, so one page can run script in another
		// window; sid and reserved1 are ignored.
		WindowActivity activity = (WindowActivity) WindowManager.getInstance().getWindow(winName);
		if (activity != null)
		{
			activity.execScript("root", script);// 这里的"root"是webview frame name
		}
	}
	

	@JavascriptInterface
	public boolean  isWindowOpened(int sid,String winName)
	{
		// True when WindowManager returns a window for winName; sid is ignored.
		WindowActivity activity = (WindowActivity) WindowManager.getInstance().getWindow(winName);
		return activity!=null;
	}

	/**
	 * 对指定弹窗执行web代码
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param winName
	 *            指定窗口ID，如输空字符串""代表为当前窗口
	 * @param popoverName
	 *            指定弹出窗口ID
	 * @param script
	 *            直接表达式 or URL路径
	 */
	@JavascriptInterface
	public void evaluatePopoverScript(int sid, String winName, String popoverName, String script)
	{
		WindowActivity activity = null;
		// An empty winName means the caller's own window; otherwise it is looked up by name, and
		// an unknown name drops the request.
		if ("".equals(winName))
		{
			activity = (WindowActivity) getActivity(sid);
		}
		else
		{
			activity = (WindowActivity) WindowManager.getInstance().getWindow(winName);
		}
		if (activity == null)
			return;
		synchronized (activity)
		{
			activity.execScript(popoverName, script);
		}
	}

	/**
	 * 修改指定窗口的html显示
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param winName
	 *            指定窗口ID，如输空字符串""代表为当前窗口
	 * @param frameName
	 *            指定frame名，不可为空
	 * @param url
	 *            新的显示的html地址
	 */
	@JavascriptInterface
	public void setFrameUrl(int sid, String winName, String frameName, String url)
	{
		WindowActivity activity = null;
		if ("".equals(winName))
		{
			activity = (WindowActivity) getActivity(sid);
		}
		else
		{
			activity = (WindowActivity) WindowManager.getInstance().getWindow(winName);
		}
		if (activity == null)
			return;
		synchronized (activity)
		{
			// frameName picks the WebView inside the window whose URL is replaced.
			activity.changeUrl(frameName, url);
		}
	}

	/**
	 * 页面后退
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param winName
	 *            窗口name or "" 空字符串为当前页面
	 * @param frameName
	 *            弹窗名字
	 * @param steps
	 *            后退步数
	 */
	@JavascriptInterface
	public void frameGoBack(int sid, String winName, String frameName, int steps)
	{
		WindowActivity activity = null;
		if ("".equals(winName))
		{
			activity = (WindowActivity) getActivity(sid);
		}
		else
		{
			activity = (WindowActivity) WindowManager.getInstance().getWindow(winName);
		}
		if (activity == null)
			return;

		// Unlike most methods here, the go-back runs without locking the activity.
		activity.webViewGoBack(frameName, steps);
	}

	/**
	 * Returns the history URL `steps` back in a frame, synchronously, by blocking until the
	 * activity calls onGetHisUrl; an unknown window gives "".
	 */
	@JavascriptInterface
	public String getFrameGoBack(int sid,String winName,String frameName,int steps)
	{
		WindowActivity activity = null;
		if ("".equals(winName))
		{
			activity = (WindowActivity) getActivity(sid);
		}
		else
		{
			activity = (WindowActivity) WindowManager.getInstance().getWindow(winName);
		}
		if (activity == null)
			return "";
		final Object signal = new Object();
		// The caller holds signal while it registers the request and until wait() releases it, so
		// a notify from another thread cannot happen before the wait starts.
		synchronized (signal)
		{
			// 等待窗口回调返回历史地址
			activity.getWebViewHisUrl(frameName, steps, signal, this);
			try
			{
				signal.wait();
			}
			catch (InterruptedException e)
			{
				Log.e("PowerWindow", "wait for activity check webview can go back Exception:" + e.getMessage());
				// An interrupted wait returns "" instead of a stale value from mGetHisUrl.
				return "";
			}
		}
		// Read after waking; because the field is shared, overlapping calls on this instance read
		// whichever answer came last.
		return  mGetHisUrl;

	}
	
	/**
	 * 检测是否能后退 注意：返回true 并不代表就可以成功后退，那只是一个标识
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param winName
	 *            窗口name or "" 空字符串为当前页面
	 * @param frameName
	 *            弹窗名字
	 * @param steps
	 *            后退步数
	 */
	@JavascriptInterface
	public boolean checkFrameCanGoBack(int sid, String winName, String frameName, int steps)
	{
		WindowActivity activity = null;
		if ("".equals(winName))
		{
			activity = (WindowActivity) getActivity(sid);
		}
		else
		{
			activity = (WindowActivity) WindowManager.getInstance().getWindow(winName);
		}
		if (activity == null)
			return false;
		final Object signal = new Object();
		// Same wait pattern as getFrameGoBack, with onGetWebViewCanGoBack as the waking callback.
		synchronized (signal)
		{
			//判断是否能返回
			activity.checkWebViewCanGoBack(frameName, steps, signal, this);
			try
			{
				signal.wait();
			}
			catch (InterruptedException e)
			{
				Log.e("PowerWindow", "wait for activity check webview can go back Exception:" + e.getMessage());
				// An interrupted wait reports false.
				return false;
			}
		}
		return  mBcanWebViewGoBack;
	}
	
	/**
	 * DP转像素
	 * 
	 * @param context
	 * @param valueDp
	 * @return
	 */
	public int Dp2Px(Context context, float valueDp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results: 10 dp at density 3.0 gives 30.5,
		// so 30. Negative input truncates toward zero, so -10 dp at 1.5 gives -14.
		return (int) (valueDp * scale + 0.5f);
	}

	/**
	 * 像素转DP
	 * 
	 * @param context
	 * @param valuePx
	 * @return
	 */
	public int Px2Dp(Context context, float valuePx)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of Dp2Px with the same rounding: 45 px at density 1.5 gives 30.5, so 30 dp.
		return (int) (valuePx / scale + 0.5f);
	}

	/**
	 * 开启下拉刷新或上拉加载
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param type
	 *            类型 1 下拉 2 上拉
	 */
	@JavascriptInterface
	public void setEnablePullScreen(int sid, String type)
	{
		WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null)
			return;
		final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid);
		// The pull layout that wraps this WebView is looked up in the activity's map keyed by
		// WebView.
		PullToRefreshWebView pullRefreshWebView = activity.getmMapWebView2PullLayout().get(webView);
		// "1" enables pull-down refresh and "2" pull-up loading; any other value enables neither
		// but still installs the listener below, and each call replaces the previous listener.
		if ("1".equals(type))
		{
			pullRefreshWebView.setPullRefreshEnabled(true);
		}
		if ("2".equals(type))
		{
			pullRefreshWebView.setPullLoadEnabled(true);
		}

		//下拉刷新监听器
		PowerOnRefreshListener listener = new PowerOnRefreshListener()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView)
			{
				// The activity and WebView are looked up again from the stored sid at pull time,
				// so a window that has gone away makes the pull do nothing.
				WindowActivity activity = (WindowActivity) PowerWindow.this.getActivity(getmSid());
				if (activity == null)
					return;
				final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(getmSid());
				activity.execScript(webView, "javascript:window._PowerWindow.onPullScreen('1')");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView)
			{
				WindowActivity activity = (WindowActivity) PowerWindow.this.getActivity(getmSid());
				if (activity == null)
					return;
				final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(getmSid());
				activity.execScript(webView, "javascript:window._PowerWindow.onPullScreen('2')");
			}
		};
		// The sid must be stored before registration, because both callbacks read it through
		// getmSid.
		listener.setmSid(sid);
		pullRefreshWebView.setOnRefreshListener(listener);
	}

	/**
	 * 重置下拉刷新的状态
	 * 
	 * @param sid
	 *            ServiceManager会为每个WebView指定一个sid，创建自父窗口的Activity要携带该sid来获得Service类的操作权（跨域等异步调用需要用到sid来获取指定WebView的Service操作权限）
	 * @param type
	 *            类型 1 下拉 2 上拉
	 */
	@JavascriptInterface
	public void resetPullState(int sid, String type)
	{
		WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null)
			return;
		final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid);
		synchronized (activity)
		{
			// type is passed through so the activity can reset the pull-down or pull-up state
			// separately.
			activity.resetPullLayout(webView, type);
		}
	}

	/**
	 * 设置某一键的持续按下时间上报
	 * 
	 * @param sid
	 * @param interval
	 *            上报间隔
	 * @param lkeycode
	 *            键值
	 */
	@JavascriptInterface
	public void setReportKey(int sid, int interval, int lkeycode)
	{
		WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null)
			return;
		synchronized (activity)
		{
			// The interval and key code are handed to the activity as they are.
			activity.setReportKey(interval, lkeycode);
		}
	}

	/**
	 * 回调函数 用于检测当前webview是否可以后退的回调
	 * 
	 * @param canGoBack
	 * @param signal
	 */
	@Override
	public void onGetWebViewCanGoBack(boolean canGoBack, Object signal)
	{
		// The result is stored before notify, and the waiting thread can read it only after it
		// gets the monitor back, which this block holds until it exits.
		mBcanWebViewGoBack = canGoBack;
		synchronized (signal)
		{
			Log.i("", "debug 20150618: try notify" + signal);
			signal.notify();
			Log.i("", "debug 20150618: try notify ok" + signal);
		}
	}
	@Override
	public void onGetHisUrl(String hisUrl, Object signal)
	{
		// Same hand-off as onGetWebViewCanGoBack, for the history URL.
		mGetHisUrl = hisUrl;
		synchronized (signal)
		{
			signal.notify();
		}
	}

	@JavascriptInterface
	public void setStatusBarDarkTheme(int sid, int reserved)
	{
		WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null)  {
			return;
		}
		synchronized (activity)
		{
			// The reserved value is passed through unchanged.
			activity.setStatusBarDarkTheme(reserved);
		}
	}

	@JavascriptInterface
	public void downloadApk(int sid, String apkUrl) {

		// Downloads an APK with a non-cancellable progress bar, checks that its package name and
		// signer set match this app, asks for install and storage permission, then opens the
		// system installer.
		final WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if (activity == null) {
			return;
		}
		//初始化File downloader
		FileDownloader.setup(activity);
		//初始化进度条
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍候...");
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		// The dialog stays up until completed, error or warn cancels it; since it cannot be
		// cancelled, the user waits for one of those.
		progressDialog.show();

		// 文件的存放位置：应用自己的外部目录，写入不需要存储权限
		final String filedir = activity.getExternalFilesDir(null)
				.getAbsolutePath() + "/yzjyAPP/";
		// 文件名称
		final String fileName = "status" + getVersionCode(activity) + ".apk";

		// setForceReDownload(true) fetches the file again even if one already exists at this path.
		FileDownloader.getImpl().create(apkUrl).setPath(filedir + fileName)
				.setForceReDownload(true)
				.setListener(new FileDownloadListener() {
					@Override
					protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						progressDialog.show();
					}

					@Override
					protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						if (totalBytes > 0) {
							// The product is computed in long: 30,000,000 × 100 would overflow
							// int, while in long 30,000,000 × 100 / 60,000,000 gives 50. An
							// unknown total (0 or less) leaves the bar unchanged.
							progressDialog.setProgress((int) (soFarBytes * 100L / totalBytes));
						}
					}

					@Override
					protected void completed(BaseDownloadTask task) {
						Log.e("download", "下载完成");
						progressDialog.cancel();

						// 安装包须与当前应用包名及签名一致
						if (!hasAppSignature(filedir + fileName, activity)) {
							Log.e("download", "安装包签名不一致");
							new File(filedir, fileName).delete();
							return;
						}


						//权限问题，首先要判断是否有安装权限
						XXPermissions.with(activity)
								.permission(Permission.REQUEST_INSTALL_PACKAGES)
								.permission(Permission.Group.STORAGE)
								.request(new OnPermission() {
									@Override
									public void hasPermission(List<String> granted, boolean isAll) {
										installAPK(filedir,fileName,activity);
									}

									@Override
									public void noPermission(List<String> denied, boolean quick) {
										//权限请求失败
									}
								});
					}

					@Override
					protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

					}


					@Override
					protected void error(BaseDownloadTask task, Throwable e) {
						Log.e("download", "下载出错");
						progressDialog.cancel();
					}

					@Override
					protected void warn(BaseDownloadTask task) {
						progressDialog.cancel();
					}
				}).start();
	}

	/**
	 * 获取当前app的版本号
	 */
	private int getVersionCode(Activity context) {
		// Returns the installed versionCode, or 0 if the package lookup fails.
		PackageManager packageManager = context.getPackageManager();

		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 判断安装包的包名和签名是否与当前app一致
	 */
	private boolean hasAppSignature(String apkPath, Activity context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		// Rejects an archive that cannot be parsed, carries no signatures or declares a different
		// package name before any signer comparison.
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo appInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (appInfo.signatures == null || appInfo.signatures.length == 0) {
				return false;
			}
			// Signers are compared as sets, so order and duplicates do not matter, but every
			// signer of the app must be in the archive and the other way round.
			return new HashSet<Signature>(Arrays.asList(appInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 安装下载好的应用
	private void installAPK(String dirPath,String fileName,Activity context) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
			// From API 24 the file is shared through a content URI with a read grant; the
			// authority must match a FileProvider declared in the manifest.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {//7.0以上安装方式
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri contentUri = FileProvider.getUriForFile(context, "com.dorvotra.yzjyapp.provider", new File(dirPath, fileName));
				intent.setDataAndType(contentUri,
						"application/vnd.android.package-archive");
			}else {
                // Older versions use a plain file URI and start the installer in a new task.
                intent.setDataAndType(Uri.fromFile(new File(dirPath, fileName)),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			}

		context.startActivity(intent);

	}
}
