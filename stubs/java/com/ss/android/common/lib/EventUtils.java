/*
 * Stand-in for the Toutiao app-log SDK (com.ss.android.common), which cannot be had: the event
 * calls the project makes, each recorded in calls as "name(arg, ...)" instead of being sent to
 * Toutiao. Own code, written from its callers.
 */
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EventUtils {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String name, Object... args) {
        String list = Arrays.toString(args);
        calls.add(name + "(" + list.substring(1, list.length() - 1) + ")");
    }

    public static void setRegister(String method, boolean isSuccess) {
        record("setRegister", method, isSuccess);
    }

    public static void setLogin(String method, boolean isSuccess) {
        record("setLogin", method, isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
            String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        record("setPurchase", contentType, contentName, contentId, contentNumber, paymentChannel, currency, isSuccess, currencyAmount);
    }
}
