package com.lorsadex.game.sdk;

/**
 * Receives the raw bodies of the aggregate (channel) order and login answers.
 */
public interface VeltarexAggregationListener {

    /**
     * Raw body of "/game/combine_sdk/pay" when it created the order.
     */
    void getOrder(String orderJson);

    /**
     * Raw body of "/game/combine_sdk/login".
     */
    void login(String responseBody);
}
