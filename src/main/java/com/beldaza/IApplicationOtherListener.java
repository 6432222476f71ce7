package com.beldaza;

import android.app.Application;
import android.content.res.Resources;

/**
 * Supplies system services and resources in proxy mode, named in the
 * ZQ_APPLICATION_PROXY_OTHER_NAME meta-data; implementations need a public no-argument constructor.
 */
public interface IApplicationOtherListener {
    /**
     * name is a Context service name. The result is untyped, so callers cast it.
     */
    public Object getProxySystemService(Application application, String name);

    public Resources getProxyResources(Application application);
}
