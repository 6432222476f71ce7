package com.beldaza.plugin;

import android.app.Activity;
import android.util.Log;

import com.beldaza.Constants;
import com.beldaza.ITDAnalytics;
import com.beldaza.PluginFactory;

/**
 * Wraps the TalkingData plugin the same way ZQBAnalytics wraps its plugin. Every call does nothing
 * until init() stores a plugin, and nothing is logged at error level.
 */
public class ZQBTDAnalytics {

	// 单例对象
	private static ZQBTDAnalytics instance;
	
	private ITDAnalytics tdAnalytics;
	
	private ZQBTDAnalytics() {
		
	}
	
	/**
	 * 获取ZQBTDAnalytics的单例对象
	 * @return 返回ZQBTDAnalytics对象
	 */
	public static ZQBTDAnalytics getInstance() {
		if(instance == null) {
			instance = new ZQBTDAnalytics();
		}
		return instance;
	}
	
	/**
	 * 初始化TDAnalytics插件
	 * @return NA
	 */
	public void init() {
		Log.d("ZQSDK PLUGIN", "ZQBTDAnalytics init()");
		// Each call replaces the stored plugin with the factory's result, and null restores the
		// no-op state. The cast throws ClassCastException if the object is not an ITDAnalytics.
		tdAnalytics = (ITDAnalytics) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_TD);
	}
	
	/**
	 * isSupport接口，判断当前统计插件是否支持特定的接口
	 * methodName : 要判断的接口名称
	 * @return boolean 如果接口被支持，则返回ture，否则返回false
	 */
	public boolean isSupport(String methodName) {
		// Returns false before init() or after a failed init, without logging.
		return tdAnalytics == null ? false : tdAnalytics.isSupportMethod(methodName);
	}
	
	/**
	 * account接口，在TD统计SDK中，对应于用户标识
	 * accountId, 用于标识账号的唯一id
	 * accountType，用于标识账号的类型
	 * accountName，用于标识账号的名称
	 * gameServer，用于标识游戏的大区
	 * @return NA
	 */
	public void account(String accountId, int accountType, String accountName, String gameServer) {
		Log.d("ZQSDK PLUGIN", "ZQBTDAnalytics account()");
		if(tdAnalytics != null) {
			// accountType is an int here, whereas ZQBReyunAnalytics takes it as a String.
			tdAnalytics.account(accountId, accountType, accountName, gameServer);
		}
	}
	
	/**
	 * 在游戏生成订单时，添加TalkingData订单统计事件
	 * orderId : 订单号
	 * item : 订单商品名称
	 * currencyType : 支付使用的货币类型
	 * currencyAmount : 支付的货币量
	 * virtualCurrencyAmount : 购买的虚拟币量
	 * paymentType : 支付渠道
	 * @return NA
	 */
	public void onChargeRequest(String orderId, String item, String currencyType, double currencyAmount, double virtualCurrencyAmount, String paymentType) {
		Log.d("ZQSDK PLUGIN", "ZQBTDAnalytics onChargeRequest()");
		if(tdAnalytics != null) {
			// Both amounts are doubles and are passed through unchanged.
			tdAnalytics.onChargeRequest(orderId, item, currencyType, currencyAmount, virtualCurrencyAmount, paymentType);
		}
	}
	
	/**
	 * onChargeSuccess接口
	 * 在游戏支付成功时，添加TalkingData支付成功统计事件
	 * pid支付标识
	 * @return NA
	 */
	public void onChargeSuccess(String pid) {
		Log.d("ZQSDK PLUGIN", "ZQBTDAnalytics onChargeSuccess()");
		if(tdAnalytics != null) {
			tdAnalytics.onChargeSuccess(pid);
		}
	}
	
	/**
	 * 游戏在进入后台时调用
	 * @param activity
	 * @return NA
	 */
	public void onPause(Activity activity) {
		Log.d("ZQSDK PLUGIN", "ZQBTDAnalytics onPause()");
		if(tdAnalytics != null) {
			// onPause and onResume here take an Activity, not a Context as in ZQBAnalytics.
			tdAnalytics.onPause(activity);
		}
	}
	
	/**
	 * 游戏从后台恢复时调用
	 * @param activity
	 * @return NA
	 */
	public void onResume(Activity activity) {
		Log.d("ZQSDK PLUGIN", "ZQBTDAnalytics onResume()");
		if(tdAnalytics != null) {
			tdAnalytics.onResume(activity);
		}
	}
}
