/*
 * Hosts one window of a web-based app: a full-screen root WebView wrapped in a pull-to-refresh
 * layout, plus popup WebViews placed by pixel margins in an overlay layout and looked up by string
 * id, where "root" names the root view. Public operations may be called from other threads. Each
 * one builds a task map, appends it to mTaskQueue and sends a message whose what code names the
 * operation; the handler built in onCreate then polls one task per message and runs the matching
 * underscore method on the UI thread. Per-view state is spread over several maps keyed by id or
 * WebView, and creation, resize and close keep them in step. Lifecycle and key events reach the
 * page as javascript: URLs, while activity results go to services fetched by name from the
 * application's service manager.
 */
package com.dorvotra.powerapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lee.pullrefresh.ui.PullToRefreshWebView;
import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.callback.WebViewOperCallback;
import com.dorvotra.powerapp.core.WindowManager;
import com.dorvotra.powerapp.service.PowerCamera;
import com.dorvotra.powerapp.service.PowerVideo;
import com.dorvotra.powerapp.service.PowerVpn;
import com.dorvotra.powerapp.service.PowerWidgetOne;
import com.dorvotra.powerapp.service.PowerWindow;
import com.dorvotra.powerapp.utils.FileUtils;
import com.dorvotra.powerapp.webview.PowerWebViewUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowActivity extends Activity {

	/**
	 * Window id from the launching intent; "root" marks the main window, which gets the splash
	 * image and the double-back exit.
	 */
	public String mWinID = "";

	/**
	 * What codes for mUIHandler; each maps to one underscore method in handleMessage and must be
	 * sent together with exactly one task added to mTaskQueue.
	 */
	private final static int MSG_CREATEPOPWND = 1;
	private final static int MSG_RESIZEPOPWND = 2;
	private final static int MSG_CREATEACTIVITY = 3;
	private final static int MSG_EXECSCRIPT = 4;
	private final static int MSG_BRINGWEBVIEW = 5;
	private final static int MSG_HIDEWEBVIEW = 6;
	private final static int MSG_RESETPULLSTATE = 7;
	private final static int MSG_CLOSEVIEW = 8;
	private final static int MSG_VPNLOGIN = 9;
	private final static int MSG_VPNLOGOUT = 10;
	private final static int MSG_CHANGEURL = 11;
	private final static int MSG_CHECKWEBVIEWCANGOBACK = 12;
	private final static int MSG_WEBVIEWCGOBACK = 13;
	private final static int MSG_WEBVIEWGETHISURL = 14;
	private final static int MSG_SETSTATUSBARDARKTHEME = 15;

	/**
	 * Set from WIN_FULLScreen in onCreate; when true the content is laid out under the status bar.
	 */
	public boolean mIsFullScreen = false;

	/**
	 * URL set for hardware painting, loaded once per process from a semicolon-separated string
	 * resource; the URL is stored as both key and value and only containsKey is used.
	 */
	private static Map<String, String> mHardwareViewMap;

	/**
	 * URL set whose pages get SOFT_INPUT_ADJUST_UNSPECIFIED, loaded the same way as the hardware
	 * set.
	 */
	private static Map<String, String> mSoftinput_resizeMap;

	/**
	 * URL set whose WebViews get a transparent background, loaded the same way as the hardware
	 * set.
	 */
	private static Map<String, String> mTransparentMap;

	/**
	 * True when the softinput resource is exactly "*", which applies the resize mode to every URL.
	 */
	private static boolean mAllUrlIsSoftInputResize = false;

	/**
	 * Holds the params of the most recently created popup only; per-view params live in
	 * mWebViewLayoutParam.
	 */
	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * Id to WebView for the root view ("root") and every popup; synchronized because execScript,
	 * changeUrl and the history methods look ids up on the calling thread.
	 */
	private Map<String, WebView> mMapId2PopWnd = Collections.synchronizedMap(new HashMap<String, WebView>());
	/**
	 * Popup WebView to its own layout params, mutated in place by _resizePopWnd; the root view has
	 * no entry.
	 */
	private Map<WebView, RelativeLayout.LayoutParams> mWebViewLayoutParam = new HashMap<WebView, RelativeLayout.LayoutParams>();

	/**
	 * Replaced in onCreate by the handler that dispatches queued tasks.
	 */
	Handler mUIHandler = new Handler();
	/**
	 * Key codes the page asked to handle (0 back, 1 menu), set by setReportKey; only their
	 * presence is checked.
	 */
	private Map<Integer, Integer> mMapKeyReport = new HashMap<Integer, Integer>();

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * FIFO of task maps. Every sender adds its task and sends its message inside
	 * synchronized(mTaskQueue), so queue order matches message order and each handled message
	 * polls the task added with it.
	 */
	private ConcurrentLinkedQueue<Map> mTaskQueue = new ConcurrentLinkedQueue<Map>();

	@Override
	@SuppressLint("JavascriptInterface")
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题字体颜色 false 白色 true 标题栏黑色字体
		setTitleFontColor(true);
		// Each init loads its static set only while it is still null, so later windows reuse the
		// first load.
		initHardwareViewRes();
		initSoftinput_resize();
		initTransparent();

		Intent intent = getIntent();

		// Without a window id the window cannot be registered, so it finishes at once.
		if (intent.getStringExtra(AppDefine.WINID) == null) {
			Log.e("创建窗口错误", "没有正确的传入winid，无法创建窗口");
			finish();
			return;
		}
		mIsFullScreen = intent.getBooleanExtra(AppDefine.WIN_FULLScreen, false);
		if (mIsFullScreen) {
			setTitleFontColor(true);
			View decorView = getWindow().getDecorView();
			// LAYOUT_FULLSCREEN with LAYOUT_STABLE draws content behind the status bar; on
			// Lollipop and later the bar is made transparent so the page shows through.
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// add flag before set to allow change statusbar color
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor(Color.TRANSPARENT);
			}
		}
		mWinID = intent.getStringExtra(AppDefine.WINID);

		this.progressColor = intent.getStringExtra(AppDefine.WIN_PRO_COLOR);
		this.titleBarColor = intent.getStringExtra(AppDefine.WIN_TITLE_BAR_COLOR);

		// Registers this window under mWinID; onResume registers it again on later resumes.
		WindowManager.getInstance().addWindow(mWinID, this);
		Log.d("", "注册窗口，id:" + intent.getStringExtra(AppDefine.WINID));

		mLayout = new RelativeLayout(this);
		setContentView(mLayout);

		mRootPullToRefreshWebView = new PullToRefreshWebView(this);

		// The root WebView is the refreshable child of the pull layout. It is recorded in the
		// view-to-pull map, under id "root" and at position (0,0), so the id-based and
		// WebView-based methods also reach it.
		mWebView = mRootPullToRefreshWebView.getRefreshableView();
		getmMapWebView2PullLayout().put(mWebView, mRootPullToRefreshWebView);
		mMapId2PopWnd.put("root", mWebView);

		mMapWebViewPos.put(mWebView, new UPos(0, 0));

		final RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Starts with a 1-pixel bottom margin; the runnable posted for 2000 ms later sets it to 0
		// and re-applies the params.
		rootLayoutParams.setMargins(0, 0, 0, 1);
		mLayout.addView(mRootPullToRefreshWebView, rootLayoutParams);

		// Overlay container for popups, added after the root view so popups draw above it.
		mRelativeLayout = new RelativeLayout(this);
		mLayout.addView(mRelativeLayout);

		PowerWebViewUtil pwVUtil = new PowerWebViewUtil();


		// A non-empty progress color selects the initWebView overload that takes it, and only in
		// that branch is a non-empty title bar color applied; mRootSid keeps initWebView's return
		// value.
		if (progressColor != null && !progressColor.equals("")) {
			mRootSid = pwVUtil.initWebView(this, mWebView, progressColor);
			if (titleBarColor != null && !titleBarColor.equals("")) {
				setTitleBarColor(titleBarColor, false);
			}
		} else {
			mRootSid = pwVUtil.initWebView(this, mWebView);
		}

		String indexUrl = intent.getStringExtra(AppDefine.WINURL);

		// The per-URL sets are matched against the full start URL, query string included, while
		// _createPopwnd strips the query first.
		if (mHardwareViewMap.containsKey(indexUrl)) {
			pwVUtil.setHardwarePaint(true);
		}

		if (mTransparentMap.containsKey(indexUrl)) {
			mWebView.setBackgroundColor(Color.TRANSPARENT);
		}

		//设置softinput模式,制定基于每个url
		if (mSoftinput_resizeMap.containsKey(indexUrl) || mAllUrlIsSoftInputResize) {
			// ADJUST_UNSPECIFIED applies to listed URLs or when the resource was "*"; otherwise
			// ADJUST_PAN keeps the window size and pans the content to show the keyboard.
			getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
		} else {
			getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		final String pageUrl;
		if ("http".equalsIgnoreCase(indexUrl.substring(0, 4)) && indexUrl.indexOf("deviceId=DEVICEID") != -1) {
			PowerWidgetOne powerWidgetOne = (PowerWidgetOne) PowerApplication.getInstance().getServiceManagerInstance()
					.getService("pexWidgetOne");
			pageUrl = indexUrl.replace("deviceId=DEVICEID", "deviceId=" + powerWidgetOne.getDeviceIDin(this));

		} else {
			pageUrl = indexUrl;
		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				// A URL not starting with "http" is treated as relative and prefixed with
				// AppDefine.BASE_PATH; loading waits 200 ms after onCreate.
				if ("http".equalsIgnoreCase(pageUrl.substring(0, 4))) {
					mWebView.loadUrl(pageUrl);
				} else {
					mWebView.loadUrl(AppDefine.BASE_PATH + pageUrl);
				}
			}
		}, 200);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				rootLayoutParams.setMargins(0, 0, 0, 0);
				getmLayout().updateViewLayout(mRootPullToRefreshWebView, rootLayoutParams);
			}
		}, 2000);

		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// One task is polled for every message before the switch, so even codes whose
				// method ignores the task, such as the VPN ones, consume one entry and keep the
				// queue aligned with the messages.
				Map task = mTaskQueue.poll();
				switch (msg.what) {
					case MSG_CREATEPOPWND:
						_createPopwnd(task);
						break;
					case MSG_RESIZEPOPWND:
						_resizePopWnd(task);
						break;
					case MSG_CREATEACTIVITY:
						_createActivity(task);
						break;
					case MSG_EXECSCRIPT:
						_execScript(task);
						break;
					case MSG_BRINGWEBVIEW:
						_bringWebViewToFront(task);
						break;
					case MSG_HIDEWEBVIEW:
						_hideWebView(task);
						break;
					case MSG_RESETPULLSTATE:
						_resetPullLayout(task);
						break;
					case MSG_CLOSEVIEW:
						_closePopWnd(task);
						break;
					case MSG_VPNLOGIN:
						_vpnLogin();
						break;
					case MSG_VPNLOGOUT:
						_vpnLogout();
						break;
					case MSG_CHANGEURL:
						_changeUrl(task);
						break;
					case MSG_CHECKWEBVIEWCANGOBACK:
						_checkWebViewCanGoBack(task);
						break;
					case MSG_WEBVIEWCGOBACK:
						_webViewGoBack(task);
						break;
					case MSG_WEBVIEWGETHISURL:
						_getWebViewHisUrl(task);
						break;
					case MSG_SETSTATUSBARDARKTHEME:
						_setStatusBarDarkTheme(task);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};

		try {
			Thread.sleep(0);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// Only the root window covers the layout with the splash drawable, removed 5000 ms later.
		if ("root".equalsIgnoreCase(mWinID)) {
			mImageView = new ImageView(this);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView.setImageResource(PowerApplication.getInstance()
					.getRserviceInstance().getRID("R.drawable.splash"));
			RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			LP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			mLayout.addView(mImageView, LP);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mLayout.removeView(mImageView);
				}
			}, 5000);
		}
	}

	public void freshWebView() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.reload();
			}
		});
	}

	/**
	 * True sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, giving dark status bar icons; false clears it.
	 * Only API 23 and later change anything; earlier versions just log.
	 */
	public void setTitleFontColor(boolean isBlack) {
		if (isBlack) {
			Log.e("setTitleFontColor", "is");
		} else {
			Log.e("setTitleFontColor", "no");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			View decor = this.getWindow().getDecorView();
			if (decor != null) {
				int ui = decor.getSystemUiVisibility();
				if (isBlack) {
					ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				decor.setSystemUiVisibility(ui);
			}
		}
	}

	/**
	 * Color.parseColor takes strings like "#RRGGBB"; an unparsable string throws, and the catch
	 * then skips the rest, setTitleFontColor included. Lollipop and later colour the bar directly,
	 * KitKat uses SystemBarTintManager, and older versions only reach setTitleFontColor.
	 */
	public void setTitleBarColor(String color, boolean isBlack) {
		Log.e("ssssetTitleBarColor", color);
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				Window window = this.getWindow();
				window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor(color));
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				SystemBarTintManager mTintManager = new SystemBarTintManager(this);
				mTintManager.setStatusBarTintEnabled(true);
				mTintManager.setStatusBarTintColor(Color.parseColor(color));
			}
			setTitleFontColor(isBlack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initHardwareViewRes() {
		if (mHardwareViewMap != null) return;
		mHardwareViewMap = new HashMap<String, String>();
		Integer id = PowerApplication.getInstance().getRserviceInstance().getRID("R.string.hardwaregui");
		// A missing resource id or an empty string leaves the set empty but non-null, so no later
		// window tries the load again.
		if (id == null) return;
		String resource = getString(id);
		if ("".equals(resource)) return;
		String[] urlList = resource.split(";");
		for (String item : urlList) {
			mHardwareViewMap.put(item, item);
		}
	}

	private void initSoftinput_resize() {
		if (mSoftinput_resizeMap != null) return;
		mSoftinput_resizeMap = new HashMap<String, String>();
		Integer id = PowerApplication.getInstance().getRserviceInstance().getRID("R.string.softinput_resize");
		if (id == null) return;
		String resource = getString(id);
		if ("".equals(resource)) return;
		// "*" sets the all-URLs flag and leaves the map empty; otherwise "a.html;b.html" gives two
		// keys, "a.html" and "b.html".
		if ("*".equals(resource)) {
			mAllUrlIsSoftInputResize = true;
			return;
		}
		String[] urlList = resource.split(";");
		for (String item : urlList) {
			mSoftinput_resizeMap.put(item, item);
		}
	}

	private void initTransparent() {
		if (mTransparentMap != null) return;
		mTransparentMap = new HashMap<String, String>();
		Integer id = PowerApplication.getInstance().getRserviceInstance().getRID("R.string.transparent");
		if (id == null) return;
		String resource = getString(id);
		if ("".equals(resource)) return;
		String[] urlList = resource.split(";");
		for (String item : urlList) {
			mTransparentMap.put(item, item);
		}
	}

	//在onCreate事件中不能调用这个
	private int mResumeCount = 0;

	@Override
	protected void onResume() {
		// The first resume directly follows onCreate and is skipped. Later resumes re-register the
		// window and call window._PowerWindow.onResume() in the page, ignoring errors.
		if (mResumeCount > 0) {
			try {
				WindowManager.getInstance().addWindow(mWinID, this);
				mWebView.loadUrl("javascript:window._PowerWindow.onResume()");
			} catch (Exception e) {
			}
		}
		mResumeCount++;
		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			// The page is told of the pause before super.onPause; errors are ignored.
			mWebView.loadUrl("javascript:window._PowerWindow.onPause()");
		} catch (Exception e) {
		}
		super.onPause();
	}

	/**
	 * 接收调用照相机  RequestCode，
	 * 1 获取相机图片
	 * 2 获取视频
	 * 3 裁剪图片
	 * 4 打开相册/相机图片 获取缩略图
	 * 5 二维码扫描
	 */
	public static final int RESULT_PHOTO_GRAPH = 1;
	public static final int RESULT_GET_VIDEO = 2;
	public static final int RESULT_IMG_CUT = 3;
	public static final int RESULT_OPEN_ALBUM = 4;
	public static final int RESULT_QR_SCAN = 5;

	/**
	 * Request code for a file picker; its result goes to the root page's onBackFile.
	 */
	public static final int RESULT_CHOOSE_FILE = 99;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Photo, video and file-picker results are forwarded only on RESULT_OK; crop, album and QR
		// results are forwarded whatever the result code.
		if (requestCode == RESULT_PHOTO_GRAPH) {
			if (resultCode == RESULT_OK) {
				PowerCamera powerCamera = (PowerCamera) PowerApplication.getInstance().getServiceManagerInstance()
						.getService("pexCamera");
				try {
					powerCamera.onActivityResult();
				} catch (Exception e) {
					logger.error("执行powerCamera.onActivityResult异常，powerCamera=" + powerCamera);
				}
			}
		} else if (requestCode == RESULT_GET_VIDEO) {
			if (resultCode == RESULT_OK) {
				PowerVideo videoPower = (PowerVideo) PowerApplication.getInstance().getServiceManagerInstance()
						.getService("pexVideo");
				videoPower.onActivityResult(data);
			}
		} else if (requestCode == RESULT_IMG_CUT) {
			PowerCamera powerCamera = (PowerCamera) PowerApplication.getInstance().getServiceManagerInstance()
					.getService("pexCamera");
			powerCamera.onActivityCutResult();
		} else if (requestCode == RESULT_OPEN_ALBUM) {
			PowerCamera powerCamera = (PowerCamera) PowerApplication.getInstance().getServiceManagerInstance()
					.getService("pexCamera");
			powerCamera.onActivityOpenAlbum(data);
		} else if (requestCode == RESULT_QR_SCAN) {
			PowerCamera powerCamera = (PowerCamera) PowerApplication.getInstance().getServiceManagerInstance()
					.getService("pexCamera");
			powerCamera.onActivityQrScan(data);
		} else if (requestCode == RESULT_CHOOSE_FILE) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				FileUtils fu = new FileUtils(this);
				String path = fu.getFilePathByUri(uri);
				// 转义路径，避免文件名中的引号破坏脚本
				if (path != null) {
					// Backslashes are doubled before quotes are escaped, so the backslashes added
					// for quotes are not doubled again: C:\a"b becomes C:\\a\"b inside the quoted
					// JS string. A null path is concatenated as null.
					path = path.replace("\\", "\\\\").replace("\"", "\\\"");
				}
				mWebView.loadUrl("javascript:onBackFile(\"" + path + "\");");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Root WebView, also stored under id "root" in mMapId2PopWnd.
	 */
	private WebView mWebView;

	private int mRootSid;

	/**
	 * Callable from any thread; left and top become margins inside the popup overlay, and w and h
	 * the size in pixels.
	 */
	public void createPopwnd(String id, String url, int left, int top, int w, int h) {
		Message msg = new Message();
		msg.what = MSG_CREATEPOPWND;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("id", id);
		task.put("url", url);
		task.put("x", left);
		task.put("y", top);
		task.put("w", w);
		task.put("h", h);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the UI thread. It records the new view in the pull-layout, id, params and position
	 * maps; an id already in use is remapped to the new view while the old one stays in the
	 * layout.
	 */
	private void _createPopwnd(Map task) {
		String id = (String) task.get("id");
		String url = (String) task.get("url");
		int left = (int) task.get("x");
		int top = (int) task.get("y");
		int w = (int) task.get("w");
		int h = (int) task.get("h");

		WebView newWebView;
		PullToRefreshWebView mPullToRefreshWebView = new PullToRefreshWebView(WindowActivity.this);
		newWebView = mPullToRefreshWebView.getRefreshableView();
		getmMapWebView2PullLayout().put(newWebView, mPullToRefreshWebView);

		// MATCH_PARENT is overwritten by the explicit width and height set just below.
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.width = w;
		layoutParams.height = h;
		mRelativeLayout.addView(mPullToRefreshWebView, layoutParams);

		mMapId2PopWnd.put(id, newWebView);

		mWebViewLayoutParam.put(newWebView, layoutParams);

		// UPos takes top first, then left.
		mMapWebViewPos.put(newWebView, new UPos(layoutParams.topMargin, layoutParams.leftMargin));

		PowerWebViewUtil pwVUtil = new PowerWebViewUtil();
		pwVUtil.initWebView(this, newWebView);

		String url_nopara = url;

		// The query string is stripped before the set lookups, so "page/a.html?x=1" is matched as
		// "page/a.html"; since the test is indexOf > 0, a URL starting with "?" is kept whole.
		if (url.indexOf("?") > 0) {
			url_nopara = url.substring(0, url.indexOf("?"));
		}

		if (mHardwareViewMap.containsKey(url_nopara)) {
			pwVUtil.setHardwarePaint(true);
		}

		if (mTransparentMap.containsKey(url_nopara)) {
			newWebView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// Popups not in the transparent set get a fixed light-blue background.
			newWebView.setBackgroundColor(Color.parseColor("#7bb0e8"));
		}

		if (!"http".equalsIgnoreCase(url.substring(0, 4))) {
			url = AppDefine.BASE_PATH + url;
		}

		// The load is deferred 100 ms by posting a PostLoadWebview built from the view and the
		// final URL.
		PostLoadWebview postLoadWebview = new PostLoadWebview(newWebView, url);

		new Handler().postDelayed(postLoadWebview, 100);
	}

	/**
	 * WebView to its pull layout wrapper, for the root and every popup; read by the bring, hide,
	 * resize, reset and close operations.
	 */
	private Map<WebView, PullToRefreshWebView> mMapWebView2PullLayout = new HashMap<WebView, PullToRefreshWebView>();

	private RelativeLayout mLayout = null;

	private RelativeLayout mRelativeLayout = null;

	private ImageView mImageView = null;

	private String progressColor = "";

	private String titleBarColor = "";

	public void resizePopWnd(String id, int x, int y, int w, int h) {
		Message msg = new Message();
		msg.what = MSG_RESIZEPOPWND;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("id", id);
		task.put("x", x);
		task.put("y", y);
		task.put("w", w);
		task.put("h", h);
		Log.d("debug", "debug break: 1, resizePopWnd");
		synchronized (mTaskQueue) {
			mTaskQueue.add(task);

			mUIHandler.sendMessage(msg);
		}
		Log.d("debug", "debug break: 2, resizePopWnd");
	}

	private void _resizePopWnd(Map task) {
		String id = (String) task.get("id");
		int left = (int) task.get("x");
		int top = (int) task.get("y");
		int w = (int) task.get("w");
		int h = (int) task.get("h");

		WebView webView = mMapId2PopWnd.get(id);
		PullToRefreshWebView pullLayout = getmMapWebView2PullLayout().get(webView);

		RelativeLayout.LayoutParams param = mWebViewLayoutParam.get(webView);

		// A null param means the id is unknown or is "root", which has no entry in
		// mWebViewLayoutParam; the resize is then dropped.
		if (param == null) {
			Log.e("error", "无法根据webview找到param, id:" + id);
			return;
		}

		// The stored params object is changed in place and re-applied, and the position map is
		// refreshed so getWebViewPos stays in step.
		param.leftMargin = left;
		param.topMargin = top;
		param.width = w;
		param.height = h;

		mMapWebViewPos.put(webView, new UPos(param.topMargin, param.leftMargin));

		mRelativeLayout.updateViewLayout(pullLayout, param);
	}

	public void createActivity(Intent i, int aniid) {
		Message msg = new Message();
		msg.what = MSG_CREATEACTIVITY;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("intent", i);
		task.put("aniid", aniid);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _createActivity(Map task) {
		Intent i = (Intent) task.get("intent");
		int aniid = (int) task.get("aniid");
		startActivity(i);
		// Enter animations: 0 and 1 slide in from the right, 3 from the top, and 5 fades in while
		// fading this window out. Values 2, 4 and any other keep the default transition; exit
		// resource 0 means no exit animation.
		switch (aniid) {
			case 0:
				overridePendingTransition(PowerApplication.getInstance().getRserviceInstance().getRID("R.anim.in_right"),
						0);
				break;
			case 1:
				overridePendingTransition(PowerApplication.getInstance().getRserviceInstance().getRID("R.anim.in_right"),
						0);
				break;
			case 2:
				break;
			case 3:
				overridePendingTransition(PowerApplication.getInstance().getRserviceInstance().getRID("R.anim.in_top"), 0);
				break;
			case 4:
				break;
			case 5:
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
		}
	}

	public void bringWebViewToFront(WebView newWebview) {
		Message msg = new Message();
		msg.what = MSG_BRINGWEBVIEW;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("bringwebview", newWebview);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _bringWebViewToFront(Map task) {
		WebView newWebview = (WebView) task.get("bringwebview");

		// Only the pull layout wrapper is shown and reordered; bringChildToFront reorders children
		// of the popup overlay.
		PullToRefreshWebView pullToRefreshWebView = getmMapWebView2PullLayout().get(newWebview);
		pullToRefreshWebView.setVisibility(View.VISIBLE);
		mRelativeLayout.bringChildToFront(pullToRefreshWebView);
	}

	public void hideWebView(WebView newWebview) {
		Message msg = new Message();
		msg.what = MSG_HIDEWEBVIEW;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("hidewebview", newWebview);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _hideWebView(Map task) {
		WebView newWebview = (WebView) task.get("hidewebview");

		PullToRefreshWebView pullToRefreshWebView = getmMapWebView2PullLayout().get(newWebview);
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		pullToRefreshWebView.setVisibility(View.INVISIBLE);
	}

	public void closePopWnd(String viewId) {
		Message msg = new Message();
		msg.what = MSG_CLOSEVIEW;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("viewid", viewId);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	/**
	 * Removes the view from the overlay, then drops it from the pull-layout, id and position maps;
	 * an exception from removeView is printed and the map cleanup still runs.
	 */
	private void _closePopWnd(Map task) {
		String viewId = (String) task.get("viewid");

		WebView newWebview = mMapId2PopWnd.get(viewId);
		PullToRefreshWebView pullToRefreshWebView = getmMapWebView2PullLayout().get(newWebview);

		try {
			mRelativeLayout.removeView(pullToRefreshWebView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getmMapWebView2PullLayout().remove(newWebview);
		mMapId2PopWnd.remove(viewId);

		mMapWebViewPos.remove(newWebview);
	}

	public void execScript(String viewId, String script) {
		Log.d("debug", "debugpushmsg: in execScript");
		Message msg = new Message();
		msg.what = MSG_EXECSCRIPT;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("script", script);

		// The lookup runs on the calling thread. An unknown id logs and returns before anything is
		// queued, so no message is sent without its task.
		WebView scriptWebView = mMapId2PopWnd.get(viewId);
		if (scriptWebView == null) {
			Log.e("error", "debug: execScript执行时遇到的webview为null");
			return;
		}
		task.put("scriptWebView", scriptWebView);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	public void execScript(WebView scriptWebView, String script) {
		Message msg = new Message();
		msg.what = MSG_EXECSCRIPT;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("script", script);
		task.put("scriptWebView", scriptWebView);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	/**
	 * Targets the root WebView through runOnUiThread instead of the task queue, so it is not
	 * ordered with queued tasks.
	 */
	public void execScript(final String script) {
		try {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("execScript", script);
					mWebView.loadUrl("javascript:" + script);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The script runs by loading a javascript: URL into the target view; load errors are ignored.
	 */
	private void _execScript(Map task) {
		String script = (String) task.get("script");
		WebView scriptWebView = (WebView) task.get("scriptWebView");

		Log.v("debug", "debugnotify: execScript:" + script);

		try {
			scriptWebView.loadUrl("javascript:" + script);
		} catch (Exception e) {
		}
	}

	public void changeUrl(String viewId, String url) {
		Message msg = new Message();
		msg.what = MSG_CHANGEURL;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("url", url);

		WebView webView = mMapId2PopWnd.get(viewId);
		if (webView == null) {
			Log.e("error", "debug: changeUrl执行时遇到的webview为null");
			return;
		}
		task.put("webView", webView);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _changeUrl(Map task) {
		String url = (String) task.get("url");
		WebView webView = (WebView) task.get("webView");

		try {
			// Same relative-URL rule as onCreate. Any failure, including a URL shorter than four
			// characters, is caught and logged.
			if (!"http".equalsIgnoreCase(url.substring(0, 4))) {
				url = AppDefine.BASE_PATH + url;
			}
			webView.loadUrl(url);
		} catch (Exception e) {
			Log.e("WebViewLoadUrl Error", e.getMessage());
		}
	}

	/**
	 * The answer arrives later through the callback, on the UI thread, together with the caller's
	 * signal object.
	 */
	public void checkWebViewCanGoBack(String viewId, int steps, Object signal, WebViewOperCallback webViewOperCallback) {
		Message msg = new Message();
		msg.what = MSG_CHECKWEBVIEWCANGOBACK;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("steps", steps);
		task.put("signal", signal);
		task.put("callback", webViewOperCallback);

		WebView webView = mMapId2PopWnd.get(viewId);
		if (webView == null) {
			Log.e("error", "debug: changeUrl执行时遇到的webview为null");
			return;
		}
		task.put("webView", webView);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _checkWebViewCanGoBack(Map task) {
		int steps = (int) task.get("steps");
		WebView webView = (WebView) task.get("webView");
		Object signal = task.get("signal");
		WebViewOperCallback webViewOperCallback = (WebViewOperCallback) task.get("callback");
		// canGoBackOrForward takes a signed step count: negative looks back, positive looks
		// forward.
		webViewOperCallback.onGetWebViewCanGoBack(webView.canGoBackOrForward(steps), signal);
	}

	public void webViewGoBack(String viewId, int steps) {
		Message msg = new Message();
		msg.what = MSG_WEBVIEWCGOBACK;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("steps", steps);

		WebView webView = mMapId2PopWnd.get(viewId);
		if (webView == null) {
			Log.e("error", "debug: changeUrl执行时遇到的webview为null");
			return;
		}
		task.put("webView", webView);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _webViewGoBack(Map task) {
		int steps = (int) task.get("steps");
		WebView webView = (WebView) task.get("webView");

		int cacheMode = webView.getSettings().getCacheMode();
		// Navigation is issued under LOAD_CACHE_ONLY, and the previous cache mode is restored as
		// soon as the call returns.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		// A steps value of exactly 1 goes forward one page; any other value, for example -1 or -3,
		// goes back exactly one page.
		if (steps == 1) {
			webView.goForward();
		} else {
			webView.goBack();
		}
		webView.getSettings().setCacheMode(cacheMode);

	}

	public void getWebViewHisUrl(String viewId, int steps, Object signal, WebViewOperCallback webViewOperCallback) {
		Message msg = new Message();
		msg.what = MSG_WEBVIEWGETHISURL;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("steps", steps);
		task.put("signal", signal);
		task.put("callback", webViewOperCallback);

		WebView webView = mMapId2PopWnd.get(viewId);
		if (webView == null) {
			Log.e("error", "debug: changeUrl执行时遇到的webview为null");
			return;
		}
		task.put("webView", webView);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _getWebViewHisUrl(Map task) {
		int steps = (int) task.get("steps");
		WebView webView = (WebView) task.get("webView");

		String urlGet = "";

		try {
			// The target index is current plus steps: current 3 with steps -1 reads item 2. If
			// anything throws, the callback is never called and the caller gets no answer.
			int currentIndex = webView.copyBackForwardList().getCurrentIndex();
			WebHistoryItem whi = webView.copyBackForwardList().getItemAtIndex(currentIndex + steps);
			Log.i("", "here item url is : " + whi.getUrl());
			urlGet = whi.getUrl();
			Object signal = task.get("signal");
			WebViewOperCallback webViewOperCallback = (WebViewOperCallback) task.get("callback");
			webViewOperCallback.onGetHisUrl(urlGet, signal);
		} catch (Exception ex) {
		}
	}

	public void vpnLogin() {
		Message msg = new Message();
		msg.what = MSG_VPNLOGIN;

		// The empty task is still queued because the handler polls one task for every message.
		Map<String, Object> task = new HashMap<String, Object>();

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _vpnLogin() {
		PowerVpn powerVpn = (PowerVpn) PowerApplication.getInstance().getServiceManagerInstance()
				.getService("pexVpn");
		powerVpn.loginByActivity(this);
	}

	public void vpnLogout() {
		Message msg = new Message();
		msg.what = MSG_VPNLOGOUT;

		Map<String, Object> task = new HashMap<String, Object>();

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _vpnLogout() {
		PowerVpn powerVpn = (PowerVpn) PowerApplication.getInstance().getServiceManagerInstance()
				.getService("pexVpn");
		powerVpn.doVpnLogout();
	}

	/**
	 * Top and left margins of a view in pixels, in that constructor order.
	 */
	public class UPos {
		public int top;
		public int left;

		public UPos(int top, int left) {
			super();
			this.top = top;
			this.left = left;
		}
	}

	/**
	 * WebView to its last known top-left position. Filled at creation and resize and removed on
	 * close; getWebViewPos returns null for views not in it.
	 */
	private ConcurrentHashMap<WebView, UPos> mMapWebViewPos = new ConcurrentHashMap<WebView, UPos>();

	public UPos getWebViewPos(WebView webView) {
		return mMapWebViewPos.get(webView);
	}

	public void resetPullLayout(WebView newWebview, String type) {
		Message msg = new Message();
		msg.what = MSG_RESETPULLSTATE;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("webView", newWebview);
		task.put("type", type);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _resetPullLayout(Map task) {
		try {
			WebView newWebview = (WebView) task.get("webView");

			// Ends both the pull-up and pull-down refresh states; failures, such as a view with no
			// pull layout, are ignored.
			PullToRefreshWebView pullToRefreshWebView = getmMapWebView2PullLayout().get(newWebview);

			pullToRefreshWebView.onPullUpRefreshComplete();
			pullToRefreshWebView.onPullDownRefreshComplete();
		} catch (Exception ex) {
		}
	}

	/**
	 * mBClosed is set under mLockClose even when closing is deferred. With mCannotClose set,
	 * finishing is left to whoever reads mCloseAfterToast.
	 */
	public void close(int closeType) {
		synchronized (mLockClose) {
			mBClosed = true;
		}

		// When mCannotClose is false the activity finishes at once; otherwise only the flags
		// record the request.
		if (!mCannotClose) {
			this.finish();
		} else {
			mCloseAfterToast = true;
		}
	}

	public WebView getWebView(String viewId) {
		return mMapId2PopWnd.get(viewId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.d("调试", "debug: onConfigurationChanged");

		super.onConfigurationChanged(newConfig);
	}

	public RelativeLayout getmLayout() {
		return mLayout;
	}

	public void setmLayout(RelativeLayout mLayout) {
		this.mLayout = mLayout;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// For every registered view, root included, the loop hides it, passes it to the service
		// manager's removeWebView and drops its child views; one failure does not stop the loop.
		// Then the id map is cleared.
		PowerApplication.getInstance().getServiceManagerInstance().removeActivity(this);

		// 页面关闭时，销毁webview切断与界面的关联
		for (String viewId : mMapId2PopWnd.keySet()) {
			try {
				WebView webView = mMapId2PopWnd.get(viewId);
				webView.setVisibility(android.view.View.GONE);
				PowerApplication
						.getInstance()
						.getServiceManagerInstance()
						.removeWebView(webView);
				webView.removeAllViews();
			} catch (Exception e) {
			}
		}
		mMapId2PopWnd.clear();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void finish() {
		// Every finish, including close and the back-key exit, plays out_right as the exit
		// animation with no enter animation.
		super.finish();
		overridePendingTransition(0,
				PowerApplication.getInstance().getRserviceInstance().getRID("R.anim.out_right"));
	}

	private long m_lastClickTime = 0;

	/**
	 * 返回键和菜单键若已注册上报则交给页面处理；根窗口按返回键时，两秒内再按一次才退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports 0 and menu reports 1. If the page registered that code through
		// setReportKey, the key goes to window._PowerWindow.onKeyPressed and default handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			int reportKey = -1;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				reportKey = 0;
			}
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				reportKey = 1;
			}
			if (mMapKeyReport.containsKey(reportKey)) {
				String js = "javascript:window._PowerWindow.onKeyPressed(" + reportKey + ")";
				mWebView.loadUrl(js);
				return false;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("root".equals(mWinID)) {
				// Example: a first back at t stores t and shows a 2000 ms toast. A second press at
				// t+1500 calls exit(0) on pexWidgetOne and finishes; a press at t+2500 shows the
				// toast again and stores the new time. Non-root windows fall through to the
				// default back handling.
				if (m_lastClickTime != 0 && System.currentTimeMillis() - m_lastClickTime <= 2000) {
					PowerWidgetOne powerWidgetOne = (PowerWidgetOne) PowerApplication.getInstance()
							.getServiceManagerInstance().getService("pexWidgetOne");
					powerWidgetOne.exit(0);
					this.finish();
				} else {
					PowerWindow powerWindow = (PowerWindow) PowerApplication.getInstance().getServiceManagerInstance()
							.getService("pexWindow");
					if (powerWindow != null) {
						try {
							powerWindow.toast(1, 0, "再按一次返回退出系统", 2000);
						} catch (Exception ex) {
						}
					}
					m_lastClickTime = System.currentTimeMillis();
				}
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Positive button calls exit(0) on pexWidgetOne and finishes this window; negative does
	 * nothing.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					PowerWidgetOne powerWidgetOne = (PowerWidgetOne) PowerApplication.getInstance()
							.getServiceManagerInstance().getService("pexWidgetOne");
					powerWidgetOne.exit(0);
					WindowActivity.this.finish();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};

	public Map<WebView, PullToRefreshWebView> getmMapWebView2PullLayout() {
		return mMapWebView2PullLayout;
	}

	/**
	 * Type 1 registers the key for page reporting; any other type unregisters it. Keys match
	 * onKeyDown's codes, 0 back and 1 menu.
	 */
	public void setReportKey(int key, int type) {
		if (type == 1) {
			mMapKeyReport.put(key, 1);
		} else {
			mMapKeyReport.remove(key);
		}
	}

	public void setStatusBarDarkTheme(int dark) {
		Message msg = new Message();
		msg.what = MSG_SETSTATUSBARDARKTHEME;

		Map<String, Object> task = new HashMap<String, Object>();
		task.put("status", dark);

		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mUIHandler.sendMessage(msg);
		}
	}

	private void _setStatusBarDarkTheme(Map task) {

		int dark = (int) task.get("status");

		// Only 1 requests the dark theme; every other value requests the light one.
		if (dark == 1) {
			StatusBarUtil.setStatusBarDarkTheme(this, true);
		} else {
			StatusBarUtil.setStatusBarDarkTheme(this, false);
		}
	}

	/*
	 * 用于避免在runOnUiThread运行期间，程序关闭了，但未响应关闭操作
	 */
	public Object mLockClose = new Object();

	/**
	 * Set to true by close while holding mLockClose.
	 */
	public boolean mBClosed = false;

	/**
	 * When true, close only sets mCloseAfterToast instead of finishing.
	 */
	public boolean mCannotClose = false;

	public boolean mCloseAfterToast = false;

	/**
	 * Pull layout wrapping the root WebView.
	 */
	private PullToRefreshWebView mRootPullToRefreshWebView = null;

	@Override
	protected void onStop() {
		super.onStop();
	}

}
