/*
 * Stand-in for com.bun.supplier.SupplierListener of the MSA device-id library (1.0.13), which is
 * not available here: the callback through which an id supplier reports its result.
 */
package com.bun.supplier;

public interface SupplierListener {

    /**
     * @param isSupport whether the device provides the ids
     * @param supplier  the supplier to read them from
     */
    void OnSupport(boolean isSupport, InnerIdSupplier supplier);
}
