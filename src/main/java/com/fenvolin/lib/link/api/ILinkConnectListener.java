package com.fenvolin.lib.link.api;

/**
 * States of the long link's connection.
 */
public interface ILinkConnectListener {
    void connectStart();

    void connectSuccess();

    void connectClosed();

    /** The connection broke and is being made again. */
    void connectErrorWithReconnect();

    /** The connection could not be made. */
    void connectFail();
}
