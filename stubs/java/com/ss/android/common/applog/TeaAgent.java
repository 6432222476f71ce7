/*
 * Stand-in for the Toutiao app-log SDK (com.ss.android.common), which cannot be had: the members
 * the project calls, each recorded in calls as "name(arg, ...)" instead of being sent to Toutiao.
 * Own code, written from its callers.
 */
package com.ss.android.common.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void init(TeaConfig config) {
        calls.add("init(" + config.appName + ", " + config.channel + ", " + config.aid + ")");
    }

    public static void setDebug(boolean debug) {
        calls.add("setDebug(" + debug + ")");
    }

    public static void setUserUniqueID(String userUniqueId) {
        calls.add("setUserUniqueID(" + userUniqueId + ")");
    }

    public static void onResume(Context context) {
        calls.add("onResume(" + context.getClass().getSimpleName() + ")");
    }

    public static void onPause(Context context) {
        calls.add("onPause(" + context.getClass().getSimpleName() + ")");
    }
}
