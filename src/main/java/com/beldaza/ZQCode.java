package com.beldaza;

/**
 * 请注意：本类约定了与游戏交互时的所有状态码,请勿修改本类中的常量的值
 * */
public class ZQCode {
   /**
    * 初始化成功
    * */
	public static final int CODE_INIT_SUCCESS = 1;

	/**
	 * 初始化失败
	 * */
	public static final int CODE_INIT_FAIL = 2;

	/**
	 * 未初始化
	 * */
	public static final int CODE_UNINIT = 3;

	/**
	 * 登录成功
	 * */
	public static final int CODE_LOGIN_SUCCESS = 4;

	/**
	 * 登录失败
	 * */
	public static final int CODE_LOGIN_FAIL = 5;

	/**
	 * 登录超时
	 * */
	public static final int CODE_LOGIN_TIMEOUT = 6;

	/**
	 * 未登录
	 * */
	public static final int CODE_UNLOGIN = 7;

	/**
	 * 注销成功
	 * */
	public static final int CODE_LOGOUT_SUCCESS = 8;
    
	/**
	 * 注销失败
	 * */
	public static final int CODE_LOGOUT_FAIL = 9;
    
	/**
	 * 支付成功
	 * */
	public static final int CODE_PAY_SUCCESS = 10;

	/**
	 * 支付失败
	 * */
	public static final int CODE_PAY_FAIL = 11;

	/**
	 * 切换账号成功
	 * */
	public static final int CODE_CHANGEACCOUNT_SUCCESS = 12;

	/**
	 * 切换账号失败
	 * */
	public static final int CODE_CHANGEACCOUNT_FAIL = 13;

	/**
	 * 用户中心标签删除成功
	 * */
	public static final int CODE_TAG_DEL_SUC = 14;

	/**
	 * 用户中心标签删除失败
	 * */
	public static final int CODE_TAG_DEL_FAIL = 15;

	/**
	 * 用户中心别名新增成功
	 * */
	public static final int CODE_ALIAS_ADD_SUC = 16;

	/**
	 * 用户中心别名新增失败
	 * */
	public static final int CODE_ALIAS_ADD_FAIL = 17;

	/**
	 * 用户中心别名移除成功
	 * */
	public static final int CODE_ALIAS_REMOVE_SUC = 18;

	/**
	 * 用户中心别名移除失败
	 * */
	public static final int CODE_ALIAS_REMOVE_FAIL = 19;

	/**
	 * 用户中心收到推送消息
	 * */
	public static final int CODE_PUSH_MSG_RECIEVED = 20;

	/**
	 * 请保证传入参数的准确性
	 * */
	public static final int CODE_PARAM_ERROR = 21;

	/**
	 * 参数尚未完整
	 * */
	public static final int CODE_PARAM_NOT_COMPLETE = 22;
	
	/**
	 * 分享成功
	 * */
	public static final int CODE_SHARE_SUCCESS = 23;
	
	/**
	 * 分享失败
	 * */
	public static final int CODE_SHARE_FAILED = 24;
    
	/**
	 * 有更新
	 * */
	public static final int CODE_UPDATE_SUCCESS = 25;
	
	/**
	 * 检查新版本失败
	 * */
	public static final int CODE_UPDATE_FAILED = 26;
    
	/**
	 * 成功添加分群
	 * */
	public static final int CODE_TAG_ADD_SUC = 27;
	
	/**
	 * 添加分群失败
	 * */
	public static final int CODE_TAG_ADD_FAIL = 28;
	/**
	 *  防沉迷生效
	 * */
	public static final int CODE_TAG_ANTIADDICTION_TRUE = 29;
	/**
	 * 防沉迷不生效
	 * */
	public static final int CODE_TAG_ANTIADDICTION_FALSE = 30;

	/**
	 * 无网络，请设置网络
	 * */
	public static final int CODE_NO_NETWORK = 0;

}
