/*
 * Mirrors the game activity's lifecycle and result hooks as one listener contract, so an
 * implementation must supply every method, even those it leaves empty.
 */
package com.lorsadex.game.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Lifecycle of the game activity, forwarded by VeltarexSDK to every registered callback.
 */
public interface VeltarexActivityCallback {

    void attachBaseContext(Context context);

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRestart();

    /**
     * Each entry of grantResults answers the permission at the same index of permissions, as in
     * the platform's own callback.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
