/*
 * Forwards the application lifecycle (base-context attach, create and configuration change) to the
 * VeltarexSDK singleton, first running JLibrary.InitEntry on attach and MiitHelperUtil.init on
 * create.
 */
package com.lorsadex.game.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bun.miitmdid.core.JLibrary;
import com.lorsadex.mobile.thirdSDK.oaid.MiitHelperUtil;
import com.lorsadex.mobile.utils.LogUtil;

public class VeltarexApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtil.i("application attachBaseContext");
        // A failure here is only printed, so app start and the SDK attach hook still run.
        try {
            JLibrary.InitEntry(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs after super.attachBaseContext, so the base context is already set when the SDK sees
        // it.
        VeltarexSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.i("application onConfigurationChanged");
        // Forwarded after super has handled the new configuration.
        VeltarexSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("application attachBaseContext");
        // MiitHelperUtil.init runs before VeltarexSDK.onAppCreate, so the SDK's create hook runs
        // after it.
        MiitHelperUtil.init(this);
        VeltarexSDK.getInstance().onAppCreate(this);
    }

}
