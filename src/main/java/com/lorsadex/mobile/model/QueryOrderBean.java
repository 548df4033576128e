/*
 * Carries the fields of an order-query reply on top of whatever BaseBean holds: identifiers,
 * result and acknowledgement strings, amounts, times and two flags. Amounts and times are Strings,
 * so no parsing or validation happens here, and each method only reads or writes one field.
 */
package com.lorsadex.mobile.model;

/**
 * 查询订单返回数据实体
 * @see BaseBean
 */
public class QueryOrderBean extends BaseBean {
    private String order_id;
    private String result;
    private String ACK;
    private String game_id;
    private String time;
    private String event;
    private String amount;
    /**
     * Kept apart from amount; nothing here compares the two or derives one from the other.
     */
    private String callback_amount;
    /**
     * Both boolean fields default to false, so an unset flag can't be told apart from an explicit
     * false.
     */
    private boolean channel_callback;
    private String username;
    private boolean first_pay;
    private String pay_time;


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Accessor names don't follow the field names in one pattern: getFirstPay and setFirstPay for
     * first_pay, getOrderId with setOrder_id, isChannel_callback, and getGameId and setGameId for
     * game_id, while getPay_time keeps the underscore.
     */
    public boolean getFirstPay() {
        return first_pay;
    }

    public void setFirstPay(boolean first_pay) {
        this.first_pay = first_pay;
    }

    public String getOrderId() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public boolean isChannel_callback() {
        return channel_callback;
    }

    public void setChannel_callback(boolean channel_callback) {
        this.channel_callback = channel_callback;
    }

    public String getCallback_amount() {
        return callback_amount;
    }

    public void setCallback_amount(String callback_amount) {
        this.callback_amount = callback_amount;
    }

    public String getACK() {
        return ACK;
    }

    public void setACK(String ACK) {
        this.ACK = ACK;
    }

    public String getGameId() {
        return game_id;
    }

    public void setGameId(String game_id) {
        this.game_id = game_id;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
