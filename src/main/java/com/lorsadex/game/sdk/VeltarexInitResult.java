/*
 * Plain data holder for init data: whether the channel SDK's own exit dialog is on, plus a
 * free-form extension string.
 */
package com.lorsadex.game.sdk;

/**
 * 初始化数据
 */
public class VeltarexInitResult {
    //是否开启了渠道SDK退出窗
    private boolean isSDKExit;
    //保留字段
    private String  extension;

    /**
     * Leaves isSDKExit false and extension null.
     */
    public VeltarexInitResult() {
    }

    public String getExtension() {
        return extension;
    }

    public boolean isSDKExit() {
        return isSDKExit;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSDKExit(boolean isSDKExit) {
        this.isSDKExit = isSDKExit;
    }

    /**
     * Leaves extension null.
     */
    public VeltarexInitResult(boolean isSDKExit) {
        this.isSDKExit = isSDKExit;

    }

    public VeltarexInitResult(boolean isSDKExit, String extension) {
        this.isSDKExit = isSDKExit;
        this.extension = extension;
    }

}
