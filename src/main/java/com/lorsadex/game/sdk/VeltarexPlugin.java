package com.lorsadex.game.sdk;

/**
 * Base of the channel plugins the plugin factory creates (VeltarexUser, VeltarexPay).
 */
public interface VeltarexPlugin {

    /**
     * Whether the plugin handles the named operation itself (e.g. "exit"); if not, the SDK uses
     * its own implementation.
     */
    boolean isSupportMethod(String methodName);
}
