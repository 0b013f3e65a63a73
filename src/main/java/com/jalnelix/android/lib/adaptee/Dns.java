package com.jalnelix.android.lib.adaptee;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves host names for the network layer.
 */
public interface Dns {
    /** The cached or resolved addresses; empty when there are none. */
    List<InetAddress> lookup(String hostname);

    /** Resolves now, failing when the host is unknown. */
    List<InetAddress> resolve(String hostname) throws UnknownHostException;

    void clearCache();
}
