package com.beldaza.plugin;

import android.content.Intent;
import android.util.Log;

import com.beldaza.Constants;
import com.beldaza.IShare;
import com.beldaza.PluginFactory;
import com.beldaza.ShareParams;

/**
 * 对分享插件的封装，所有接口均为同步调用，当分享插件没有初始化或者初始化失败时，
 * 调用接口不会报错，但是会打印error日志，提示用户
 */
public class ZQBShare {

	// 单例对象
	private static ZQBShare instance;
	
	// 分享插件
	private IShare share;
	
	/**
	 * 构造方法，内部调用
	 */
	private ZQBShare() {
		
	}
	
	/**
	 * 判断分享插件是否初始化，内部调用
	 * @return boolean 如果插件被初始化了，返回true，否则返回false
	 */
	private boolean isPluginReady() {
		// A missing plugin is logged at error level on every call, isSupport included.
		if(share == null) {
			Log.e("ZQSDK PLUGIN", "The share plugin is not inited or inited failed.");
			return false;
		}
		return true;
	}
	
	/**
	 * 获取ZQBShare的单例对象
	 * @return 返回ZQBShare对象
	 */
	public static ZQBShare getInstance() {
		if(instance == null) {
			instance = new ZQBShare();
		}
		return instance;
	}
	
	/**
	 * init接口，初始化分享插件
	 * @return NA
	 */
	public void init() {
		Log.d("ZQSDK PLUGIN", "ZQBShare init()");
		share = (IShare) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_SHARE);
	}
	
	/**
	 * isSupport接口，判断当前分享插件是否支持特定的接口
	 * methodName : 要判断的接口名称
	 * @return boolean 如果接口被支持，则返回ture，否则返回false
	 */
	public boolean isSupport(String methodName) {
		return isPluginReady() ? share.isSupportMethod(methodName) : false;
	}
	
	/**
	 * onActivityResult接口，将Activity的结果转发给分享插件
	 * @param requestCode : 请求码
	 * @param resultCode : 结果码
	 * @param data : 返回的意图对象
	 * @return NA
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ZQSDK PLUGIN", "ZQBShare onActivityResult()");
		// The result is forwarded only while a plugin is loaded, and it is dropped after the error
		// log otherwise.
		if(isPluginReady()) {
			share.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 分享接口
	 * @param params : 分享参数的包装对象
	 * @return NA
	 */
	public void share(ShareParams params) {
		Log.d("ZQSDK PLUGIN", "ZQBShare share()");
		// params must not be null. toString() runs before the readiness check, so a null throws
		// even when no plugin is loaded.
		Log.d("ZQSDK PLUGIN", "ZQBShare ShareParams:" + params.toString());
		if(isPluginReady()) {
			share.share(params);
		}
	}
}
