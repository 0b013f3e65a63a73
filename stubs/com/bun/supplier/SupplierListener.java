// Stand-in for the MSA device-id SDK (com.bun.supplier): hears whether a supplier's ids are ready.
package com.bun.supplier;

public interface SupplierListener {
    void OnSupport(boolean isSupport, InnerIdSupplier supplier);
}
