package com.lorsadex.game.sdk;

/**
 * Pay plugin contract; PLUGIN_TYPE 2 is the id ThreeFiveZeroPay passes to the plugin factory.
 */
public interface VeltarexPay extends VeltarexPlugin {
    /**
     * Key of the pay class in the plugin config's type attribute; initPlugin looks the class up by
     * this value.
     */
    int PLUGIN_TYPE = 2;

    /**
     * Runs the channel payment for an order the server has already created. Results go back
     * through VeltarexSDK.onResult (pay codes 10, 11, 33, 48).
     */
    void pay(VeltarexPayParams params);
}
