package com.lorsadex.game.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application proxy named in meta-data; created by reflection, so implementations need a public
 * no-argument constructor.
 */
public interface VeltarexApplicationListener {

    void onProxyAttachBaseContext(Context base);

    /**
     * Counterpart of Application.onCreate; the other two methods mirror Application's callbacks of
     * the same name.
     */
    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);
}
