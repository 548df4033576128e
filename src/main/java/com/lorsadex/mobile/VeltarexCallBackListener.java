package com.lorsadex.mobile;

/**
 * Listener types of VeltarexPlatform's register and exit-platform hooks.
 */
public interface VeltarexCallBackListener {

    /**
     * Declares no methods, so implementations expose nothing for the platform to call.
     */
    interface OnCallbackListener {
    }

    interface OnExitPlatformListener {
    }
}
