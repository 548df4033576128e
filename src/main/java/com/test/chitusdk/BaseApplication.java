package com.test.chitusdk;

import com.lorsadex.game.sdk.VeltarexApplication;

//继承VeltarexApplication，不要使用自带的Application。
public class BaseApplication extends VeltarexApplication{

    /**
     * Runs app startup through the VeltarexApplication base so its own onCreate work still happens
     * after the log line.
     */
    @Override
    public void onCreate() {
        System.out.println("BaseApplication Oncreate");
        super.onCreate();
    }
}
