package com.beldaza.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldaza.stub.StatsCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZQBInternalAnalyticsTest {

    @Test
    public void reportsAndErrorsReachTheCollectorAndAnAcceptedErrorCallsBack() throws Exception {
        StatsCollector.start();
        ZQBInternalAnalytics.getInstance().login("{\"act_user_id\":\"user1\"}");
        assertEquals("{\"act_user_id\":\"user1\"}", StatsCollector.await("/ZqLogin").json);

        final CountDownLatch accepted = new CountDownLatch(1);
        ZQBInternalAnalytics.getInstance().uploadErrorData("{\"act_error_msg\":\"崩溃\"}", new ZQBInternalAnalytics.InternalAnalyticsCallback() {
            public void callback() {
                accepted.countDown();
            }
        });
        assertEquals("{\"act_error_msg\":\"崩溃\"}", StatsCollector.await("/SdkError").json);
        assertTrue(accepted.await(10, TimeUnit.SECONDS));
    }
}
