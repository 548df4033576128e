package com.lorsadex.game.sdk;

import com.lorsadex.game.sdk.verify.VeltarexToken;

/**
 * 登录成功回调.
 */
public interface LoginResultLinstener {

    /**
     * @param needRealName  true when the real-name popup must be shown
     * @param needBindPhone true when the bind-phone popup must be shown
     * @param token         the login token, success flag set
     */
    void onLoginSuccess(boolean needRealName, boolean needBindPhone, VeltarexToken token);
}
