// Stand-in for the MSA device-id SDK (com.bun.supplier): hears whether the device offers ids, and its supplier.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
