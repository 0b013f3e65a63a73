package com.fenvolin.lib.daemon;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

/**
 * The local command server's logger and address.
 */
final class ServerHelper {

    static final int PORT = 9436;

    private ServerHelper() {
    }

    static Logger getLogger() {
        return LoggerFactory.getLogger("command-server");
    }

    /** Where the server listens: this device's loopback interface, on its port. */
    static String getServerAddress(Context context) {
        return "localhost:" + PORT;
    }
}
