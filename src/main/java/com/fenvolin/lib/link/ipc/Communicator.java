package com.fenvolin.lib.link.ipc;

/**
 * The app process's end of the channel to the link process: it hears the link's state and the
 * messages the link process hands back.
 */
public interface Communicator {

    void connect();

    void disconnect();

    boolean isConnected();
}
