/*
 * Carries a flat set of parameters, ten String values and one int, each with a plain getter and
 * setter that does no checking.
 */
package com.lorsadex.mobile.model;

public class OpenRadParams {

    private String url;
    private String show;
    private String money;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRed_bag_lv() {
        return red_bag_lv;
    }

    public void setRed_bag_lv(String red_bag_lv) {
        this.red_bag_lv = red_bag_lv;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getZhuanshengLv() {
        return zhuanshengLv;
    }

    public void setZhuanshengLv(String zhuanshengLv) {
        this.zhuanshengLv = zhuanshengLv;
    }

    public String getPre() {
        return pre;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    /**
     * json is the only primitive field, so it reads 0 rather than null until it is set.
     */
    public int getJson() {
        return json;
    }

    public void setJson(int json) {
        this.json = json;
    }

    public String getRed_bag_name() {
        return red_bag_name;
    }

    public void setRed_bag_name(String red_bag_name) {
        this.red_bag_name = red_bag_name;
    }

    /**
     * These fields are declared after the accessors that use them; where a field sits in the class
     * body has no effect on access.
     */
    private String red_bag_lv;
    private String role_id;
    private String level;
    private String zhuanshengLv;
    private String pre;
    private String game_id;
    private int json;
    private String red_bag_name;
}
