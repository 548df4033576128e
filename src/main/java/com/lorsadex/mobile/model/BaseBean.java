package com.lorsadex.mobile.model;

/**
 * Common part of every server reply: status 0 means success, msg is text for the user.
 */
public class BaseBean {
    /**
     * An int that no parser sets stays 0, the success value.
     */
    private int status;
    /**
     * Null when the reply has no msg.
     */
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }
}
