/*
 * Forwards login, registration, purchase, pause, resume and exit events to the Toutiao analytics
 * plugin that PluginFactory returns for Constants.PLUGIN_TYPE_TOUTIAO, through one lazily created
 * instance. init must run first to store the plugin. Until then, or when the factory returned
 * null, each forwarding method only logs and isSupport returns false.
 */
package com.beldaza.plugin;

import android.app.Activity;
import android.util.Log;

import com.beldaza.Constants;
import com.beldaza.ITouTiaoAnalytics;
import com.beldaza.PluginFactory;

/**
 * No error is logged when the plugin is absent, unlike the feedback and update wrappers, so a
 * missing plugin shows only through the debug lines.
 */
public class ZQBToutiaoAnalytics {

	// 单例对象
	private static ZQBToutiaoAnalytics instance;
	
	// 头条统计插件
	private ITouTiaoAnalytics toutiaoAnalytics;
	
	/**
	 * 构造方法，内部调用
	 */
	private ZQBToutiaoAnalytics() {
		
	}
	
	/**
	 * 获取ZQBToutiaoAnalytics的单例对象
	 * @return 返回ZQBToutiaoAnalytics对象
	 */
	public static ZQBToutiaoAnalytics getInstance() {
		if(instance == null) {
			instance = new ZQBToutiaoAnalytics();
		}
		return instance;
	}
	
	/**
	 * exitSdk接口，通知头条统计退出游戏
	 * @return NA
	 */
	public void exitSdk() {
		Log.d("ZQSDK PLUGIN", "ZQBToutiaoAnalytics exitSdk()");
		if(toutiaoAnalytics != null) {
			toutiaoAnalytics.exitSdk();
		}
	}
	
	/**
	 * init接口，初始化统计插件
	 * @return NA
	 */
	public void init() {
		Log.d("ZQSDK PLUGIN", "ZQBToutiaoAnalytics init()");
		toutiaoAnalytics = (ITouTiaoAnalytics) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_TOUTIAO);
	}
	
	/**
	 * isSupport接口，判断当前头条统计插件是否支持特定的接口
	 * methodName : 要判断的接口名称
	 * @return boolean 如果接口被支持，则返回ture，否则返回false
	 */
	public boolean isSupport(String methodName) {
		return toutiaoAnalytics == null ? false : toutiaoAnalytics.isSupportMethod(methodName);
	}
	
	/**
	 * login接口，上传玩家登录数据
	 * @return NA
	 */
	public void login(String authorType, String userUniqueID, boolean authorStatus) {
		Log.d("ZQSDK PLUGIN", "ZQBToutiaoAnalytics login()");
		if(toutiaoAnalytics != null) {
			// The plugin receives userUniqueID first and authorType second, the reverse of this
			// method's own parameter order. A change to either signature must keep that mapping
			// aligned.
			toutiaoAnalytics.login(userUniqueID, authorType, authorStatus);
		}
	}
	
	/**
	 * onPause接口，通知SDK游戏从前台进入后台
	 * @return NA
	 */
	public void onPause(Activity activity) {
		Log.d("ZQSDK PLUGIN", "ZQBTouTiaoAnalytics onPause()");
		if(toutiaoAnalytics != null) {
			toutiaoAnalytics.onPause(activity);
		}
	}
	
	/**
	 * onResume接口，通知SDK游戏从后台进入前台
	 * @return NA
	 */
	public void onResume(Activity activity) {
		Log.d("ZQSDK PLUGIN", "ZQBTouTiaoAnalytics onResume()");
		if(toutiaoAnalytics != null) {
			toutiaoAnalytics.onResume(activity);
		}
	}
	
	/**
	 * register接口，上传玩家注册数据
	 * @return NA
	 */
	public void register(String authorType, boolean authorStatus) {
		Log.d("ZQSDK PLUGIN", "ZQBToutiaoAnalytics register()");
		if(toutiaoAnalytics != null) {
			// Unlike login, register passes no user id, only the author type and its status.
			toutiaoAnalytics.register(authorType, authorStatus);
		}
	}
	
	/**
	 * setPurchase接口，上传玩家购买数据
	 * @return NA
	 */
	public void setPurchase(String contentType, String contentName, String contentId, int contentNum, String paymentChannel, String currency, boolean isSuccess, int amount) {
		Log.d("ZQSDK PLUGIN", "ZQBToutiaoAnalytics setPayment()");
		if(toutiaoAnalytics != null) {
			// All eight arguments go through in the same order. amount is an int, so any
			// fractional price must be converted by the caller.
			toutiaoAnalytics.setPurchase(contentType, contentName, contentId, contentNum, paymentChannel, currency, isSuccess, amount);
		}
	}
}
