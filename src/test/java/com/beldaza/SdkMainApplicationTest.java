/*
 * Checks what SdkMainApplication sets up when Robolectric starts it as the test application. The
 * plugin factory must give a Toutiao plugin and null for the share type, TeaAgent must have been
 * initialised through the proxy application, and ZQBugUtils must be the default uncaught exception
 * handler.
 */
package com.beldaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beldaza.sdk.ToutiaoAnalytics;
import com.beldaza.utils.ZQBugUtils;
import com.ss.android.common.applog.TeaAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkMainApplicationTest {

    @Test
    public void startReadsThePluginsRunsTheProxyAndSetsTheCrashHandler() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SdkMainApplication);
        assertTrue(PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_TOUTIAO) instanceof ToutiaoAnalytics);
        assertNull(PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_SHARE));
        // TouTiaoProxyApplication, named by the ZQ_APPLICATION_PROXY_NAME meta-data, set Toutiao up.
        assertEquals("init(演示游戏, demo, 123456)", TeaAgent.calls.get(TeaAgent.calls.size() - 2));
        // assertSame checks identity: the handler must be the ZQBugUtils instance itself.
        assertSame(ZQBugUtils.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
