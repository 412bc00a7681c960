/*
 * Reads service entries from an XML resource once, creates singleton service instances up front
 * and keeps each entry's configuration keyed by its id, while non-singleton services are built
 * fresh on every getService call. bindWebView hands out an increasing integer sid, records the
 * activity (and, for android.webkit views, the WebView) under it, and exposes every loaded service
 * whose jscall is "1" to JavaScript under its id. Services are exposed only if init has already
 * loaded them when a view is bound. Sid generation and activity-map puts and iteration each take
 * their own lock.
 */
package com.dorvotra.powerapp.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.dorvotra.powerapp.activity.WindowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * service管理类
 */
public class ServiceManager {
	/**
	 * Set by the first loadService call so that later calls return early; nothing resets it.
	 */
	private   boolean    mbInited         = false;
	/**
	 * Last sid handed out; because getNewSid pre-increments, the first bound screen gets sid 1,
	 * which removeAllActivity keeps.
	 */
	private   int        mSidSeq          = 0;
	private Object       mLockSidSeq      = new Object();//针对mSidSeq的锁 
	private    Logger     logger = LoggerFactory.getLogger(getClass());
	//BaseService 对象  使用 Service ID 做 key
	private   ConcurrentHashMap<String, BaseService> mMapService       = new ConcurrentHashMap<String, BaseService> ();
	
	//Service配置对象 使用 Service ID 做 key
	private    ConcurrentHashMap<String,ServiceBean>  mMapServiceBean  = new ConcurrentHashMap<String, ServiceBean>();
	private    Object  mLockmMapSidActivity =  new Object(); //防止 mMapSidActivity 同时put 和 遍历
	private    ConcurrentHashMap<Integer, Activity>   mMapSidActivity  = new ConcurrentHashMap<Integer, Activity> ();
	private    ConcurrentHashMap<Integer,WebView>     mMapSidWebView   = new   ConcurrentHashMap<Integer, WebView>();

	/**
	 * Only the first call has any effect; later calls are logged and ignored by loadService.
	 */
	public  void init(int serviceXMlResId ,Context context){
    	loadService(serviceXMlResId, context);
	}
	
    /**
     * 将service和webview一起与界面绑定
     * @param activity  界面activity
     * @param  webview
     * @return 界面id
     */

	@SuppressLint("SetJavaScriptEnabled")
    public  int  bindWebView(Activity activity , WebView webview){
    	int sid= getNewSid();//界面id
    	synchronized (mLockmMapSidActivity) {
    		mMapSidActivity.put(sid, activity);  //注册      界面与 界面id  绑定 
		} 	
    	mMapSidWebView.put(sid,  webview);          //将界面对应的webview对象和界面id绑定
    	// Each service configured with jscall "1" becomes a JavaScript object named by its id, so
    	// an id "device" is reachable from page scripts as device.
    	Set<String> keyset =   mMapServiceBean.keySet();
    	for(String key: keyset){
    		if("1".equals(mMapServiceBean.get(key).getJscall()))
    	              webview.addJavascriptInterface(mMapService.get(key), key);//在js调用中注册对象
    	}
    	return sid;
    }
	
    @SuppressLint("SetJavaScriptEnabled")
    public  int  bindWebView(Activity activity , com.tencent.smtt.sdk.WebView webview){
    	// This overload records only the activity, so getWebView returns null for the sid it
    	// returns.
    	int sid= getNewSid();//界面id
    	synchronized (mLockmMapSidActivity) {
    		mMapSidActivity.put(sid, activity);  //注册      界面与 界面id  绑定 
		} 	
    	Set<String> keyset =   mMapServiceBean.keySet();
    	for(String key: keyset){
    		if("1".equals(mMapServiceBean.get(key).getJscall()))
    	             webview.addJavascriptInterface(mMapService.get(key), key);//在js调用中注册对象
    	}
    	return sid;
    }
    
