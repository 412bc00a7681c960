/*
 * Shows a full-screen splash image, then sends the user to the main web window. onCreate builds
 * the layout and starts a worker thread. That thread reads the splash delay, forwards any
 * push-notification parameter, starts the push service, waits out the rest of the delay on first
 * launch, prepares the run directory and posts MSG_SUCCESS. The main-thread handler then either
 * shows the first-run privacy popup, whose accept button requests permissions before moving on, or
 * opens WindowActivity directly.
 */
package com.dorvotra.powerapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.core.PowerAssetManager;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.powerapp.utils.CommonPopupWindow;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashActivity extends Activity implements CommonPopupWindow.ViewInterface {
	/**
	 * Default splash duration in milliseconds, used when no R.string.splash_sleep resource exists.
	 */
	private static final int SPLASH_MIN_TIME=2000;
	/**
	 * Static, so only the first splash in a process enforces the minimum display time;
	 * toNextActivity clears it.
	 */
	private static boolean mBFirstTime = true;
	private RelativeLayout mLayout = null;
	private ImageView mImageView = null;


	/**
	 * Message codes for mHandler; the wait-dialog codes let other threads show or close a progress
	 * dialog on the main thread.
	 */
	private static final int MSG_SUCCESS=0;
	private static final int MSG_CREATEWAITDLG = 1;
	private static final int MSG_CLOSEWAITDLG = 2;
	private ProgressDialog progressDialog = null;

	private static final Logger log = LoggerFactory.getLogger(SplashActivity.class);


	/**
	 * Requested together with the storage group when the user accepts the privacy popup.
	 */
	private String[] permissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.INSTALL_PACKAGES,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.SEND_SMS,//收发信息
            Manifest.permission.READ_PHONE_STATE//读取手机状态
	};

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	@Override

	protected void onCreate(Bundle saveInstanceState)
	{

		super.onCreate(saveInstanceState);
		setTitleFontColor(true);
		log.debug("in splashactivity onCreate");
        Window window = getWindow();
        // Lets the splash image draw under the status bar; on Lollipop and later the bar itself is
        // also made transparent.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
        }

		PowerApplication pa = (PowerApplication) getApplication();
		
		mLayout = new RelativeLayout(this);
		setContentView(mLayout);
		

		mImageView = new ImageView(this);
		// The drawable id is resolved by name through RService, and the image is stretched to fill
		// the whole layout.
		mImageView.setImageResource(pa.getRserviceInstance().getRID("R.drawable.splash"));
		mImageView.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams l=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mLayout.addView(mImageView,l);

		// The delay and setup work run off the main thread, so the splash can draw while the
		// worker sleeps.
		new Thread(mRunnable).start();
	}

	private CommonPopupWindow commonPopupWindow;
	public void showDialog(int layout, View view)
	{
		// Stops a second popup from opening while one is still showing.
		if (commonPopupWindow != null && commonPopupWindow.isShowing()) return;
		commonPopupWindow = new CommonPopupWindow.Builder(this)
				.setView(layout)//外部布局
				.setBackGroundLevel(0.5f)//背景暗色
				.setViewOnclickListener(this)//布局中的点击事件
				.setOutsideTouchable(false)//点击外部不关闭
				.create();//开始构建
		commonPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);//显示在屏幕的位置

	}

	@Override
	public void finish()
	{
		super.finish();
		
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	public void setTitleFontColor(final boolean isLight)
	{
		// 版本大于等于6.0 设置 StatusBar 字颜色
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		 {
			 View decor = this.getWindow().getDecorView();
			 if (decor != null)
			 {
				 // Toggles only the light-status-bar bit and keeps the other flags already set on
				 // the decor view.
				 int vis = decor.getSystemUiVisibility();
				 if (isLight)
				 {
					 vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				 }
				 else
				 {
					 vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				 }
				 decor.setSystemUiVisibility(vis);
			 }
		 }
		}

	/**
	 * Created on the main thread together with the activity, so every message below is handled
	 * there and may touch views.
	 */
	private Handler mHandler = new Handler()
	{		 
		 @Override  
         public void handleMessage(Message msg) 
		 {
			PowerApplication pa = (PowerApplication) getApplication();
			switch(msg.what)
			 {
				 case MSG_SUCCESS:
					 //check app is need first open
					 PowerStorage ps=(PowerStorage) pa.getServiceManagerInstance().getService("pexStorage");
					 // The first-open flag, stored in slot 0, decides between the privacy popup
					 // and going straight on.
					 Boolean isFirst = ps.getBoolItem(0, ISFIRSTOPEN);
					 if (isFirst)
					 {
						 // The popup is anchored to the splash image, and its controls are wired
						 // in getChildView.
						 showDialog(pa.getRserviceInstance().getRID("R.layout.private_pop_layout"), mImageView);
					 }
					 else
					 {
					   toNextActivity();
					 }

					 break;
				 case MSG_CREATEWAITDLG:
					 progressDialog = new ProgressDialog(SplashActivity.this);
					 progressDialog.setMessage((String) msg.obj);
					 progressDialog.setIndeterminate(true);
					 progressDialog.setCancelable(false);
					 progressDialog.show();					 
					 break;
				 case MSG_CLOSEWAITDLG:
					 if (progressDialog != null)
					 {
						 progressDialog.dismiss();
						 progressDialog = null;
					 }					 
					 break;
			 }
            
         }
	};
	
	private Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{


			PowerApplication pa = (PowerApplication) getApplication();
			// Optional resource that overrides the delay; it must hold a plain integer, since
			// parseInt throws on anything else.
			Integer sleeptime = pa.getRserviceInstance().getRID("R.string.splash_sleep");
			int st = SPLASH_MIN_TIME;
			if (sleeptime != null)
			{
				String s = getString(sleeptime);
				st = Integer.parseInt(s);				
			}
			
			log.debug("here is log");
			
			// Start time, so the wait below can subtract the work already done from the delay.
			long lst = System.currentTimeMillis();
			
			
			
			// Push-notification payload passed in the launch intent; null is treated as empty and
			// then skipped.
			String notifyparam=getIntent().getStringExtra("POWER_NOTIFY_MESSAGE_PARAM");
			if (notifyparam == null)
			{
				notifyparam = "";
			}
			Log.d("debug", "debugpushmsg: notifyparam:" + notifyparam);
			if (notifyparam != null && !"".equals(notifyparam))
			{
				// Looks up the window from getActivity(1). If there is none, the payload is saved
				// to storage slot 0 under the same key. Otherwise it is sent to the root page's
				// script at once and the delay drops to zero.
				WindowActivity wa = (WindowActivity) (pa.getServiceManagerInstance().getActivity(1));
				Log.d("debug", "debugpushmsg: windowactivity:" + wa);
				if (wa == null)
				{
					PowerStorage ps=(PowerStorage) pa.getServiceManagerInstance().getService("pexStorage");
					ps.init(SplashActivity.this);
					ps.setItem(0, "POWER_NOTIFY_MESSAGE_PARAM", notifyparam);
				}
				else
				{
					// 转义后放入 JS 单引号字符串，防止脚本注入
					String escapedParam = notifyparam.replace("\\", "\\\\").replace("'", "\\'")
							.replace("\n", "\\n").replace("\r", "\\r");
					wa.execScript("root","javascript:window._PowerWindow.onShellCommand('"+escapedParam+"')");
					st=0;	
				}
				
			}
			
			Intent homeIntent = new Intent();
			// Starts the package's own PushService by action; setting the package makes the intent
			// explicit.
			homeIntent.setAction(SplashActivity.this.getPackageName()+".PushService");
			homeIntent.setPackage(SplashActivity.this.getPackageName());
			startService(homeIntent);
			
			// 首次启动时保证闪屏至少显示 st 毫秒
			if (mBFirstTime)
			{
				// Example: with st 2000 and 300 ms of work so far, 1700 ms are left to sleep; if
				// the work took longer than st, nothing sleeps.
				lst = System.currentTimeMillis() - lst;
				
				lst = st - lst;
				
				if (lst > 0)
				{					
					try
					{
						Thread.sleep(lst);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}											
				}
				
				
			}
			// Runs after the wait, and the result is then posted to mHandler because the UI step
			// must run on the main thread.
			PowerAssetManager.checkAppRunDir(SplashActivity.this);
			            
			mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
		}
	};
	/**
	 * Storage key for the first-open flag, read in mHandler and set to false once permissions are
	 * granted.
	 */
	private static String ISFIRSTOPEN = "is_first_open";
	/**
	 * Opens WindowActivity with id "root", fixed title and progress colors, and the start page
	 * from R.string.index, or index.html when that string is missing or empty. After this call, no
	 * later splash in the process waits for the minimum time.
	 */
	private void toNextActivity()
	{
		PowerApplication pa = (PowerApplication) getApplication();

		Intent mintent = new Intent(SplashActivity.this, WindowActivity.class);//设置要跳转的Activity

		mintent.putExtra(AppDefine.WIN_TITLE_BAR_COLOR, "#31c2bd");
		mintent.putExtra(AppDefine.WIN_PRO_COLOR, "#ffffff");
		
		
		Integer index = pa.getRserviceInstance().getRID("R.string.index");
		String indexurl = "index.html";
		if (index != null)
		{
			String idxstr = getString(index);
			if (idxstr != null && !"".equals(idxstr))
			{
				indexurl = idxstr;
			}
		}
		mintent.putExtra(AppDefine.WINURL,indexurl );
		mintent.putExtra(AppDefine.WINID, "root");
		
		SplashActivity.this.startActivity(mintent);//执行跳转
		
		overridePendingTransition(0, 0);
		
		mBFirstTime = false;   
		finish();
	}

	/**
	 * Can be called from the worker thread; mHandler builds the dialog itself on the main thread.
	 */
	public void createWaitDlg(String dlgMsg)
	{
		mHandler.obtainMessage(MSG_CREATEWAITDLG, dlgMsg).sendToTarget();
	}

	public  void closeWaitDlg()
	{
		mHandler.obtainMessage(MSG_CLOSEWAITDLG).sendToTarget();
	}

	/**
	 * Wires up the privacy popup once CommonPopupWindow has inflated its layout: the accept button
	 * and two clickable titles in the content text.
	 */
	@Override
	public void getChildView(View view, int layoutResId) {
		PowerApplication app = (PowerApplication) getApplication();
		RelativeLayout okRl = view.findViewById(app.getRserviceInstance().getRID("R.id.ok_Rl"));
		okRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XXPermissions.with(SplashActivity.this)
						.permission(permissions)
						.permission(Permission.Group.STORAGE)
						.request(new OnPermission()
						{
							// isAll is not checked, so any call here closes the popup, opens the
							// main window and clears the first-open flag so later launches skip
							// the popup; noPermission does nothing and leaves the popup up.
							@Override
							public void hasPermission(List<String> granted, boolean isAll)
							{
								commonPopupWindow.dismiss();
								toNextActivity();
								PowerStorage ps = (PowerStorage) app.getServiceManagerInstance().getService("pexStorage");
								ps.setBoolItem(0, ISFIRSTOPEN, false);

							}

							@Override
							public void noPermission(List<String> denied, boolean quick)
							{
							}
						});

			}
		});

		TextView contentTv = view.findViewById(app.getRserviceInstance().getRID("R.id.contentTv"));
		String content = getString(app.getRserviceInstance().getRID("R.string.private_popwindow_content").intValue());
		// Both titles must occur in the content string; otherwise indexOf returns -1 and setSpan
		// rejects the negative start.
		int userIndex = content.indexOf("《用户协议》");
		int privacyIndex = content.indexOf("《隐私政策》");
		SpannableString spannableString = new SpannableString(content);
		ClickableSpan userClick = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Opening the user agreement first asks for camera, audio and storage, and the
				// page opens only from hasPermission.
				XXPermissions.with(SplashActivity.this)
						.permission(Manifest.permission.CAMERA,
								Manifest.permission.RECORD_AUDIO)
						.permission(Permission.Group.STORAGE)
						.request(new OnPermission()
						{
							@Override
							public void hasPermission(List<String> granted, boolean isAll)
							{
								Intent mintent = new Intent(SplashActivity.this, WindowActivity.class);//设置要跳转的Activity
								mintent.putExtra(AppDefine.WINURL,"http://www.jobportal.example/app/protocolApp.action?division=2");
								// The window id is set to the same URL as the page.
								mintent.putExtra(AppDefine.WINID, "http://www.jobportal.example/app/protocolApp.action?division=2");
								SplashActivity.this.startActivity(mintent);//执行跳转
								overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							}

							@Override
							public void noPermission(List<String> denied, boolean quick) {
							}
						});
			}
		};
		ClickableSpan privacyClick = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent mintent = new Intent(SplashActivity.this, WindowActivity.class);//设置要跳转的Activity
				mintent.putExtra(AppDefine.WINURL,"http://www.jobportal.example/app/protocolApp.action?division=1");
				mintent.putExtra(AppDefine.WINID, "http://www.jobportal.example/app/protocolApp.action?division=1");
				SplashActivity.this.startActivity(mintent);//执行跳转
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		};

		// Each title is 6 characters including its book-title brackets, so each span covers
		// exactly one title.
		spannableString.setSpan(userClick, userIndex, userIndex+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(privacyClick, privacyIndex, privacyIndex+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		contentTv.setText(spannableString);
		// LinkMovementMethod is what makes the clickable spans respond to taps.
		contentTv.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
