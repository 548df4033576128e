/*
 * Holds an order for an aggregated payment: order ID, amount, ratio, game coin count, callback and
 * an extra value, all stored as strings.
 */
package com.lorsadex.mobile.model;

public class AggregationOrderBean extends BaseBean {
    private String order_id;
    /**
     * Amount, ratio and game coin are independent strings; this class enforces no relation between
     * them, and any conversion is left to the caller.
     */
    private String amount;
    private String ratio;
    private String game_coin;
    private String callback;
    private String ext;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getGame_coin() {
        return game_coin;
    }

    public void setGame_coin(String game_coin) {
        this.game_coin = game_coin;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
