package com.beldaza;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A proxy of the Application's lifecycle, named in the ZQ_APPLICATION_PROXY_NAME or
 * ZQ_Game_Application meta-data; implementations need a public no-argument constructor.
 */
public interface IApplicationListener {
    /**
     * Each call passes the Application in, so implementations need not keep their own reference to
     * it.
     */
    public void onProxyCreate(Application application);

    public void onProxyAttachBaseContext(Application application, Context context);

    public void onProxyConfigurationChanged(Application application, Configuration configuration);
}
