/*
 * Application subclass that adds nothing beyond VeltarexApplication's own onCreate.
 */
package com.veltarex.swlsdk;

import com.lorsadex.game.sdk.VeltarexApplication;

public class BaseApplication extends VeltarexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

}
