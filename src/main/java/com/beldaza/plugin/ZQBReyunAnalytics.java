/*
 * Wraps the Reyun analytics plugin that PluginFactory loads for Constants.PLUGIN_TYPE_REYUN,
 * behind one lazily created instance. init stores the plugin. Every other method checks that field
 * and, when it is set, forwards its arguments unchanged and in the same order. Before init, or
 * when the factory returned null, calls only write a debug log and return quietly, and isSupport
 * answers false without asking the plugin.
 */
package com.beldaza.plugin;

import android.util.Log;

import com.beldaza.Constants;
import com.beldaza.IReYunAnalytics;
import com.beldaza.PluginFactory;

/**
 * 对瑞云统计插件的封装，所有接口均为同步调用，当统计插件没有初始化或者初始化失败时，
 * 调用接口不会报错
 */
public class ZQBReyunAnalytics {
	
	// 单例对象
	private static ZQBReyunAnalytics instance;
	
	// 瑞云统计接口
	private IReYunAnalytics reyunAnalytics;
	
	/**
	 * 构造方法，内部调用
	 */
	private ZQBReyunAnalytics() {
		
	}
	
	/**
	 * 获取ZQBReyunAnalytics的单例对象
	 * @return 返回ZQBReyunAnalytics对象
	 */
	public static ZQBReyunAnalytics getInstance() {
		// Only the first call creates the instance. Later calls return the same object, together
		// with whatever plugin init stored in it.
		if(instance == null) {
			instance = new ZQBReyunAnalytics();
		}
		return instance;
	}
	
	/**
	 * exitSdk接口，通知瑞云统计退出游戏
	 * @return NA
	 */
	public void exitSdk() {
		Log.d("ZQSDK PLUGIN", "ZQBReyunAnalytics exitSdk()");
		if(reyunAnalytics != null) {
			reyunAnalytics.exitSdk();
		}
	}
	
	/**
	 * init接口，初始化统计插件
	 * @return NA
	 */
	public void init() {
		Log.d("ZQSDK PLUGIN", "ZQBReyunAnalytics init()");
		// A second init replaces the stored plugin with the factory's new result. If that result
		// is null, every later call goes quiet again.
		reyunAnalytics = (IReYunAnalytics) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_REYUN);
	}
	
	/**
	 * isSupport接口，判断当前瑞云统计插件是否支持特定的接口
	 * methodName : 要判断的接口名称
	 * @return boolean 如果接口被支持，则返回ture，否则返回false
	 */
	public boolean isSupport(String methodName) {
		// A false answer here can mean either that the plugin lacks the method or that no plugin
		// is loaded at all.
		return reyunAnalytics == null ? false : reyunAnalytics.isSupportMethod(methodName);
	}
	
	/**
	 * login接口，上传玩家登录数据
	 * @return NA
	 */
	public void login(String accountId, int level, String serverId, String age, String roleName) {
		Log.d("ZQSDK PLUGIN", "ZQBReyunAnalytics login()");
		if(reyunAnalytics != null) {
			reyunAnalytics.login(accountId, level, serverId, age, roleName);
		}
	}
	
	/**
	 * register接口，向瑞云统计注册成功信息
	 * @return NA
	 */
	public void register(String accountId, String accountType, String age, String serverId, String roleName) {
		Log.d("ZQSDK PLUGIN", "ZQBReyunAnalytics register()");
		if(reyunAnalytics != null) {
			reyunAnalytics.register(accountId, accountType, age, serverId, roleName);
		}
	}
	
	/**
	 * setPayment接口，向瑞云统计上传充值数据
	 * @return NA
	 */
	public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount, int level) {
		Log.d("ZQSDK PLUGIN", "ZQBReyunAnalytics setPayment()");
		if(reyunAnalytics != null) {
			// currencyAmount and virtualCoinAmount are floats, so callers holding doubles must
			// narrow them first. level is the only argument that setPaymentStart does not carry.
			reyunAnalytics.setPayment(transactionId, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount, level);
		}
	}
	
	/**
	 * setPaymentStart接口，向瑞云统计上传玩家开始充值
	 * @return NA
	 */
	public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
		Log.d("ZQSDK PLUGIN", "ZQBReyunAnalytics setPaymentStart()");
		if(reyunAnalytics != null) {
			reyunAnalytics.setPaymentStart(transactionId, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount);
		}
	}
}
