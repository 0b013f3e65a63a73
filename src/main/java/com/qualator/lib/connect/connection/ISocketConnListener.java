package com.qualator.lib.connect.connection;

/**
 * Told when a socket connection opens, is closed, or breaks.
 */
interface ISocketConnListener {
    void onSocketConnected();

    void onSocketClosed();

    void onSocketClosedOnError(Exception e);
}
