package com.beldaza;

/**
 * Player feedback plugin (Constants.PLUGIN_TYPE_FEEDBACK).
 */
public interface IFeedback extends IPlugin {
    /**
     * Takes no arguments: the plugin uses the activity it was built with.
     */
    public void openFeedback();
}
