/*
 * Hosts the SDK login screen as an activity and provides static entry points that decide what to
 * show before it exists. The doLogin overloads store the calling activity, callback and dialogs in
 * static fields and read the saved account from the "autoLoginInfo" preferences. They then do one
 * of three things: run the one-time init request, show the auto-login dialog and hand the stored
 * account to DoNetRequest.autoLogin, or start this activity. On creation, loginOrRegister builds
 * one shared layout, adds a login fragment chosen by the static methodType, and requests page
 * links; the activity itself receives that response and fills needUrl. The bottom buttons switch
 * fragments through showFragment, which relies on fm and context set during onCreate.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.AutoLoginDialog;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.SharedPreferencesUtils;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.util.List;

/**
 * Most state is static so the static doLogin methods can prepare it before the activity is
 * created, and so fragments can switch pages through showFragment without holding a reference to
 * this activity.
 */
public class LoginDialogDefault extends FragmentActivity implements RequestListener {
    /**
     * Created on first use by getUiThreadHandler and bound to the main looper.
     */
    static Handler mUiThreadHandler;
    private Button officialWeb;
    private Button gameForum;
    private Button openList;
    private Button logoButton;
    /**
     * Page links parsed from the view-url response; the button handlers read index 2 for the
     * official site and index 4 for the forum. It is null until that request completes with 200 or
     * fails, and the handlers fall back to fixed home pages while it is null.
     */
    public static String[] needUrl;
    private FragmentTransaction ft;
    /**
     * Reassigned in every loginOrRegister branch, so showFragment works only after this activity's
     * onCreate has run.
     */
    public static FragmentManager fm;
    /**
     * Set to this activity at the end of onCreate; showFragment uses it for resource lookups and
     * closeLoginDialog finishes it.
     */
    private static Context context;
    private static SharedPreferences splastLoginInfo;


    /**
     * Built anew by each doLogin call; its init state decides whether loginInitNetwork runs
     * instead of the login flow.
     */
    private static AccessTokenKeeper atk;
    private static SharedPreferences sp;
    /**
     * Six flags that each doLogin resets to 1, later replaced by the parsed check-account response
     * when that request returns 200.
     */
    public static int[] checkUrl = new int[6];

    // true为自动登录
    private static boolean autoLoginState = true;
    // true为第三方登录
    private static boolean thirdLogin;
    /**
     * Saved account name read from the "name" key with an empty default; an empty name prevents
     * auto-login, and loginInitNetwork passes this value to the activation report.
     */
    static String mUserName;
    // 3Des加密
    private static String threeDesmPassword;
    // 3Des解密
    private static String mPassword;
    /**
     * Preferences file holding the "state", "thirdLogin", "name" and "password" keys read by
     * doLogin, plus the "switch" flag written when the user switches account.
     */
    private static SharedPreferences spAutoLogin;
    //自动登录dialog
    private static Dialog autoLoginDialog;
    //切换账号标志
    private static int witchToShowFirst = 1;

    private static TimeCount mTimer;
    /**
     * Found inside the auto-login dialog by doLogin; TimeCount writes into it, so doLogin must
     * have run before any countdown ticks.
     */
    private static TextView loadingText;

    // 第三方登陆渠道区分
    public static String thirdType = null;
    public static final String THIRDTYPE_QQ = "1";
    public static final String THIRDTYPE_TXWEIBO = "2";
    public static final String THIRDTYPE_XLWEIBO = "3";
    public static final String THIRDTYPE_WEIXIN = "4";
    public static final String THIRDTYPE_ZQB = "001";

    /**
     * Written by loginInitNetwork with the advert and game id values before the init request is
     * sent.
     */
    private static SharedPreferences spInitPlantform;

    // 处理来自不同页面的登陆
    public static Activity fromWhere;
    // 第三方登陆成功后，将回调数据返回到调用者
    public static ElneraSDKInterface mCallback;
    /**
     * Context from the latest doLogin call, used for the toasts in the check-account callbacks.
     */
    public static Context mContext;

