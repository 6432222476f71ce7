package com.dataeye.tracking.sdk.trackingAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.content.Context;

/**
 * Stand-in for the DataEye tracking SDK (which cannot be had): sends nothing; each call of it and of
 * DCTrackingPoint is recorded in CALLS as its name followed by its arguments, e.g. "login[user1]".
 */
public class DCTrackingAgent {

	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	public static void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
		record("initWithAppIdAndChannelId", appId, channelId);
	}

	static void record(String name, Object... args) {
		CALLS.add(name + Arrays.asList(args));
	}
}
