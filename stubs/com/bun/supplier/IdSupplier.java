// Stand-in for the MSA device-id SDK (com.bun.supplier), a device service not rebuilt here: the ids a device offers.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();
}