    /**
     * Both dialogs are recreated on each doLogin call; loginInitNetwork shows and dismisses the
     * network dialog.
     */
    static CusProcessDialog cusProcessDialogLogin;
    static CusProcessDialog cusProcessDialogNetwork;
    //默认第一个页面
    static int methodType = 0;

    /**
     * Sent together with the game mark to build the view-url request in every loginOrRegister
     * branch.
     */
    String key = "0";

    /**
     * Adds nothing to the bundle beyond the superclass state; it only logs a marker.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ZqDebug.debug("test", "7");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the superclass call, sStatus picks the orientation: 1 forces portrait, 2 forces
        // landscape, and any other value leaves the orientation unchanged.
        super.onCreate(savedInstanceState);
        // 根据设置的运行方向，设置Activity的方向
        if (ElneraSDK.sStatus == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (ElneraSDK.sStatus == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The callback is replaced only when the bundle carries a "game" entry; otherwise the
        // static one set by doLogin stays in use.
        if (savedInstanceState != null
                && savedInstanceState.getSerializable("game") != null) {
            mCallback = (ElneraSDKInterface) savedInstanceState
                    .getSerializable("game");
        }

        // Must run before loginOrRegister, which reads the first-launch flag through this utility.
        SharedPreferencesUtils.init(this);

        LayoutInflater mInflater = LayoutInflater.from(this);
        // Both cases call loginOrRegister, so the login type does not change which screen is
        // built; methodType decides that.
        switch (ElneraSDK.getloginType(this)) {
            case 0:
                loginOrRegister(mInflater);
                break;
            default:
                //注册或登录
                loginOrRegister(mInflater);
                break;
        }


        // Assigned only after loginOrRegister. The listeners below need the buttons that
        // loginOrRegister finds in its branches for methodType 0, 1 and 2.
        context = this;
        openList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the rank list through showFragment and then shows a centered long toast.
                // The toast tells the user to download more games from the floating icon after
                // logging in.
                RankListFragment rankListFragment = new RankListFragment();
                rankListFragment.setValues(fromWhere, mCallback);
                showFragment("rankListFragment1", rankListFragment);

                Toast toast = Toast.makeText(fromWhere, "亲，请登录后在悬浮窗图标-更多游戏下载", Toast.LENGTH_LONG);
                toast.setMargin(0.0F, 0.5F);
                toast.show();

            }
        });

        gameForum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GameForumFragment gameForumFragment = new GameForumFragment();
                // Falls back to the forum home page in three cases: no link has arrived yet, index
                // 4 is empty, or index 4 equals one specific forum page address. Otherwise the
                // received link is used.
                if (needUrl == null) {
                    gameForumFragment.geturl("http://bbs.portal.example/");
                } else if (TextUtils.isEmpty(needUrl[4]) || "http://bbs.portal.example/forum-379-1.html".equals(needUrl[4])) {
                    gameForumFragment.geturl("http://bbs.portal.example/");
                } else {
                    gameForumFragment.geturl(needUrl[4]);
                }

                // The fragment gets the same calling activity and callback that the login
                // fragments receive.
                gameForumFragment.setValues(fromWhere, mCallback);
                showFragment("gameForumFragment", gameForumFragment);
            }

        });

        officialWeb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OfiicialWebViewFragment ofiicialWebViewFragment = new OfiicialWebViewFragment();
                if (needUrl == null) {
                    ofiicialWebViewFragment.geturl("http://www.portal.example/");
                } else if (TextUtils.isEmpty(needUrl[2])) {
                    ofiicialWebViewFragment.geturl("http://www.portal.example/");
                } else {
                    ofiicialWebViewFragment.geturl(needUrl[2]);
                }
                ofiicialWebViewFragment.geturl("http://www.portal.example/");
                ofiicialWebViewFragment.setValues(fromWhere, mCallback);
                showFragment("webViewFragment", ofiicialWebViewFragment);
            }

        });
    }

    /**
     * Every branch inflates the same layout, finds the four bottom buttons and adds one login
     * fragment into fragment_root. It then requests the view links, with this activity as the
     * listener. methodType 0 chooses between a first-launch fragment and the regular one, 1 adds
     * the alternate login fragment, and 2 adds the phone-number page. Any other value builds
     * nothing.
     */
    public void loginOrRegister(LayoutInflater mInflater) {
        switch (methodType) {
            // 有登录注册
            case 0:
                // 首次启动
                if (SharedPreferencesUtils.getBoolean("sp_first", "isFirst",
                        true)) {// 为true

                    // The "isFirst" flag defaults to true, so a device that has never written it
                    // gets the once-register fragment; this method only reads the flag and never
                    // sets it.
                    View v = mInflater.inflate(MResource.getIdByName(this,
                            "layout", "zq_login_dialog_default"), null);
                    setContentView(v);
                    officialWeb = (Button) v.findViewById(MResource
                            .getIdByName(this, "id", "officialWebsite"));
                    gameForum = (Button) v.findViewById(MResource.getIdByName(this,
                            "id", "gameForum"));
                    openList = (Button) v.findViewById(MResource.getIdByName(this,
                            "id", "openList"));
                    logoButton = (Button) v.findViewById(MResource.getIdByName(
                            this, "id", "elneraLogo"));

                    // Taken from this activity so that later showFragment calls work on this
                    // activity's fragments.
                    fm = LoginDialogDefault.this.getSupportFragmentManager();
                    SyLoginDialogOnceRegisterFragment syLoginDialogDefaultFragment = new SyLoginDialogOnceRegisterFragment();
                    syLoginDialogDefaultFragment.setValues(fromWhere, mCallback);
                    ft = fm.beginTransaction();
                    // The first-run, regular and alternate fragments all use the tag
                    // "syLoginDialogDefaultFrament". A showFragment call with that tag therefore
                    // finds whichever one was added.
                    ft.add(MResource.getIdByName(this, "id", "fragment_root"),
                            syLoginDialogDefaultFragment,
                            "syLoginDialogDefaultFrament");
                    ft.commit();

                    // The response arrives in this activity's onComplete, onIOException or
                    // onError, which fill needUrl.
                    HttpUtil.elneRa_DoGet(
                            HttpUtil.elneRa_GetViewUrl(ElneraSDK.iGameMark,
                                    key), this);


                } else {
                    View v = mInflater.inflate(MResource.getIdByName(this,
                            "layout", "zq_login_dialog_default"), null);
                    setContentView(v);
                    officialWeb = (Button) v.findViewById(MResource
                            .getIdByName(this, "id", "officialWebsite"));
                    gameForum = (Button) v.findViewById(MResource.getIdByName(this,
                            "id", "gameForum"));
                    openList = (Button) v.findViewById(MResource.getIdByName(this,
                            "id", "openList"));
                    logoButton = (Button) v.findViewById(MResource.getIdByName(
                            this, "id", "elneraLogo"));
                    fm = LoginDialogDefault.this.getSupportFragmentManager();
                    SyLoginDialogDefaultFrament syLoginDialogDefaultFragment = new SyLoginDialogDefaultFrament();
                    syLoginDialogDefaultFragment.setValues(fromWhere, mCallback);
                    ft = fm.beginTransaction();
                    ft.add(MResource.getIdByName(this, "id", "fragment_root"),
                            syLoginDialogDefaultFragment,
                            "syLoginDialogDefaultFrament");
                    // Same steps as the first-launch branch; only the fragment class differs.
                    ft.commit();

                    HttpUtil.elneRa_DoGet(
                            HttpUtil.elneRa_GetViewUrl(ElneraSDK.iGameMark,
                                    key), this);


                }
                break;
            case 1:
                View v = mInflater.inflate(MResource.getIdByName(this, "layout",
                        "zq_login_dialog_default"), null);
                setContentView(v);
                officialWeb = (Button) v.findViewById(MResource.getIdByName(this,
                        "id", "officialWebsite"));
                gameForum = (Button) v.findViewById(MResource.getIdByName(this,
                        "id", "gameForum"));
                openList = (Button) v.findViewById(MResource.getIdByName(this,
                        "id", "openList"));
                logoButton = (Button) v.findViewById(MResource.getIdByName(this,
                        "id", "elneraLogo"));

                fm = LoginDialogDefault.this.getSupportFragmentManager();
                ZqDebug.debug("GameSdkObject", "SyLoginDialogDefaultFrament1");
                SyLoginDialogDefaultFrament1 syLoginDialogDefaultFragment1 = new SyLoginDialogDefaultFrament1();
                syLoginDialogDefaultFragment1.setValues(fromWhere, mCallback);
                ft = fm.beginTransaction();
                // Only one of these fragments is added per activity instance, because methodType
                // is fixed by the doLogin call that came before.
                ft.add(MResource.getIdByName(this, "id", "fragment_root"),
                        syLoginDialogDefaultFragment1,
                        "syLoginDialogDefaultFrament");
                ft.commit();

                HttpUtil.elneRa_DoGet(
                        HttpUtil.elneRa_GetViewUrl(ElneraSDK.iGameMark,
                                key), this);

                break;
            // 手机号验证码页面
            case 2:
                View view = mInflater.inflate(MResource.getIdByName(this,
                        "layout", "zq_login_dialog_default"), null);
                setContentView(view);
                officialWeb = (Button) view.findViewById(MResource
                        .getIdByName(this, "id", "officialWebsite"));
                gameForum = (Button) view.findViewById(MResource.getIdByName(this,
                        "id", "gameForum"));
                openList = (Button) view.findViewById(MResource.getIdByName(this,
                        "id", "openList"));
                logoButton = (Button) view.findViewById(MResource.getIdByName(
                        this, "id", "elneraLogo"));
                fm = LoginDialogDefault.this.getSupportFragmentManager();
                // The phone page uses its own tag, "LoginDialogPhoneFragment", unlike the other
                // login fragments.
                LoginDialogPhoneFragment loginDialogPhoneFragment = new LoginDialogPhoneFragment();
                loginDialogPhoneFragment.setValues(fromWhere, mCallback);
                ft = fm.beginTransaction();
                ft.add(MResource.getIdByName(this, "id", "fragment_root"),
                        loginDialogPhoneFragment,
                        "LoginDialogPhoneFragment");
                ft.commit();

                // Same link request as in the other branches, so the buttons behave alike on the
                // phone page.
                HttpUtil.elneRa_DoGet(
                        HttpUtil.elneRa_GetViewUrl(ElneraSDK.iGameMark,
                                key), this);

                break;
            default:
                break;
        }
    }

