package com.beldaza;

/**
 * Update plugin (Constants.PLUGIN_TYPE_UPDATE).
 */
public interface IUpdate extends IPlugin {
    /**
     * Returns nothing, so the caller does not see the outcome of the query.
     */
    public void queryUpdate();
}
