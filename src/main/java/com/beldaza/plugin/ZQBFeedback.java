/*
 * Holds one lazily created wrapper around the feedback plugin that PluginFactory returns for
 * Constants.PLUGIN_TYPE_FEEDBACK, and init must run before openFeedback or isSupport can reach it.
 * Until then, or when the factory returned null, each call logs an error through isPluginReady and
 * returns without touching the plugin.
 */
package com.beldaza.plugin;

import android.util.Log;

import com.beldaza.Constants;
import com.beldaza.IFeedback;
import com.beldaza.PluginFactory;

/**
 * 对玩家反馈插件的封装，所有接口均为同步调用，当玩家反馈插件没有初始化或者初始化失败时，
 * 调用接口不会报错，但是会打印error日志，提示用户
 */
public class ZQBFeedback {

	// 单例对象
	private static ZQBFeedback instance;
	
	// 玩家反馈插件
	private IFeedback feedback;
	
	/**
	 * 构造方法，内部调用
	 */
	private ZQBFeedback() {
		
	}
	
	/**
	 * 判断玩家反馈插件是否初始化，内部调用
	 * @return boolean 如果插件被初始化了，返回true，否则返回false
	 */
	private boolean isPluginReady() {
		// Shared guard for both public calls, so a missing plugin gives an error log line instead
		// of a NullPointerException.
		if(feedback == null) {
			Log.e("ZQSDK PLUGIN", "The feedback plugin is not inited or inited failed.");
			return false;
		}
		return true;
	}
	
	/**
	 * 获取ZQBFeedback的单例对象
	 * @return 返回ZQBFeedback对象
	 */
	public static ZQBFeedback getInstance() {
		if(instance == null) {
			instance = new ZQBFeedback();
		}
		return instance;
	}
	
	/**
	 * init接口，初始化玩家反馈插件
	 * @return NA
	 */
	public void init() {
		Log.d("ZQSDK PLUGIN", "ZQBFeedback init()");
		// Calling init again replaces the stored plugin with whatever the factory returns this
		// time, null included.
		feedback = (IFeedback) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_FEEDBACK);
	}
	
	/**
	 * isSupport接口，判断当前玩家反馈插件是否支持特定的接口
	 * methodName : 要判断的接口名称
	 * @return boolean 如果接口被支持，则返回ture，否则返回false
	 */
	public boolean isSupport(String methodName) {
		return isPluginReady() ? feedback.isSupportMethod(methodName) : false;
	}
	
	/**
	 * openFeedback接口，打开玩家反馈页面
	 * @return NA
	 */
	public void openFeedback() {
		Log.d("ZQSDK PLUGIN", "ZQBFeedback openFeedback()");
		if(isPluginReady()) {
			feedback.openFeedback();
		}
	}
}
