package com.lorsadex.mobile.ui.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.lorsadex.mobile.utils.permission.XPermissionUtils;

/**
 * Base of the SDK's own screens (login, user centre). It sets no content and registers nothing:
 * subclasses request their window features before super.onCreate and add themselves to the SDK.
 */
public abstract class BaseActvity extends FragmentActivity {

    /**
     * Permission requests made from these screens (screenshot, saving the QR code) are answered
     * here, not through the game activity, so the result goes straight to XPermissionUtils.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super passes the result on to this activity's fragments first; XPermissionUtils then
        // receives the same arguments unchanged.
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
