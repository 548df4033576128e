/*
 * Holds a password-reset reply: the phone number, which starts as "" rather than null, a remaining
 * value and an SMS status, all as strings.
 */
package com.lorsadex.mobile.model;

public class ForgetPasswordBean extends BaseBean {
    private String phone="";
    private String remain;
    private String sms_status;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemain() {
        return remain;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public String getSms_status() {
        return sms_status;
    }

    public void setSms_status(String sms_status) {
        this.sms_status = sms_status;
    }
}