    /**
     * 加载并初始化所有的service信息
     * @param      xml文件ID     从XML文件中解析配置的service信息
     */
	private   synchronized  void  loadService(int serviceXMlResId,Context context){
		if(mbInited){
			Log.e("ServiceManager", "重复调用loadService，系统将忽略本次调用");
			return;
		}
		else{
			mbInited = true;
		}
		// The parser starts before the first event; the loop below walks events until
		// END_DOCUMENT.
		XmlResourceParser xmlParser = context.getResources().getXml(serviceXMlResId);
		int initCount = 0;
		try {
			// Only START_TAG events named "service" do work: all their attributes are copied by
			// name into a map. A parse or IO error ends the loop and is only printed, keeping the
			// services already initialised.
			while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
					if (xmlParser.getName().equals("service")) {
						Map<String,String> map  =   new HashMap<String,String>();
						for(int i=0;i<xmlParser.getAttributeCount();i++){
							map.put(xmlParser.getAttributeName(i), xmlParser.getAttributeValue(i));
						}
						ServiceBean serviceBean =  serviceFromMap(map);
						// initCount counts only entries that passed validation and, for
						// singletons, were instantiated.
						if(initService(serviceBean, context)){
							initCount++;
							Log.d("ServiceManager", "初始化服务："+serviceBean.getId()+"完毕");
						}	
					} 
					else if (xmlParser.getEventType() == XmlPullParser.END_TAG) {
					}
				} 
				else if (xmlParser.getEventType() == XmlPullParser.TEXT) {
				}
				xmlParser.next();
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("初始化", "初始化service完毕，共加载："+initCount+" 个service");
	}
	
	private ServiceManager.ServiceBean serviceFromMap(Map<String,String> map) {
		// getFields returns only public fields, so only the id, classname, singleton and jscall
		// attributes are copied; other attributes are ignored and missing ones keep their
		// defaults. Example: <service id="a" classname="x.Y" jscall="1"/> gives singleton "1".
		Field[] fs =  ServiceBean.class.getFields();
		ServiceBean service = new ServiceBean();
		for(Field f:fs){
			if(map.containsKey(f.getName()))
			{
				try {
					f.set(service, map.get(f.getName()));
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("转换错误", "从配置中转换service对象错误");
				}
			}
		}
		
		return service;
	}

	private    boolean   initService(ServiceBean  serviceBean ,Context context){
		  // A missing id or classname attribute leaves the "" default, which is rejected here.
		  if("".equals(serviceBean.getId())){
			  Log.e("错误", "当前service未配置id:"+serviceBean.toString());
			  return false;
		  }
		  if("".equals(serviceBean.getClassname())){
			  Log.e("错误", "当前service未配置classname:"+serviceBean.toString());
			  return false;
		  }
		  // The configuration is stored before instantiation, so if a singleton fails to build,
		  // getService still finds the id but logs a missing instance and returns null.
		  mMapServiceBean.put(serviceBean.getId(), serviceBean);//将该service加入map中
		  if("1".equals(serviceBean.getSingleton()))                             //对于单例模式
		  {
			  try {
				// Needs a no-argument constructor and a BaseService subtype; any other failure,
				// including a failed cast, lands in the generic catch and returns false.
				BaseService instance = (BaseService)Class.forName(serviceBean.getClassname()).newInstance();
				//加入到ServiceManager的Map中
				mMapService.put(serviceBean.getId(), instance);
				return true;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.e("ServiceManager", "根据配置无法找到类："+serviceBean.getClassname());
			}catch (Exception e) {
				e.printStackTrace();
				Log.e("ServiceManager", "根据配置创建service失败："+serviceBean.getClassname());
			}
			return false;
		  }
		  else{
			  //service不是单例的，不提前加载
			  return true;
		  }

	}

	private   int  getNewSid(){
		// Pre-increment under the lock gives each caller a distinct value: 1, 2, 3 and so on.
		synchronized (mLockSidSeq) {
			return ++mSidSeq;//新界面id增长1    获取并将序号加1
		}

	}

	 //获取对应界面id的activity
	public  Activity  getActivity(int sid){
		synchronized (mLockmMapSidActivity) {
			return    mMapSidActivity.get(sid);//根据界面id获取相应的界面对象
		}
	}
	/**
	 * Copies the activities under the lock, so callers get a snapshot that later binds or removals
	 * don't change.
	 */
	public List<Activity>  getAllActivity(){
		List<Activity> result = new ArrayList<Activity>();
		synchronized (mLockmMapSidActivity) {
			Set<Integer> keySet =  mMapSidActivity.keySet();
			for(int key: keySet){
				result.add(mMapSidActivity.get(key));
			}
		}

		return   result;
	}

