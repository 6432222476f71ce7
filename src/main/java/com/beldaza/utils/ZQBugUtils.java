/*
 * Installs itself as the process-wide uncaught exception handler, turns a crash's stack trace into
 * text, hands it to MainApplication for upload, and kills the process once the upload callback
 * arrives. init must run first: it supplies the context and saves the previous default handler.
 * That saved handler takes over when the crash cannot be reported.
 */
package com.beldaza.utils;

import android.content.Context;
import android.util.Log;

import com.beldaza.MainApplication;
import com.beldaza.plugin.ZQBInternalAnalytics;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ZQBugUtils implements ZQBInternalAnalytics.InternalAnalyticsCallback, Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    private static ZQBugUtils instance;
    
    private ZQBugUtils() {}
    
    /**
     * Returns null for a null throwable or if writing fails; otherwise returns the full trace
     * followed by each cause's own trace in turn.
     */
    private String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;
        try {
            if (throwable != null) {
                stringWriter = new StringWriter();
                printWriter = new PrintWriter(stringWriter);
                throwable.printStackTrace(printWriter);
                
                Throwable cause = throwable.getCause();
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }

                String errorLog = stringWriter.toString();

                printWriter.close();
                stringWriter.close();
                
                return errorLog;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public static ZQBugUtils getInstance() {
        if (instance == null) {
            instance = new ZQBugUtils();
        }

        return instance;
    }

    @Override
    public void callback() {
        Log.e("ZQBugUtils", "收到上传回调");
        // Ending the process here is what finishes a handled crash, since uncaughtException
        // returns without delegating after a report.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Reports only when init has set a context; returning false lets uncaughtException fall back
     * to the saved default handler.
     */
    public boolean handleException(Throwable throwable) {
        if (throwable != null && context != null) {
            Log.e("ZQBugUtils", "get error msg tostring:" + stackTraceToString(throwable));
            //上报错误
            MainApplication.getInstance().uploadErrorData(stackTraceToString(throwable), this);
            return true;
        }
        
        return false;
    }
    
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Saved before replacing, so unreported crashes can still reach the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.d("ZQBugUtils", "程序出错了");
        if (!handleException(throwable) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            Log.d("ZQBugUtils", "程序错误处理了");
        }
    }
}
