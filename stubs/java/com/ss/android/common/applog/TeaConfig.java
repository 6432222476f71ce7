/*
 * Stand-in for the Toutiao app-log SDK (com.ss.android.common), which cannot be had: the settings
 * that TeaConfigBuilder builds for TeaAgent.init. Own code, written from its callers.
 */
package com.ss.android.common.applog;

public class TeaConfig {
    final String appName;
    final String channel;
    final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
