/*
 * Hosts the SDK login screens in one fragment container and gives static entry points that choose,
 * from saved preferences, between network initialisation, an automatic login and opening this
 * screen. doLogin stores the caller activity, callback, progress dialogs and preference values in
 * static fields that loginInitNetwork, the switch-account click and onCreate later read, so
 * doLogin has to run first. onCreate picks the first fragment from the static witchToShow flag:
 * normally the phone fragment, or the login fragment once after a switch-account tap. showFragment
 * swaps fragments in the latest instance, and closeLoginDialog finishes that instance.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.AutoLoginDialog;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.util.List;

public class FloatWindowWebview extends FragmentActivity {

    // QQ参数
    public static final String THIRDTYPE_QQ = "1";

    // 腾讯微博
    public static final String THIRDTYPE_TXWEIBO = "2";

    // 新浪微博
    public static final String THIRDTYPE_XLWEIBO = "3";

    // 微信
    public static final String THIRDTYPE_WEIXIN = "4";

    public static final String THIRDTYPE_ZQB = "001";
    /**
     * Set by doLogin. It is the activity that starts this screen and runs the network callbacks'
     * UI work.
     */
    public static Activity fromWhere;
    /**
     * Set in onCreate to the newest instance. closeLoginDialog finishes it, and showFragment
     * resolves the container id with it.
     */
    private static Context context;
    private static String threeDesmPassword;
    private static String mPassword;
    private static boolean autoLoginState = true;
    static CusProcessDialog cusProcessDialogLogin;
    static CusProcessDialog cusProcessDialogNetwork;
    static String mUserName;
    private static SharedPreferences spAutoLogin;
    private static boolean thirdLogin;
    public static String thirdType = null;
    public static ElneraSDKInterface mCallback;
    private static SharedPreferences sp;
    private static SharedPreferences spInitPlantform;
    private static AccessTokenKeeper atk;
    /**
     * True shows the phone fragment. The switch-account click sets it to false, and the next
     * onCreate consumes it and resets it to true.
     */
    private static boolean witchToShow = true;
    /**
     * Fragment manager of the newest instance. showFragment needs it, so it works only after
     * onCreate has run.
     */
    private static FragmentManager fm;
    private static SharedPreferences splastLoginInfo;
    private FragmentTransaction ft;
    private static Dialog autoLoginDialog;

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the callback under "game" so onCreate can restore it when the activity is
        // recreated.
        outState.putSerializable("game", mCallback);
    }

    /**
     * Created lazily by getUiThreadHandler.
     */
    static Handler mUiThreadHandler;


    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // sStatus 1 forces portrait and 2 forces landscape. Any other value leaves the orientation
        // unchanged.
        if (ElneraSDK.sStatus == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        else if (ElneraSDK.sStatus == 2)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Restores the callback only when the bundle exists and holds "game". Otherwise the static
        // value set by doLogin is kept.
        if (null != savedInstanceState
                && null != savedInstanceState.getSerializable("game")) {
            mCallback = (ElneraSDKInterface) savedInstanceState
                    .getSerializable("game");
        }

        LayoutInflater mInflater = LayoutInflater.from(FloatWindowWebview.this);
        // The layout is looked up by name at runtime through MResource.getIdByName.
        View view = mInflater.inflate(MResource.getIdByName(FloatWindowWebview.this, "layout", "zq_login_dialog_default"), null);
        setContentView(view);

        RankListFragment rankListFragment = new RankListFragment();
        LoginDialogDefault.showFragment("rankListFragment1", rankListFragment);
        // Recorded here so closeLoginDialog and showFragment act on this instance.
        context = FloatWindowWebview.this;


        // The first branch does not change the flag, so exactly one of the two branches runs. Both
        // add under the tag "defaultFragment" in "fragment_root".
        if (witchToShow == true) {

            fm = getSupportFragmentManager();
            OneKeyPhoneFragment defaultFragment = new OneKeyPhoneFragment();
            defaultFragment.setValues(fromWhere, mCallback);
            ft = fm.beginTransaction();
            ft.add(MResource.getIdByName(this, "id",
                    "fragment_root"), defaultFragment,
                    "defaultFragment");
            ft.commit();
        }

        if (witchToShow == false) {
            // Reset before adding, so the next opening goes back to the phone fragment.
            witchToShow = true;
            fm = getSupportFragmentManager();
            LoginDialogDefaultFrament loginFragment = new LoginDialogDefaultFrament();
            loginFragment.setValues(fromWhere, mCallback);
            ft = fm.beginTransaction();
            ft.add(MResource.getIdByName(this, "id",
                    "fragment_root"), loginFragment,
                    "defaultFragment");
            ft.commit();
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports the touch as not consumed.
        return false;
    }

    /**
     * context must be an Activity, or the cast below throws ClassCastException. ifIgnoreAtoLogin
     * is unboxed in the condition, so a null value throws NullPointerException when that branch is
     * reached.
     */
    public static void doLogin(final Context context, Boolean ifIgnoreAtoLogin, final ElneraSDKInterface callBack) {

        fromWhere = (Activity) context;
        mCallback = callBack;
        atk = new AccessTokenKeeper(context);
        cusProcessDialogLogin = new CusProcessDialog(context, "登录中...", false);
        cusProcessDialogNetwork = new CusProcessDialog(context, "登陆初始化...", false);
        autoLoginDialog = AutoLoginDialog.createLoadingDialog(context, "自动登录中...");

        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);

        spAutoLogin = context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
        // Missing preferences mean auto-login is on, there is no third-party login and the account
        // name is empty.
        autoLoginState = spAutoLogin.getBoolean("state", true);
        thirdLogin = spAutoLogin.getBoolean("thirdLogin", false);
        mUserName = spAutoLogin.getString("name", "");
        threeDesmPassword = spAutoLogin.getString("password", "");
        // The stored password is decrypted here and passed to autoLogin below.
        mPassword = ZQSDK_3DesKey.DES3_Decrypt(threeDesmPassword);

        // 未初始化时先进行网络初始化；
        // 非第三方登陆、开启自动登陆且有保存的用户名时显示自动登陆框；
        // 否则打开登录界面

        if (atk.getInitState() == false) {
            // For example, on a first launch getInitState is false, so the network is initialised.
            // That step opens this activity only if the server answers 200.
            loginInitNetwork(context);
        } else if (thirdLogin == false && autoLoginState == true && ifIgnoreAtoLogin == false && (mUserName != null && !"".equals(mUserName))) {
            // The dialog is shown before the request starts, so the user can still switch account
            // while it runs.
            autoLoginDialog.show();

            TextView currentAccount = (TextView) autoLoginDialog.findViewById(MResource.getIdByName(context, "id", "currentAccount"));
            currentAccount.setText(mUserName);
            LinearLayout switchAccount = (LinearLayout) autoLoginDialog.findViewById(MResource.getIdByName(context, "id", "switchAccount"));
            switchAccount.setOnClickListener(new View.OnClickListener() {
                // 点击切换账号：记录切换标志并打开登录界面
                @Override
                public void onClick(View v) {

                    // Set before starting the activity so that onCreate adds the login fragment
                    // instead of the phone fragment. The "switch" preference is committed
                    // synchronously.
                    witchToShow = false;
                    SharedPreferences.Editor et = spAutoLogin.edit();
                    et.putBoolean("switch", true);
                    et.commit();

                    Intent intent = new Intent(fromWhere, FloatWindowWebview.class);
                    fromWhere.startActivity(intent);
                    autoLoginDialog.dismiss();
                }
            });


            // The dialog and callback are handed over so that autoLogin can close the dialog and
            // report the result.
            DoNetRequest.autoLogin(context, fromWhere, mUserName, mPassword, autoLoginDialog, callBack);

        } else {
            // Reached for a third-party login, auto-login turned off, an explicit ignore, or an
            // empty saved name.
            Intent intent = new Intent(fromWhere, FloatWindowWebview.class);
            fromWhere.startActivity(intent);
        }


    }


    /**
     * 网络初始化
     *
     * @param context 上下文
     */
    public static void loginInitNetwork(final Context context) {
        // Uses fromWhere and cusProcessDialogNetwork from doLogin, so doLogin must run first.
        // Showing the dialog is posted to the UI thread so the call works from any thread.
        fromWhere.runOnUiThread(new Runnable() {
            public void run() {
                cusProcessDialogNetwork.show();
            }
        });
        spInitPlantform = context.getSharedPreferences("initPlantform", Context.MODE_PRIVATE);
        // advert and gameId are written in two separate edits, and each is committed
        // synchronously.
        spInitPlantform.edit().putString("advert", ElneraSDK.uAdvert).commit();
        spInitPlantform.edit().putString("gameId", ElneraSDK.iGameId).commit();

        // The init URL is built from fixed arguments plus the advert info, game id and app key.
        String getUrl = HttpUtil.elneRa_InitNetwork("1.0", "0", ElneraSDK.getAdvertInfo(context), ElneraSDK.getGameId(context), ElneraSDK.getAppKey(), "0");

        HttpUtil.elneRa_DoGet(getUrl, new RequestListener() {

            public void onIOException(IOException e) {
            }

            public void onError(ZQException e) {
                fromWhere.runOnUiThread(new Runnable() {
                    public void run() {
                        cusProcessDialogNetwork.dismiss();
                        Toast toast = Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG);
                        // The vertical margin of 0.5 moves the toast away from the bottom edge.
                        toast.setMargin(0.0f, 0.5f);
                        toast.show();
                    }
                });
            }

            public void onComplete(int networkStatus, final String response) {
                ZqDebug.debug("==网络初始化回调==", response);
                // Only status 200 counts as success. The response is parsed before the activity
                // opens, and the "Activation" event is then sent with the saved user name.
                if (networkStatus == 200) {
                    fromWhere.runOnUiThread(new Runnable() {
                        public void run() {
                            HttpUtil.elneRa_AnalyticalInitData(response, context);
                            cusProcessDialogNetwork.dismiss();
                            Intent intent = new Intent(fromWhere, FloatWindowWebview.class);
                            fromWhere.startActivity(intent);

                            ElneraSDK.adverManager(mUserName, context, "Activation");

                        }
                    });

                } else {

                    fromWhere.runOnUiThread(new Runnable() {
                        public void run() {

                            cusProcessDialogNetwork.dismiss();
                            Toast toast = Toast.makeText(context, "登陆初始化失败", Toast.LENGTH_LONG);
                            toast.setMargin(0.0f, 0.5f);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取主线程Handler
     */
    public static synchronized Handler getUiThreadHandler() {
        // The method is synchronized, so concurrent first calls still create only one handler.
        if (null == mUiThreadHandler) {
            mUiThreadHandler = new Handler(Looper.getMainLooper());
        }

        return mUiThreadHandler;
    }



    /**
     * Opens the screen without the setup done by doLogin. onCreate then uses whatever static state
     * remains.
     */
    public static void startMe(Context context) {
        Intent intent = new Intent(context, FloatWindowWebview.class);
        context.startActivity(intent);
    }

    /**
     * Hides every added fragment, then adds newInstance under showTag, or shows the existing
     * fragment with that tag. For example, with "a" visible and tag "b" unknown, "a" is hidden and
     * "b" is added.
     */
    public static void showFragment(String showTag, Fragment newInstance) {

        FragmentTransaction transaction = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        Fragment showFragment = fm.findFragmentByTag(showTag);
        for (int i = 0; i < fragments.size(); i++) {
            Fragment hideFragment = fragments.get(i);
            //如果hideFragment不为空且已添加
            if (null != hideFragment && hideFragment.isAdded()) {
                transaction.hide(hideFragment);
            }

        }
        if (showFragment == null) {
            // newInstance is used only when no fragment holds this tag yet.
            transaction.add(MResource.getIdByName(context, "id", "fragment_root"), newInstance, showTag);
        } else {
            if (showFragment.isVisible()) {
                // Returning here skips the commit, so the hides queued above are dropped and the
                // screen stays as it is.
                return;
            }
            transaction.show(showFragment);
        }

        transaction.commit();
    }

    public static void closeLoginDialog() {

        // context is null until the first onCreate, and in that case nothing is finished.
        if (null != context) {
            Activity ac = (Activity) context;
            ac.finish();
        }
    }


}