	/**
	 * Keeps every entry whose activity is the same object as sid 1's. If sid 1 is absent,
	 * indexActivity is null, and since map values are never null, every entry is removed. WebView
	 * entries are left untouched.
	 */
	public  void  removeAllActivity( ){
		//除了界面id为1的界面，所有的界面被移除
		WindowActivity indexActivity =  (WindowActivity) mMapSidActivity.get(1);     
		synchronized (mLockmMapSidActivity) {
			Set<Integer> keySet =  mMapSidActivity.keySet();
			for(int key: keySet){
				if(mMapSidActivity.get(key) !=indexActivity )
				{
					mMapSidActivity.remove(key);
				}
			}
		}
	}
	public  WebView getWebView(int sid){
		return mMapSidWebView.get(sid);
	}

	/**
	 * Unknown ids and singletons without an instance give null; singletons return the shared
	 * instance; others get a new object per call.
	 */
	public BaseService getService(String id){
		//拿到service的插件配置
		if(!mMapServiceBean.containsKey(id)){
			Log.e("ServiceManager", "获取ID为："+id+"的服务失败!");
			logger.error("ServiceManager,获取ID为："+id+"的服务失败,MapSize:"+mMapService.size()+",this="+this);
			return null;
		}
		ServiceBean  serviceBean  =  mMapServiceBean.get(id);
		if("1".equals(serviceBean.getSingleton())){
			if(!mMapService.containsKey(id)){
				Log.e("ServiceManager", "获取ID为："+id+"的服务实例失败!");

				return null; 
			}
			else{
				if(logger.isDebugEnabled())
					logger.debug("ServiceManager,获取ID为："+id+"的服务，返回："+mMapService.get(id)+",MapSize:"+mMapService.size()+",this="+this);
				return  mMapService.get(id);
			}
		}
		else{
			try {
				// A new, uncached instance is built on each call for non-singleton services.
				return  (BaseService)Class.forName(serviceBean.getClassname()).newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.e("ServiceManager", "根据配置无法找到类："+serviceBean.getClassname());
			}catch (Exception e) {
				e.printStackTrace();
				Log.e("ServiceManager", "根据配置创建service失败："+serviceBean.getClassname());
			}
			return null;
		}

	}

	//将界面对象移除sidActivity
	public  void  removeActivity(Activity activity){
		// Matches by reference and removes only the first sid found for that activity; the
		// concurrent map's key set tolerates removal during iteration.
		Set<Integer> keys =  mMapSidActivity.keySet();
		for(Integer key : keys){
			if(mMapSidActivity.get(key) == activity) {
				mMapSidActivity.remove(key);
				break;
			}
		}
	}
	//将WebView对象移除sidWebview
	public  void  removeWebView(WebView webview){
		Set<Integer> keys =  mMapSidWebView.keySet();
		for(Integer key : keys){
			if(mMapSidWebView.get(key) == webview) {
				mMapSidWebView.remove(key);
				break;
			}	
		}
	}
	/**
	 * service 配置对象
	 */
	public   class  ServiceBean{
		/**
		 * Has no default, so it stays null unless configured; callers compare with "1".equals to
		 * stay null-safe.
		 */
		public  String  jscall;
		public  String  id      = "";
		public  String  classname ="";
		/**
		 * Services are singletons unless the XML sets another value.
		 */
		public  String  singleton = "1";
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getSingleton() {
			return singleton;
		}
		public void setSingleton(String singleton) {
			this.singleton = singleton;
		}
		public String getJscall() {
			return jscall;
		}
		public void setJscall(String jscall) {
			this.jscall = jscall;
		}
		@Override
		public String toString(){
			// Serialises the fields as JSON for the error logs in initService.
			return  new Gson().toJson(this);
		}
		public String getClassname() {
			return classname;
		}
		public void setClassname(String classname) {
			this.classname = classname;
		}
	}
}
