package com.qualator.lib.connect.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the configured order, but puts the address that last connected first and moves one that
 * failed to the end.
 */
class SimpleAddressSort implements IAddressSort {
    private final List<ConnectionServerManager.ServerInfo> addresses;

    SimpleAddressSort(List<ConnectionServerManager.ServerInfo> addresses) {
        this.addresses = new ArrayList<>(addresses);
    }

    @Override
    public synchronized List<ConnectionServerManager.ServerInfo> getSortAddressList() {
        return new ArrayList<>(addresses);
    }

    @Override
    public synchronized void connectSuccess(ConnectionServerManager.ServerInfo serverInfo) {
        if (addresses.remove(serverInfo)) {
            addresses.add(0, serverInfo);
        }
    }

    @Override
    public synchronized void connectFail(ConnectionServerManager.ServerInfo serverInfo) {
        if (addresses.remove(serverInfo)) {
            addresses.add(serverInfo);
        }
    }
}
