/*
 * Stand-in for com.bun.supplier.InnerIdSupplier of the MSA device-id library (1.0.13), which is
 * not available here. The method set is what the in-tree IdSupplierImpl overrides.
 */
package com.bun.supplier;

public interface InnerIdSupplier {

    void shutDown();

    /** Whether the supplier is ready. */
    boolean a();

    boolean isSupported();

    String getAAID();

    String getVAID();

    String getOAID();

    String getUDID();

    /** Asks for the result through the listener. */
    void a(SupplierListener listener);
}
