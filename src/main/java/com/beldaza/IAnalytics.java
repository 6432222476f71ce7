/*
 * Declares the analytics plugin contract: reports for account login and logout, level-ups,
 * payments, virtual-currency purchase, use and grants, and task and stage start, finish and
 * failure, plus pause and resume hooks that take a Context.
 */
package com.beldaza;

import android.content.Context;

public interface IAnalytics extends IPlugin {
    /**
     * As an interface constant it is static and final, so every implementer shares the value 5
     * from Constants.PLUGIN_TYPE_ANALYTICS.
     */
    public static final int PLUGIN_TYPE = Constants.PLUGIN_TYPE_ANALYTICS;
    /**
     * 上报账户信息
     */
    public void login(String actor_id);
    /**
     * 上报账户注销
     */
    public void logout();
    /**
     * 上报等级
     */
    public void levelup(int levelNum);
    /**
     * 上报游戏支付信息
     */
    public void pay(double cash, int coin);
    /**
     * 上报消费虚拟币
     * @param num 消费数量
     * @param price 消费虚拟币数量
     */
    public void buy(String item, int num, double price);
    /**
     * 上报消耗虚拟币
     */
    public void use(String item, int num, double price);
    /**
     * 上报赠送虚拟币
     */
    public void bonus(String reason, int coin, double source, int object);
    /**
     * 上报任务执行
     */
    public void startTask(String adcode, String adtitle);
    /**
     * 上报任务完成
     */
    public void finishTask(String adcode);
    /**
     * 上报任务失败
     */
    public void failTask(String adcode);
    /**
     * 关卡开始
     */
    public void startLevel(String taskCode);
    /**
     * 关卡完成
     */
    public void finishLevel(String taskCode);
    /**
     * 关卡失败
     */
    public void failLevel(String taskCode);

    /**
     * Unlike the no-argument onPause and onResume of ActivityLifeListener, these receive the
     * Context explicitly.
     */
    public void onPause(Context context);
    public void onResume(Context context);
}