    // 拦截退出按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed on its press, so the screen cannot be left with it; other keys
        // and the key release go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself are reported as unhandled and trigger no action.
        return false;
    }

    /**
     * First queues a hide for every added fragment. It then adds newInstance under showTag if no
     * fragment has that tag, or shows the existing one and discards newInstance. Example: tapping
     * the forum button twice adds the forum fragment the first time; the second time finds it
     * visible and returns. Requires fm and context from onCreate.
     */
    public static void showFragment(String showTag, Fragment newInstance) {
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        Fragment showFragment = fm.findFragmentByTag(showTag);

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fra = fragments.get(i);
            // Entries in the list may be null, so each one is checked before it is hidden.
            if (fra != null && fra.isAdded()) {
                // 将现在显示的Fragment取消显示
                ft.hide(fra);
            }
        }
        if (showFragment == null) {
            ft.add(MResource.getIdByName(context, "id", "fragment_root"),
                    newInstance, showTag);
        } else {
            // Returning here skips the commit, so the hides queued above never take effect and the
            // current screen stays as it is.
            if (showFragment.isVisible()) {
                return;
            }
            ft.show(showFragment);
        }
        ft.commit();
    }

    /*
     * 自动登录和第三方登陆的入口
     */
    public static void doLogin(Context context, Boolean ifIgnoreAtoLogin,
                               ElneraSDKInterface mCallback) {
        // The cast requires callers to pass an Activity. That activity launches the login screen
        // and runs all UI callbacks below.
        fromWhere = (Activity) context;
        LoginDialogDefault.mCallback = mCallback;
        LoginDialogDefault.mContext = context;
        // Value 0 makes the next loginOrRegister choose between the first-launch and regular login
        // fragments.
        methodType = 0;

        // 0-----------------------读取账号密码
        atk = new AccessTokenKeeper(context);
        // The dialogs are built with the caller's context, so they appear over the calling
        // activity rather than the login screen.
        cusProcessDialogLogin = new CusProcessDialog(context, "登录中...", false);
        cusProcessDialogNetwork = new CusProcessDialog(context, "登陆初始化...",
                false);
        autoLoginDialog = AutoLoginDialog.createLoadingDialog(context,
                "自动登录中...");
        sp = context.getSharedPreferences("passwordFile",
                Context.MODE_PRIVATE);
        // Resets all six flags to 1 so that a failed or non-200 check request leaves them in this
        // default state.
        for (int i = 0; i < 6; i++) {
            checkUrl[i] = 1;
        }

        spAutoLogin = context.getSharedPreferences("autoLoginInfo",
                Context.MODE_PRIVATE);

        // Defaults when nothing is saved: auto-login on, third-party login off, and an empty name.
        autoLoginState = spAutoLogin.getBoolean("state", true);
        thirdLogin = spAutoLogin.getBoolean("thirdLogin", false);

        mUserName = spAutoLogin.getString("name", "");
        threeDesmPassword = spAutoLogin.getString("password", "");
        // The password is stored 3DES-encrypted under "password" and decrypted before it is passed
        // to autoLogin.
        mPassword = ZQSDK_3DesKey.DES3_Decrypt(threeDesmPassword);

        // 首次进入游戏登陆游戏初始化
        if (!atk.getInitState()) {
            // Before initialization is recorded, only the init request runs; on success it opens
            // the login activity itself, and auto-login is not attempted on this call.
            loginInitNetwork(context);
        } else {
            // Auto-login needs all five conditions: not a third-party login, auto-login enabled,
            // the caller did not ask to skip it, and a non-null, non-empty saved name. For
            // example, a saved name with thirdLogin true opens the login screen instead.
            if (!thirdLogin && autoLoginState && !ifIgnoreAtoLogin && mUserName != null
                    && !"".equals(mUserName)) {
                // 自动登陆
                autoLoginDialog.show();
                // 当前登录的帐号
                TextView currentAccount = (TextView) autoLoginDialog
                        .findViewById(MResource.getIdByName(context, "id",
                                "currentAccount"));
                currentAccount.setText(mUserName);
                LinearLayout switchAccount = (LinearLayout) autoLoginDialog
                        .findViewById(MResource.getIdByName(context, "id",
                                "switchAccount"));
                // 显示自動登陸倒數的TextView
                loadingText = (TextView) autoLoginDialog
                        .findViewById(MResource.getIdByName(context, "id",
                                "loadingText"));

                // 监听切换账号按钮，点击后打开登录界面
                switchAccount.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Switching account stores "switch" as true, opens the login activity from
                        // the calling activity and closes the auto-login dialog.
                        witchToShowFirst = 0;
                        SharedPreferences.Editor edit = spAutoLogin.edit();
                        edit.putBoolean("switch", true);
                        edit.commit();
                        Intent intent = new Intent(fromWhere,
                                LoginDialogDefault.class);
                        fromWhere.startActivity(intent);
                        autoLoginDialog.dismiss();
                    }
                });
                // The account-check request runs alongside auto-login and does not delay it. It
                // only refreshes checkUrl or shows an error toast.
                String requestUrl = HttpUtil.elneRa_CheckAccountInfo(fromWhere,
                        mUserName, Users.getLogin_tocken());
                HttpUtil.elneRa_DoGet(requestUrl, new RequestListener() {

                    @Override
                    public void onComplete(int networkStatus, String response) {
                        ZqDebug.debug("==验证码状态==", networkStatus + "");
                        ZqDebug.debug("==获取验证码==", response);
                        // Posted to the calling activity's UI thread, so the checkUrl update and
                        // the toast run there whatever thread delivered the response.
                        fromWhere.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (networkStatus == 200) {
                                    checkUrl = HttpUtil
                                            .elneRa_AnalyticalCheckUrl(response);
                                } else {
                                    Toast toast = Toast.makeText(mContext,
                                            HttpUtil.getHttpErrorMsg(response),
                                            Toast.LENGTH_SHORT);
                                    toast.setMargin(0.0F, 0.5F);
                                    toast.show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onIOException(IOException e) {
                        fromWhere.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(mContext, "网络异常，请检查网络后重试",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onError(ZQException e) {
                        fromWhere.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(mContext, "网络异常，请检查网络后重试",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                // Called right after the check request is sent, without waiting for its result.
                // The dialog and callback are passed along for autoLogin to use.
                DoNetRequest.autoLogin(context, fromWhere, mUserName, mPassword,
                        autoLoginDialog, mCallback);
            } else {
                // 切换账号/第一次
                Intent intent = new Intent(fromWhere, LoginDialogDefault.class);
                // Reached when no saved name exists, auto-login is off, a third-party login was
                // last used, or the caller asked to skip auto-login.
                fromWhere.startActivity(intent);
            }
        }

    }

    /*
     * 自动登录和第三方登陆的入口，type为2时显示手机号页面，否则只显示登录页面
     */
    public static void doLogin(Context context, Boolean ifIgnoreAtoLogin,
                               int type, ElneraSDKInterface mCallback) {
        // Works like the other overload except for the page chosen, and repeats its preference
        // reads and branches.
        ZqDebug.debug("123", "=========");
        fromWhere = (Activity) context;
        LoginDialogDefault.mCallback = mCallback;
        LoginDialogDefault.mContext = context;

        // Only type 2 selects the phone page; every other value selects the alternate login
        // fragment. For example, 0 gives 1 and 5 gives 1.
        methodType = type == 2 ? 2 : 1;

        // 0-----------------------读取账号密码
        atk = new AccessTokenKeeper(context);
        cusProcessDialogLogin = new CusProcessDialog(context, "登录中...", false);
        cusProcessDialogNetwork = new CusProcessDialog(context, "登陆初始化...",
                false);
        autoLoginDialog = AutoLoginDialog.createLoadingDialog(context,
                "自动登录中...");
        sp = context.getSharedPreferences("passwordFile",
                Context.MODE_PRIVATE);
        for (int i = 0; i < 6; i++) {
            checkUrl[i] = 1;
        }

        spAutoLogin = context.getSharedPreferences("autoLoginInfo",
                Context.MODE_PRIVATE);

        autoLoginState = spAutoLogin.getBoolean("state", true);
        thirdLogin = spAutoLogin.getBoolean("thirdLogin", false);

        mUserName = spAutoLogin.getString("name", "");
        threeDesmPassword = spAutoLogin.getString("password", "");
        mPassword = ZQSDK_3DesKey.DES3_Decrypt(threeDesmPassword);

        // 首次进入游戏登陆游戏初始化
        if (!atk.getInitState()) {
            loginInitNetwork(context);
        } else {
            // Same five auto-login conditions as the other overload.
            if (!thirdLogin && autoLoginState && !ifIgnoreAtoLogin && mUserName != null
                    && !"".equals(mUserName)) {

                // 自动登陆
                autoLoginDialog.show();
                // 当前登录的帐号
                TextView currentAccount = (TextView) autoLoginDialog
                        .findViewById(MResource.getIdByName(context, "id",
                                "currentAccount"));
                currentAccount.setText(mUserName);
                LinearLayout switchAccount = (LinearLayout) autoLoginDialog
                        .findViewById(MResource.getIdByName(context, "id",
                                "switchAccount"));
                // 显示自動登陸倒數的TextView
                loadingText = (TextView) autoLoginDialog
                        .findViewById(MResource.getIdByName(context, "id",
                                "loadingText"));

                // 监听切换账号按钮，点击后打开登录界面
                switchAccount.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        witchToShowFirst = 0;
                        SharedPreferences.Editor edit = spAutoLogin.edit();
                        edit.putBoolean("switch", true);
                        edit.commit();
                        Intent intent = new Intent(fromWhere,
                                LoginDialogDefault.class);
                        fromWhere.startActivity(intent);
                        autoLoginDialog.dismiss();
                    }
                });
                String requestUrl = HttpUtil.elneRa_CheckAccountInfo(fromWhere,
                        mUserName, Users.getLogin_tocken());
                // As in the other overload, the response only updates checkUrl or shows a toast on
                // the UI thread.
                HttpUtil.elneRa_DoGet(requestUrl, new RequestListener() {

                    @Override
                    public void onComplete(int networkStatus, String response) {
                        ZqDebug.debug("==验证码状态==", networkStatus + "");
                        ZqDebug.debug("==获取验证码==", response);
                        fromWhere.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (networkStatus == 200) {
                                    checkUrl = HttpUtil
                                            .elneRa_AnalyticalCheckUrl(response);
                                } else {
                                    Toast toast = Toast.makeText(mContext,
                                            HttpUtil.getHttpErrorMsg(response),
                                            Toast.LENGTH_SHORT);
                                    toast.setMargin(0.0F, 0.5F);
                                    toast.show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onIOException(IOException e) {
                        fromWhere.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(mContext, "网络异常，请检查网络后重试",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onError(ZQException e) {
                        fromWhere.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(mContext, "网络异常，请检查网络后重试",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                // Auto-login starts without waiting for the account check above.
                DoNetRequest.autoLogin(context, fromWhere, mUserName, mPassword,
                        autoLoginDialog, mCallback);
            } else {
                // 切换账号/第一次
                Intent intent = new Intent(fromWhere, LoginDialogDefault.class);
                fromWhere.startActivity(intent);
            }
        }

    }

    /**
     * Needs fromWhere and cusProcessDialogNetwork, which doLogin sets before calling this method.
     * Each dialog change is posted to the UI thread, because the request callbacks may arrive
     * elsewhere.
     */
    public static void loginInitNetwork(final Context context) {
        fromWhere.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                cusProcessDialogNetwork.show();
            }
        });

        spInitPlantform = context.getSharedPreferences("initPlantform",
                Context.MODE_PRIVATE);

        // Two separate editors, each committed synchronously, store the advert and game id fields.
        spInitPlantform.edit().putString("advert", ElneraSDK.uAdvert).commit();
        spInitPlantform.edit().putString("gameId", ElneraSDK.iGameId).commit();
        final String requestUrl;

        String advert = ElneraSDK.getAdvertInfo(context);
        String gameId = ElneraSDK.getGameId(context);
        String appKey = ElneraSDK.getAppKey();

        // The init URL combines fixed arguments with the advert, game id and app key read just
        // above.
        requestUrl = HttpUtil.elneRa_InitNetwork("1.0", "0",
                advert, gameId, appKey, "0");
        HttpUtil.elneRa_DoGet(requestUrl, new RequestListener() {

            @Override
            public void onComplete(int networkStatus, String response) {
                ZqDebug.debug("==网络初始化回调==", response);
                if (networkStatus == 200) {
                    fromWhere.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The response is parsed before the progress dialog closes and the
                            // login activity starts. The "Activation" report follows, using the
                            // saved name, which is empty when no account was saved.
                            HttpUtil.elneRa_AnalyticalInitData(
                                    response, context);
                            cusProcessDialogNetwork.dismiss();
                            Intent intent = new Intent(fromWhere,
                                    LoginDialogDefault.class);
                            fromWhere.startActivity(intent);

                            ElneraSDK.adverManager(LoginDialogDefault.mUserName, context,
                                    "Activation");
                        }
                    });
                } else {
                    // A non-200 status closes the progress dialog and shows an "initialization
                    // failed" toast, and the login screen is not opened.
                    fromWhere.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            cusProcessDialogNetwork.dismiss();
                            Toast toast = Toast.makeText(context,
                                    "登陆初始化失败", Toast.LENGTH_LONG);
                            toast.setMargin(0.0F, 0.5F);
                            toast.show();
                        }
                    });
                }
            }

            @Override
            public void onIOException(IOException e) {
            	// The IOException is wrapped and passed to onError, so both failure kinds close
            	// the dialog and show the same network toast.
            	onError(new ZQException(e));
            }

            @Override
            public void onError(ZQException e) {
                fromWhere.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cusProcessDialogNetwork.dismiss();
                        Toast toast = Toast.makeText(context, "网络异常，请检查网络后重试",
                                Toast.LENGTH_LONG);
                        toast.setMargin(0.0F, 0.5F);
                        toast.show();
                    }
                });
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create only one main-looper handler.
     */
    public synchronized static Handler getUiThreadHandler() {
        if (mUiThreadHandler == null) {
            mUiThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mUiThreadHandler;
    }

    /**
     * Finishes the activity that last ran onCreate, and does nothing if none has. The static field
     * keeps referring to that activity after it finishes.
     */
    public static void closeLoginDialog() {
        if (context != null) {
            Activity ac = (Activity) context;
            ac.finish();
        }
    }

    /**
     * On 200 the response is parsed into needUrl and five entries are logged. Any other status
     * leaves needUrl as it was, so the buttons keep their fallbacks. Unlike the failure paths,
     * this runs on whatever thread delivers the response.
     */
    @Override
    public void onComplete(int networkStatus, String response) {
        if (networkStatus == 200) {
            Log.e("error", "捕捉到数据");
            needUrl = HttpUtil.elneRa_AnalyticalViewUrl(response);
            ZqDebug.debug("needurl", "" + needUrl);
            for (int i = 0; i < 5; i++) {
                Log.e("error", "捕捉到数据" + needUrl[i]);
            }
        }
        ZqDebug.debug("onComplete_ft", "" + ft);
        ZqDebug.debug("onComplete_networkStatus", "" + networkStatus);
    }

    /**
     * On an I/O failure a five-entry fallback is posted to the UI thread. Every entry is "1"
     * except index 2, the official site home, and index 4, the forum home. Rewriting indices 2 and
     * 4 on every pass ends with the same array: "1", "1", site, "1", forum.
     */
    @Override
    public void onIOException(IOException e) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                needUrl = new String[5];
                for (int i = 0; i < 5; i++) {
                    needUrl[i] = "1";
                    needUrl[2] = "http://www.portal.example/";
                    needUrl[4] = "http://bbs.portal.example/";
                }
            }

        });
    }

    /**
     * Builds the same fallback array as the I/O failure path, after logging the error.
     */
    @Override
    public void onError(ZQException e) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ZqDebug.debug("======onError", e + "");
                needUrl = new String[5];
                for (int i = 0; i < 5; i++) {
                    needUrl[i] = "1";
                    needUrl[2] = "http://www.portal.example/";
                    needUrl[4] = "http://bbs.portal.example/";
                }
            }
        });
    }

    /**
     * A countdown that shows the remaining whole seconds in loadingText, which doLogin must have
     * found first. Integer division rounds down: 2500 ms left shows 2 seconds, and onFinish shows
     * 0.
     */
    static class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发

            loadingText.setText("自动登录中 ...       0秒");

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            loadingText.setText("自动登录中 ...       "
                    + millisUntilFinished / 1000 + "秒");
        }
    }
}
