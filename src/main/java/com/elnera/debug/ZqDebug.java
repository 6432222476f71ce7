/*
 * Logs at info level only while canDebug is true and the message is neither null nor empty.
 */
package com.elnera.debug;

import android.text.TextUtils;
import android.util.Log;

public class ZqDebug {
    
    public static boolean canDebug = true;

    public static void debug(String Tag,String dbgInfo){
        if(canDebug == true && !TextUtils.isEmpty(dbgInfo))
            Log.i(Tag, dbgInfo);
    }
}
