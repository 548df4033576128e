/*
 * Holds the result of an aggregated login: user name, channel identifier, timestamp, token, user
 * ID, adult flag, registration time, payment count and amount, and session ID, all as strings with
 * plain getters and setters.
 */
package com.lorsadex.mobile.model;

public class AggregationLoginBean extends BaseBean {
    private String username;//用户名
    private String openid;//渠道标识
    private String timestamp;//时间戳
    private String token;//token
    private String uid;//用户id
    private String adult;//成人标识
    private String register_time;//注册时间
    /**
     * Counts, amounts and times are kept as strings, so callers must parse them before doing
     * arithmetic or comparisons.
     */
    private String pay_times;//支付次数
    private String pay_amount;//支付金额
    private String session_id;//sessionID

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAdult() {
        return adult;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public String getRegister_time() {
        return register_time;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    /**
     * The getter is camel case while the setter keeps the underscore name, and both touch the same
     * field.
     */
    public String getPayTimes() {
        return pay_times;
    }

    public void setPay_times(String pay_times) {
        this.pay_times = pay_times;
    }

    public String getPayAmount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    /**
     * session_id has two accessor pairs, getSessionId/setSessionId and
     * getSession_id/setSession_id, which read and write one field, so a value set through either
     * pair is seen through both.
     */
    public String getSessionId() {
        return session_id;
    }

    public void setSessionId(String session_id) {
        this.session_id = session_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }


}
