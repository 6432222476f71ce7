package com.beldaza;

/**
 * Receives requests from MainApplication by name, e.g. "onResult" with a {"code","msg"} JSON.
 */
public interface RequestBase {
    /**
     * SdkCommonObject acts only on the name "onResult" and ignores every other name.
     */
    public void onRequest(String name, String json);
}
