/*
 * Checks an Activity's runtime permissions through ContextCompat and reports whether any of the
 * given permissions is currently denied.
 */
package com.beldaza.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {

	private final Activity activity;
	static PermissionsChecker instance = null;;
	
	private PermissionsChecker(Activity activity){
		this.activity = activity;
	}
	
	private boolean lacksPermission(String permission) {
	    return ContextCompat.checkSelfPermission(activity, permission) ==
	            PackageManager.PERMISSION_DENIED;
	}
	
	/**
	 * Builds a new checker on each call; the static instance field is not assigned here.
	 */
	public static PermissionsChecker getInstance(Activity activity) {
		return new PermissionsChecker(activity);
	}

	/**
	 * Stops at the first denied permission; with no arguments it returns false.
	 */
	public boolean lacksPermissions(String... permissions) {
		boolean lacking = false;
		for (int i=0; i<permissions.length; i++) {
			if (lacksPermission(permissions[i])) {
				lacking = true;
				break;
			}
		}
		
	    return lacking;
	}
	
	public static final int MY_PERMISSIONS_REQUEST = 200;
}
