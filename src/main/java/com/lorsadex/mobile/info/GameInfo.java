package com.lorsadex.mobile.info;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.game.sdk.VeltarexSDKParams;

/**
 * The promotion channel and sub-channel sent with every request, and whether this is a
 * Toutiao ad build (then the channel embedded in the APK wins, see ReqMsgUtil).
 * Values come from the SDK params of assets/veltarex_plugin_config.xml (VELTAREX_GAME_CHANNEL,
 * VELTAREX_GAME_SUB_CHANNEL, VELTAREX_TOUTIAO), read on each call so a reload is seen;
 * "" and false when absent.
 */
public class GameInfo {
    private static final String KEY_CHANNEL = "VELTAREX_GAME_CHANNEL";
    private static final String KEY_SUB_CHANNEL = "VELTAREX_GAME_SUB_CHANNEL";
    private static final String KEY_TOUTIAO = "VELTAREX_TOUTIAO";

    private static GameInfo gameInfo;

    /**
     * The instance keeps no values, so every getter reads the current SDK params.
     */
    public static synchronized GameInfo getInstance() {
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }
        return gameInfo;
    }

    private GameInfo() {
    }

    public boolean isToutiao() {
        // Before the SDK params exist this is false, not an error.
        VeltarexSDKParams params = VeltarexSDK.getInstance().getSDKParams();
        return params != null && params.getBoolean(KEY_TOUTIAO);
    }

    public String getChannel() {
        return get(KEY_CHANNEL);
    }

    public String getSubChannel() {
        return get(KEY_SUB_CHANNEL);
    }

    private String get(String key) {
        VeltarexSDKParams params = VeltarexSDK.getInstance().getSDKParams();
        // A missing key gives "". Values are trimmed, so whitespace around an entry in the XML
        // never reaches a request.
        String value = params == null ? null : params.getString(key);
        return value == null ? "" : value.trim();
    }
}
