package com.qualator.lib.connect;

/**
 * Told, in the main process, how the long connection is doing and what data it received.
 */
public interface IConnectionListener {
    void startConnect();

    void connectSuccess();

    void connectClosed();

    void connectErrorWithRecont();

    void connectFail();

    void dataNotify(byte[] data);
}
