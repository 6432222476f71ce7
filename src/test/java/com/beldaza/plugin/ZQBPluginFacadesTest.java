/*
 * Tests the plugin facades through the calls that each tracking class records in its static calls
 * list, comparing the newest entry with the call the facade should make. initPlugins sets up the
 * Reyun tracking with its app key and a channel taken from the package file. Login, payment and
 * lifecycle calls are then traced through both facades.
 */
package com.beldaza.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldaza.PluginFactory;
import com.reyun.tracking.common.ReYunConst;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZQBPluginFacadesTest {

    /**
     * Returns the newest recorded call; the lists are static, so older entries may come from
     * earlier calls.
     */
    private static String last(List<String> calls) {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void facadesReachTheReyunAndToutiaoPlugins() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PluginFactory.getInstance().initPlugins(game);
        // _default_ is the channel when the package holds no META-INF/adcode_ entry; the second
        // test gives one.
        assertEquals("initWithKeyAndChannelId(demoreyunappkey, _default_)", last(Tracking.calls));
        assertTrue(ReYunConst.DebugMode);

        ZQBReyunAnalytics.getInstance().login("user1", 1, "s1", "c1", "label");
        assertEquals("setLoginSuccessBusiness(user1)", last(Tracking.calls));
        ZQBReyunAnalytics.getInstance().setPaymentStart("order1", "iap1", "CNY", 6f, 60f, "gems", 1);
        // The recorded call keeps the order, item, currency and 6f as 6.0; the remaining arguments
        // are not checked here.
        assertEquals("setPaymentStart(order1, iap1, CNY, 6.0)", last(Tracking.calls));

        ZQBToutiaoAnalytics.getInstance().login("mobile", "user1", true);
        assertEquals("setLogin(mobile, true)", last(EventUtils.calls));
        assertEquals("setUserUniqueID(user1)", last(TeaAgent.calls));
        assertTrue(ZQBToutiaoAnalytics.getInstance().isSupport("setPurchase"));
        ZQBToutiaoAnalytics.getInstance().onResume(game);
        assertEquals("onResume(Activity)", last(TeaAgent.calls));
    }

    @Test
    public void theAdcodeOfThePackageIsTheReyunChannel() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A temporary zip with a single META-INF/adcode_7001 entry serves as the package file.
        // Pointing sourceDir at it makes initPlugins take 7001 as the channel.
        File apk = File.createTempFile("channel", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("META-INF/adcode_7001"));
        zip.close();
        game.getApplicationInfo().sourceDir = apk.getPath();

        PluginFactory.getInstance().initPlugins(game);
        assertEquals("initWithKeyAndChannelId(demoreyunappkey, 7001)", last(Tracking.calls));
    }
}
