package com.lorsadex.game.sdk;

import com.lorsadex.game.sdk.verify.VeltarexToken;

/**
 * Receives the SDK's results; registered with VeltarexSDK.setSDKListener.
 */
public interface VeltarexSDKListener {

    /**
     * 1 init success, 4 real-name verified (auto login), 8 logout, 10/11/33/48 pay results.
     */
    void onResult(int code, String msg);

    /**
     * Receives the login token; isSuc() on it tells whether login succeeded.
     */
    void onAuthResult(VeltarexToken token);

    void onPayResult(VeltarexPayResult payResult);

    void onExitResult(boolean isExit);

    void onInitResult(VeltarexInitResult initResult);

    /**
     * Logout is also reported through onResult with code 8.
     */
    void onLogout();
}
