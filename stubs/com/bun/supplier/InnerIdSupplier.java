// Stand-in for the MSA device-id SDK (com.bun.supplier): a device's own id supplier, told when its ids are ready.
package com.bun.supplier;

public interface InnerIdSupplier extends IdSupplier {
    boolean a();

    void a(SupplierListener listener);

    void shutDown();
}
