/*
 * Wraps the update plugin that PluginFactory loads for Constants.PLUGIN_TYPE_UPDATE in one lazily
 * created instance. queryUpdate reaches the plugin only after init has stored a non-null result,
 * and otherwise it logs an error through isPluginReady.
 */
package com.beldaza.plugin;

import android.util.Log;

import com.beldaza.Constants;
import com.beldaza.IUpdate;
import com.beldaza.PluginFactory;

/** 
 * 对更新插件的封装，所有接口均为同步调用，当更新插件没有初始化或者初始化失败时，
 * 调用接口不会报错，但是会打印error日志，提示用户
 */
public class ZQBUpdate {

	// 单例对象
	private static ZQBUpdate instance;
	
	// 更新插件
	private IUpdate update;
	
	/**
	 * 构造方法，内部调用
	 */
	private ZQBUpdate() {
		
	}
	
	/**
	 * 判断更新插件是否初始化，内部调用
	 * @return boolean 如果插件被初始化了，返回true，否则返回false
	 */
	private boolean isPluginReady() {
		if(update == null) {
			Log.e("ZQSDK PLUGIN", "The update plugin is not inited or inited failed.");
			return false;
		}
		return true;
	}
	
	/**
	 * 获取ZQBUpdate的单例对象
	 * @return 返回ZQBUpdate对象
	 */
	public static ZQBUpdate getInstance() {
		if(instance == null) {
			instance = new ZQBUpdate();
		}
		return instance;
	}
	
	/**
	 * init接口，初始化更新插件
	 * @return NA
	 */
	public void init() {
		Log.d("ZQSDK PLUGIN", "ZQBUpdate init()");
		update = (IUpdate) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_UPDATE);
	}
	
	/**
	 * queryUpdate接口，启动一次版本更新检查
	 * @return NA
	 */
	public void queryUpdate() {
		Log.d("ZQSDK PLUGIN", "ZQBUpdate queryUpdate()");
		// Without a ready plugin no update check starts, and the caller gets no return value
		// saying so. Only the error log shows it.
		if(isPluginReady()) {
			update.queryUpdate();
		}
	}
}
