package com.elnera.sdk;

import android.content.Context;

/**
 * Finds a resource of the host application by type and name (layout, id, drawable, string, style,
 * anim), so that the SDK needs no R class of its own. Returns 0 when there is no such resource.
 */
public class MResource {

	public static int getIdByName(Context context, String type, String name) {
		// The lookup happens by name at run time, so a renamed or stripped resource gives 0
		// instead of a build error.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
