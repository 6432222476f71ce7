/*
 * Declares every call that MainApplication may forward to the SDK object: the account flow,
 * payment, role and score reports, toolbar and user centre, the back key, and hooks for the
 * application and activity lifecycle. Most methods return nothing. For login, account change,
 * payment and logout, SdkCommonObject sends the outcome to the game through the listener callbacks
 * instead.
 */
package com.beldaza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;

/**
 * The SDK object that MainApplication forwards the game's calls to; SdkCommonObject is its common
 * part and GameSdkObject its channel part.
 */
public interface SdkBase {

    /**
     * LoginCode has a single value, Success.
     */
    public enum LoginCode {
        Success
    }

    public void initCommonSdkObject(Activity act);

    public LoginCode getLoginCode();

    public void onApplicationStart(Application application);

    public void onApplicationTerminate();

    public void onActivityCreate(Activity activity);

    public void onActivityDestroy();

    public void onGameFade();

    public void onGameResume();

    public void login();

    public void logout();

    public void changeAccount();

    public void pay(PayData data);

    public void uploadScore(String score, String time);

    public void showToolBar();

    public void destroyToolBar();

    public void showUserCenter();

    public void onKeyBack();

    public void setRestartWhenSwitchAccount(boolean restartWhenSwitchAccount);

    public void userUpLevel(PlayerData data);

    public void enterGame(PlayerData data);

    public void createRole(PlayerData data);

    public void getIsAntiAddiction();

    public String getPlatformId();

    public String getAdCode(Context context);
}
