package com.lorsadex.game.sdk.connect;

import com.lorsadex.game.sdk.verify.VeltarexToken;

/**
 * The game's callback, passed to VeltarexPlatform.veltarexInitSDK.
 */
public interface VeltarexSDKCallBack {

    /**
     * 1 means init success.
     */
    void onInitResult(int code);

    /**
     * The token carries token, userID and timestamp; isSuc() tells whether login succeeded.
     */
    void onLoginResult(VeltarexToken token);

    /**
     * 8 on logout.
     */
    void onLogoutResult(int code);

    void onExit();

    /**
     * 10/11 pay result, 33 cancelled, 48 third-party pay app launched.
     */
    void onPayResult(int code);
}
