/*
 * A share plugin that takes ShareParams and is also handed activity results with their codes.
 */
package com.beldaza;

import android.content.Intent;

/**
 * Share plugin (Constants.PLUGIN_TYPE_SHARE).
 */
public interface IShare extends IPlugin {
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void share(ShareParams params);
}
