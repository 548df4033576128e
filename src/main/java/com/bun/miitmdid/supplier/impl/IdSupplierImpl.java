/*
 * Implements InnerIdSupplier with nearly all of its behaviour in native methods, so the Java side
 * only stores the Context given to the constructor. It also declares a ready flag and three ID
 * strings, all of which start empty or false. No Java code in this class reads or writes them
 * after construction.
 */
package com.bun.miitmdid.supplier.impl;

import android.content.Context;
import android.support.annotation.Keep;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

// 接口实现
@Keep
public class IdSupplierImpl implements InnerIdSupplier {
    @Keep
    private SupplierListener listener;

    @Keep
    private Context context;
    @Keep
    private boolean ready = false;
    @Keep
    private String oaidValue = "";
    @Keep
    private String vaidValue = "";
    @Keep
    private String aaidValue = "";

    @Keep
    public IdSupplierImpl(Context context) {
        this.context = context;
    }

    @Keep
    static native Context access$3800(IdSupplierImpl supplier);

    @Keep
    static native String access$4100(IdSupplierImpl supplier, String value);

    @Keep
    static native void access$4200(IdSupplierImpl supplier);

    @Keep
    @Override
    public native void shutDown();

    @Keep
    @Override
    public native boolean a();

    @Keep
    @Override
    public native boolean isSupported();

    @Keep
    @Override
    public native String getAAID();

    @Keep
    @Override
    public native String getVAID();

    @Keep
    @Override
    public native String getOAID();

    @Keep
    @Override
    public native String getUDID();

    @Keep
    @Override
    public native void a(SupplierListener listener);

    @Keep
    private native void b();
}
