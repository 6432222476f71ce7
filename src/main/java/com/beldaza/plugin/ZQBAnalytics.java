package com.beldaza.plugin;

import android.content.Context;
import android.util.Log;

import com.beldaza.Constants;
import com.beldaza.IAnalytics;
import com.beldaza.PluginFactory;

/**
 * 对统计插件的封装，所有接口均为同步调用，当统计插件没有初始化或者初始化失败时，
 * 调用接口不会报错
 */
public class ZQBAnalytics {

	// 单例对象
	private static ZQBAnalytics instance;
	
	// 内部统计接口
	private IAnalytics analytics;
	
	/**
	 * 构造方法，内部调用
	 */
	private ZQBAnalytics() {
		
	}
	
	/**
	 * actionBonus接口，通知SDK玩家获得了道具
	 * item : 道具名称
	 * itemNumber : 道具数量
	 * itemTotalPrice : 道具总价
	 * actionType : 获得道具的方式
	 * @return NA
	 */
	public void bonus(String item, int itemNumber, double itemTotalPrice, int actionType) {
		// This log line is written even when no plugin is loaded, so it records calls made, not
		// events delivered.
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics bonus() item:" + item + " num:" + itemNumber + " price:" + itemTotalPrice + " trigger:" + actionType);
		// This null check makes every call a silent no-op until init() has stored a plugin, or
		// when the factory returned null. Only the debug log runs then, and nothing is logged at
		// error level.
		if(analytics != null) {
			analytics.bonus(item, itemNumber, itemTotalPrice, actionType);
		}
	}
	
	/**
	 * actionBuy接口，通知SDK玩家购买了道具
	 * item : 道具名称
	 * itemNumber : 道具数量
	 * itemTotalPrice : 道具总价
	 * @return NA
	 */
	public void buy(String item, int itemNumber, double itemTotalPrice) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics buy() item:" + item + " num:" + itemNumber + " price:" + itemTotalPrice);
		if(analytics != null) {
			analytics.buy(item, itemNumber, itemTotalPrice);
		}
	}

	/**
	 * actionFailLevel接口，通知SDK玩家未通过关卡
	 * levelID : 未通过的关卡ID
	 * @return NA
	 */
	public void failLevel(String levelID) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics failLevel() level:" + levelID);
		if(analytics != null) {
			analytics.failLevel(levelID);
		}
	}

	/**
	 * actionFailTask接口，通知SDK玩家未完成任务
	 * taskDetail : 任务的详细内容
	 * @return NA
	 */
	public void failTask(String taskDetail) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics failTask()");
		if(analytics != null) {
			analytics.failTask(taskDetail);
		}
	}

	/**
	 * actionFinishLevel接口，通知SDK玩家完成了关卡
	 * levelID : 完成的关卡ID
	 * @return NA
	 */
	public void finishLevel(String levelID) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics finishLevel() level:" + levelID);
		if(analytics != null) {
			analytics.finishLevel(levelID);
		}
	}

	/**
	 * actionFinishTask接口，通知SDK玩家完成了任务
	 * taskDetail : 完成的任务详细内容
	 * @return NA
	 */
	public void finishTask(String taskDetail) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics finishTask()");
		if(analytics != null) {
			analytics.finishTask(taskDetail);
		}
	}

	/**
	 * 获取ZQBAnalytics的单例对象
	 * @return 返回ZQBAnalytics对象
	 */
	public static ZQBAnalytics getInstance() {
		// The instance is created on the first call and reused afterwards. The plugin reference
		// lives on this one instance, so init() on it affects every caller.
		if(instance == null) {
			instance = new ZQBAnalytics();
		}
		return instance;
	}
	
	/**
	 * init接口，初始化统计插件
	 * @return NA
	 */
	public void init() {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics init()");
		// Each call replaces the stored plugin with the factory's result, and a null result puts
		// every method back into its no-op state. The cast throws ClassCastException if the
		// factory returns an object that does not implement IAnalytics.
		analytics = (IAnalytics) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_ANALYTICS);
	}
	
	/**
	 * isSupport接口，判断当前统计插件是否支持特定的接口
	 * methodName : 要判断的接口名称
	 * @return boolean 如果接口被支持，则返回ture，否则返回false
	 */
	public boolean isSupport(String methodName) {
		// Returns false before init() or after a failed init, without logging, so callers can
		// probe support at any time.
		return analytics == null ? false : analytics.isSupportMethod(methodName);
	}
	
	/**
	 * actionLevelup接口，通知SDK玩家升级了
	 * level : 升级后的玩家等级
	 * @return NA
	 */
	public void levelup(int level) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics levelup() level:" + level);
		if(analytics != null) {
			analytics.levelup(level);
		}
	}
	
	/**
	 * actionLogin接口，通知SDK玩家登录了游戏
	 * userid : 玩家的ID
	 * @return NA
	 */
	public void login(String userid) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics login() userid:" + userid);
		if(analytics != null) {
			analytics.login(userid);
		}
	}
	
	/**
	 * actionLogout接口，通知SDK玩家登出了游戏
	 * @return NA
	 */
	public void logout() {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics logout()");
		if(analytics != null) {
			analytics.logout();
		}
	}
	
	/**
	 * actionPauseGame接口，通知SDK游戏进入后台了
	 * @return NA
	 */
	public void onPause(Context context) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics onPause()");
		if(analytics != null) {
			// The Context is forwarded only while a plugin is loaded. If init() runs between a
			// pause and its resume, the plugin sees the resume without the pause.
			analytics.onPause(context);
		}
	}
	
	/**
	 * actionResumeGame接口，通知SDK游戏从后台进入前台了
	 * @return NA
	 */
	public void onResume(Context context) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics onResume()");
		if(analytics != null) {
			analytics.onResume(context);
		}
	}
	
	/**
	 * actionPay接口，通知SDK玩家付费充值了
	 * amountOfMoney : 充值数额
	 * amountOfCoin : 充值获得的游戏币数量
	 * @return NA
	 */
	public void pay(double amountOfMoney, int amountOfCoin) {
		// amountOfMoney stays a double all the way to the plugin, and no rounding happens here.
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics pay() money:" + amountOfMoney + " num:" + amountOfCoin);
		if(analytics != null) {
			analytics.pay(amountOfMoney, amountOfCoin);
		}
	}
	
	/**
	 * actionStartLevel接口，通知SDK玩家开始了某个关卡
	 * level : 玩家当前开始的关卡的标识
	 * @return NA
	 */
	public void startLevel(String level) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics startLevel() level:" + level);
		if(analytics != null) {
			analytics.startLevel(level);
		}
	}
	
	/**
	 * actionStartTask接口，通知SDK玩家开始了某个任务
	 * taskType : 任务的类型
	 * task : 任务的详细内容
	 * @return NA
	 */
	public void startTask(String taskType, String task) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics startTask()");
		if(analytics != null) {
			analytics.startTask(taskType, task);
		}
	}
	
	/**
	 * actionUse接口，通知SDK玩家使用了道具
	 * item : 道具名称
	 * itemNumber : 道具数量
	 * itemTotalPrice : 道具价格
	 * @return NA
	 */
	public void use(String item, int itemNumber, double itemTotalPrice) {
		Log.d("ZQSDK PLUGIN", "ZQBAnalytics use() item:" + item + " num:" + itemNumber + " price:" + itemTotalPrice);
		if(analytics != null) {
			analytics.use(item, itemNumber, itemTotalPrice);
		}
	}
}
