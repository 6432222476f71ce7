package com.beldaza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void propertiesAreReadAsUtf8AndAMissingKeyIsEmpty() {
        assertEquals("演示游戏", MainApplication.getInstance().getPropertiesByKey("TouTiaoAppName"));
        assertEquals("123456", MainApplication.getInstance().getPropertiesByKey("TouTiaoAppId"));
        assertEquals("", MainApplication.getInstance().getPropertiesByKey("NoSuchKey"));
    }
}
