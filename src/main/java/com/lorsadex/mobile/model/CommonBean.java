/*
 * Holds a location, a phone number, a boolean flag and a URL, with getters, setters and a toString
 * that prints all four.
 */
package com.lorsadex.mobile.model;

public class CommonBean extends BaseBean {
    /**
     * location and phone start as "" while url starts as null, so toString shows url='null' until
     * a URL is set.
     */
    private String location = "";
    private String phone = "";
    private boolean bool;
    private String url;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isBool() {
        return bool;
    }

    public void setBool(boolean bool) {
        this.bool = bool;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "CommonBean{" +
                "location='" + location + '\'' +
                ", phone='" + phone + '\'' +
                ", bool=" + bool +
                ", url='" + url + '\'' +
                '}';
    }
}
