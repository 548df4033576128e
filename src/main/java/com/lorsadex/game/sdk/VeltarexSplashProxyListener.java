package com.lorsadex.game.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Splash proxy named in meta-data VELTAREX_SPLASH_PROXY; created by reflection with a public
 * no-argument constructor.
 */
public interface VeltarexSplashProxyListener {

    void onCreate(Activity splash);

    /**
     * Mirrors Activity.onNewIntent of the splash activity; newIntent is the one just delivered.
     */
    void onNewIntent(Intent newIntent);

    void onResume(Activity splash);
}
