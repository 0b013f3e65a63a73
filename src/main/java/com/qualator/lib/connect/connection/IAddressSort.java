package com.qualator.lib.connect.connection;

import java.util.List;

/**
 * Orders the server addresses to try, learning from which ones worked.
 */
interface IAddressSort {
    List<ConnectionServerManager.ServerInfo> getSortAddressList();

    void connectSuccess(ConnectionServerManager.ServerInfo serverInfo);

    void connectFail(ConnectionServerManager.ServerInfo serverInfo);
}
