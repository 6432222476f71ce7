/*
 * Sends internal analytics records over HTTP. Each public method picks a fixed endpoint path and
 * passes the caller's string to post, except error logs, which go to postWithCallback. Both
 * helpers build the URL from a base plus the path, Base64-encode the body, and send it through
 * HttpClientUtil inside a task given to ThreadPoolUtils, and they only log the reply. No plugin is
 * loaded, so init only logs and no other call depends on it.
 */
package com.beldaza.plugin;

import android.util.Base64;
import android.util.Log;

import com.beldaza.Constants;
import com.beldaza.utils.HttpClientUtil;
import com.beldaza.utils.ThreadPoolUtils;

/**
 * 内部统计插件，主要是上传设备激活，玩家的登录，创建角色，充值，自定义事件以及SDK错误日志等
 */
public class ZQBInternalAnalytics {

	// 单例对象
	private static ZQBInternalAnalytics instance;
	
	// 调试TAG
	private String tag = "ZQBInternalAnalytics";
	
	private String lastError = null;
	
	/**
	 * 构造方法，内部调用
	 */
	private ZQBInternalAnalytics() {

	}
	
	// 内部上传数据接口，数据经Base64编码后在线程池中提交
	private void post(final String path, final String data) {
		ThreadPoolUtils.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(tag, "url:" + path);
					Log.d(tag, "data:" + data);
					// The base is the system property beldaza.analytics.url when set, otherwise
					// Constants.INTERNAL_ANALYTICS_URL. For a base B, login posts to B +
					// "/ZqLogin".
					String url = System.getProperty("beldaza.analytics.url", Constants.INTERNAL_ANALYTICS_URL) + path;
					// getBytes uses the platform default charset, and Base64.DEFAULT adds line
					// breaks to the encoded text, so the posted body can contain newlines.
					String base64 = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
					Log.d(tag, "request url:" + url);
					String result = HttpClientUtil.postJSONData(url, base64);
					Log.d(tag, "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// 内部上传数据接口，带回调，返回结果为空字符串时回调
	private void postWithCallback(final String path, final String data, final InternalAnalyticsCallback callback) {
		ThreadPoolUtils.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(tag, "url:" + path);
					Log.d(tag, "data:" + data);
					String url = System.getProperty("beldaza.analytics.url", Constants.INTERNAL_ANALYTICS_URL) + path;
					String base64 = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
					Log.d(tag, "request url:" + url);
					String result = HttpClientUtil.postJSONData(url, base64);
					Log.d(tag, "result:" + result);
					// Only an exactly empty reply triggers the callback, and any other text or an
					// exception skips it. A null callback with an empty reply throws inside the
					// try and is only printed.
					if("".equals(result)) {
						callback.callback();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 获取ZQBInternalAnalytics的单例对象
	 * @return 返回ZQBInternalAnalytics对象
	 */
	public static ZQBInternalAnalytics getInstance() {
		if(instance == null) {
			instance = new ZQBInternalAnalytics();
		}
		return instance;
	}
	
	/**
	 * activation接口，上传设备激活接口
	 * content : 要上传的数据
	 * @return NA
	 */
	public void activation(String content) {
		post("/ZqActivation", content);
	}
	
	/**
	 * createRole接口，上传创建角色接口
	 * content : 要上传的数据
	 * @return NA
	 */
	public void createRole(String content) {
		post("/ZqCreateRole", content);
	}
	
	/**
	 * init接口，初始化内部统计插件
	 * @return NA
	 */
	public void init() {
		Log.d("ZQSDK PLUGIN", "ZQBInternalAnalytics init()");
	}
	
	/**
	 * login接口，上传登录接口
	 * content : 要上传的数据
	 * @return NA
	 */
	public void login(String content) {
		post("/ZqLogin", content);
	}
	
	/**
	 * pay接口，上传充值数据接口
	 * content : 要上传的数据
	 * @return NA
	 */
	public void pay(String content) {
		post("/ZqPay", content);
	}
	
	/**
	 * uploadCustomData接口，上传自定义事件数据
	 * content : 要上传的数据
	 * @return NA
	 */
	public void uploadCustomData(String content) {
		post("/SdkUserDefine", content);
	}

	/**
	 * uploadErrorData接口，上传SDK错误日志数据
	 * content : 要上传的数据
	 * @return NA
	 */
	public void uploadErrorData(String content, InternalAnalyticsCallback callback) {
		postWithCallback("/SdkError", content, callback);
	}
	
	/**
	 * 内部统计接口回调接口
	 */
	public interface InternalAnalyticsCallback {
		public void callback();
	}
}
