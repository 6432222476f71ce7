/*
 * Robolectric tests of MainApplication. One test checks that getPropertiesByKey returns UTF-8
 * values from the bundled properties and "" for an absent key. The other checks that
 * uploadCustomData and uploadErrorData post JSON reports carrying the game, platform and device
 * fields to the statistics collector, and that the error upload runs its callback.
 */
package com.beldaza;

import static com.beldaza.sdk.GameSdkObjectTest.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldaza.plugin.ZQBInternalAnalytics;
import com.beldaza.stub.StatsCollector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void propertiesAreReadAsUtf8AndAMissingKeyIsEmpty() {
        assertEquals("演示游戏", MainApplication.getInstance().getPropertiesByKey("TouTiaoAppName"));
        assertEquals("123456", MainApplication.getInstance().getPropertiesByKey("TouTiaoAppId"));
        assertEquals("", MainApplication.getInstance().getPropertiesByKey("NoSuchKey"));
    }

    @Test
    public void customAndErrorDataReachTheCollectorWithTheGameAndDeviceFields() throws Exception {
        // The collector must be running before the uploads, because report() waits on it for each
        // path.
        StatsCollector.start();
        // The nanoTime suffix makes the message unique, so report() passes over uploads from
        // earlier runs.
        String message = "自定义" + System.nanoTime();
        MainApplication.getInstance().uploadCustomData(7, message);
        JSONObject custom = report("/SdkUserDefine", "act_custom_msg", message);
        assertEquals("7", custom.getString("act_custom_code"));
        assertEquals("1", custom.getString("act_platform_id"));
        assertEquals("1001", custom.getString("act_game_id"));
        // The package has no META-INF/adcode_ entry.
        assertEquals("unknown", custom.getString("act_adcode"));

        final CountDownLatch accepted = new CountDownLatch(1);
        MainApplication.getInstance().uploadErrorData(message, new ZQBInternalAnalytics.InternalAnalyticsCallback() {
            public void callback() {
                accepted.countDown();
            }
        });
        JSONObject error = report("/SdkError", "act_error_msg", message);
        assertEquals("1", error.getString("act_cp_id"));
        assertTrue(error.getString("act_system").startsWith("android "));
        // The callback is awaited with a ten-second limit instead of being checked once, since it
        // may come after the report.
        assertTrue(accepted.await(10, TimeUnit.SECONDS));
    }
}
