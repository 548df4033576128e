/*
 * Stand-in for com.bun.miitmdid.core.JLibrary of the MSA device-id library (1.0.13), which is not
 * available here. The real InitEntry loads the native code behind IdLoadTask and IdSupplierImpl;
 * this stand-in has no native code, and its IdLoader does not go through those classes.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    private JLibrary() {
    }

    /**
     * Library entry, to be called in Application.attachBaseContext. Nothing to load here.
     */
    public static void InitEntry(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
