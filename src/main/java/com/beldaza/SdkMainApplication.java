/*
 * Passes the application's lifecycle callbacks (attach, configuration change, create) on to the
 * MainApplication singleton and, in proxy mode, prefers the resources and system services that
 * MainApplication supplies. The onInit methods run the same sequence on behalf of another
 * Application object that delegates to this one. onInitAttachBaseContext must run before
 * onInitCreate, because it stores the base context that onInitCreate hands to ZQBugUtils.
 */
package com.beldaza;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.beldaza.utils.ZQBugUtils;

public class SdkMainApplication extends Application {
	
	/**
	 * Set only by onInitAttachBaseContext and null until then; onInitCreate reads it.
	 */
	private Context baseContext = null;
	private Bundle metaData;
	
	/**
	 * Proxy mode holds only when PlatformId is missing or equals "277" and the plugin metadata
	 * contains ZQ_APPLICATION_PROXY_OTHER_NAME. Plugin info is reloaded on every call, and
	 * metaData keeps the result of the most recent load.
	 */
	private boolean isProxyApplication(){
		boolean isProxy = false;
		String platformId = MainApplication.getInstance().getPropertiesByKey("PlatformId");
		if(platformId  == null || "277".equals(platformId)){
			PluginFactory.getInstance().loadPluginInfo(getApplicationContext());
			metaData = PluginFactory.getInstance().getMetaData(getApplicationContext());
			if(metaData.containsKey("ZQ_APPLICATION_PROXY_OTHER_NAME")){
				isProxy = true;
			}
		}
		return isProxy;
	}
	
    @Override
    public void attachBaseContext(Context base) {
    	// MultiDex is installed before any other work so that classes in secondary dex files can
    	// be loaded by the calls that follow.
    	MultiDex.install(base);
        Log.d("SdkMainApplication", "attachBaseContext");
        MainApplication.getInstance().onAppAttachBaseContext(this, base);
        super.attachBaseContext(base);
    }
    
    @Override
    public Resources getResources() {
    	Log.d("SdkMainApplication", "getResources");
    	// MainApplication's resources are used only in proxy mode and only when they are non-null;
    	// in every other case the framework's own are returned. The same rule applies to
    	// getSystemService below.
    	return isProxyApplication() ? (MainApplication.getInstance().getAppResources(this) == null ? super.getResources() : 
    		MainApplication.getInstance().getAppResources(this)) : super.getResources();
    }
    
    @Override
    public Object getSystemService(String name) {
    	Log.d("SdkMainApplication", "getSystemService:"+name);
        return isProxyApplication() ? (MainApplication.getInstance().getAppSystemService(this, name) == null ? super.getSystemService(name) : 
        	MainApplication.getInstance().getAppSystemService(this, name)) : super.getSystemService(name);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    	Log.d("SdkMainApplication", "onConfigurationChanged");
        MainApplication.getInstance().onAppConfigurationChanged(this, config);
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate() {
    	Log.d("SdkMainApplication", "onCreate");
        ZQBugUtils.getInstance().init(getApplicationContext());
        MainApplication.getInstance().onAppCreate(this);
        super.onCreate();
    }
    
    public void onInitAttachBaseContext(Application application, Context base){
    	baseContext = base;
    	MultiDex.install(application);
    	Log.d("SdkMainApplication", "attachBaseContext");
    	MainApplication.getInstance().onAppAttachBaseContext(application, base);
        super.attachBaseContext(base);
    }
    
    public void onInitConfigurationChanged(Application application, Configuration config){
    	Log.d("SdkMainApplication", "onConfigurationChanged");
    	MainApplication.getInstance().onAppConfigurationChanged(application, config);
    	super.onConfigurationChanged(config);
    }
    
    public void onInitCreate(Application application){
    	Log.d("SdkMainApplication", "onCreate");
        ZQBugUtils.getInstance().init(baseContext);
        MainApplication.getInstance().onAppCreate(application);
        super.onCreate();
    }
}
