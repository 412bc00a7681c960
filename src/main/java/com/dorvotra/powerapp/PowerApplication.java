/*
 * Sets up the shared SDKs and the app's service objects once per process, before any activity
 * runs. onCreate starts the X5 web engine and stores itself as the static instance. It then builds
 * the resource-id lookup and passes the service-XML id from that lookup to the service manager.
 * Last, it starts crash reporting and JPush and may set a JVM-wide HTTP/HTTPS proxy. Activities
 * reach the lookup and the service manager through the getters.
 */
package com.dorvotra.powerapp;

import android.app.Application;
import android.os.StrictMode;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dorvotra.powerapp.core.ServiceManager;
import com.dorvotra.powerapp.sysservice.RService;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

public class PowerApplication extends Application {
	private static final String TAG = "JPush";
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static PowerApplication instance;   
	private RService rserviceInstance=null;	
	private ServiceManager serviceManagerInstance=null;
	
    public static PowerApplication getInstance(){
  	  return instance;
    }

	@Override
	  public void  onCreate(){
		  super.onCreate();

			//开启 X5 内核的免Wi-Fi下载功能
            QbSdk.setDownloadWithoutWifi(true);
		
			//初始化 X5 环境
			QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
				@Override
				public void onViewInitFinished(boolean b) {
					Log.e("app", " onViewInitFinished is "+b);
				}

				@Override
				public void onCoreInitFinished() {

				}
			};

			QbSdk.initX5Environment(getApplicationContext(), cb);
		  
    	  	instance = this;
			rserviceInstance=new RService();
			rserviceInstance.init(this.getPackageName());
			// The service manager needs the resource lookup already initialised, because its
			// config id R.xml.service is resolved through it.
			serviceManagerInstance=new ServiceManager();
			serviceManagerInstance.init(rserviceInstance.getRID("R.xml.service"),this);
			

			// Bugly 应用 id，资源中有配置时优先使用
			{
			Integer buglyid=rserviceInstance.getRID("R.string.buglyid");
			String buglyappid="YOUR_BUGLY_APP_ID";
			// The literal default stays when the string resource is missing or empty.
			if(buglyid!=null)
			{String id=getString(buglyid);
				if(id==null || "".equals(id))
				{}
				else
				{
					buglyappid=id;
				}
			}
			CrashReport.initCrashReport(getApplicationContext(), buglyappid, false);
			}

		//设置调试模式
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
			
			// 资源中配置了 host:port 时设置 http/https 代理
			{
				Integer httpproxyid=rserviceInstance.getRID("R.string.httpproxy");				
				
				if(httpproxyid!=null)
				{
					String proxy=getString(httpproxyid);
					if(proxy!=null && !"".equals(proxy))
					{
						// Only a value that splits into exactly two parts is used: "host:8080"
						// sets host and port for both schemes, while a bare host or a value with
						// extra colons is ignored.
						String[] ip_port=proxy.split(":");
						if(ip_port.length==2)
						{
							System.setProperty("http.proxyHost", ip_port[0]);
							System.setProperty("http.proxyPort",ip_port[1]);
							System.setProperty("https.proxyHost", ip_port[0]);
							System.setProperty("https.proxyPort",ip_port[1]);
						}
					}					
				}
				
			}
		    //使用空的 VmPolicy，允许以 file:// Uri 共享文件

			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();

	  }

	

	/**
	 * @return the rserviceInstance
	 */
	public RService getRserviceInstance() {
		return rserviceInstance;
	}

	/**
	 * @param rserviceInstance the rserviceInstance to set
	 */
	public void setRserviceInstance(RService rserviceInstance) {
		this.rserviceInstance = rserviceInstance;
	}

	/**
	 * @return the serviceManagerInstance
	 */
	public ServiceManager getServiceManagerInstance() {
		return serviceManagerInstance;
	}

	/**
	 * @param serviceManagerInstance the serviceManagerInstance to set
	 */
	public void setServiceManagerInstance(ServiceManager serviceManagerInstance) {
		this.serviceManagerInstance = serviceManagerInstance;
	}
}
