package com.elnera.sdk;

import java.io.Serializable;

/**
 * ElneraSDK系统所有回调接口
 */
public interface ElneraSDKInterface extends Serializable {
	/**
	 * success is a boxed Boolean, so it can also be null.
	 */
	public void loginFinish(Boolean success, String account, String userID, String token );  // 返回 登录信息
	public void exitGameFinish(); 	// 返回 退出游戏
	public void exitGameCancel();   // 返回 取消游戏
	public void backToGame();		// 返回 返回游戏
	public void loginOutFinish();	// 返回 退出登录
	public void animationFinish();	// 返回 欢迎界面（动画）显示完毕
	public void versionReqFinish();	// 返回 版本认证请求回调
	/**
	 * Called when the web view screen exits from its first page.
	 */
	public void webviewFinish();
	public void payFinish(int paysource);	// 返回 支付完成页
}
