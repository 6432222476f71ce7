package com.cs.master.api;

import android.app.Activity;

/**
 * Stand-in for the CS Master host SDK (which cannot be had): the base of the host's activities.
 */
public class CSMasterActivity extends Activity {
}
