package com.beldaza;

/**
 * The game's callback for the SDK's results; each result is a JSON text (see SdkCommonObject).
 */
public interface ElneraSdkListener {
    /**
     * Receives the JSON of any "onResult" request that SdkCommonObject.onRequest passes on.
     */
    public void onResult(String resultString);

    public void onInitComplete(String resultString);

    public void onLoginResult(String resultString);

    public void onChangeAccountResult(String resultString);

    public void onLogoutResult(String resultString);

    public void onPayResult(String resultString);

    /**
     * The only callback that carries no payload.
     */
    public void onExitAppResult();
}
