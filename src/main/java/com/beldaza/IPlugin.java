package com.beldaza;

/**
 * A plugin built by PluginFactory.
 */
public interface IPlugin {
    /**
     * Lets a caller check a method by name before calling it on the plugin.
     */
    public boolean isSupportMethod(String methodName);
}
