/*
 * Keeps one command server on port 9436 for the process. onStartCommand calls startServer, which
 * is guarded by the static serverRunning flag. setServerStatus is package-private and writes that
 * flag.
 */
package com.fenvolin.lib.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolin.lib.log.Logger;

public class HttpService extends Service {
    private static boolean serverRunning;
    static Logger log = ServerHelper.getLogger();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("start http server service[" + (intent == null ? "" : intent.getAction()) + "]");
        startServer(this);
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which is why the log line above checks for null.
        return START_STICKY;
    }

    /*package*/
    static void startServer(Context context) {
        if (isServerRunning()) {
            log.debug("server is running");
        } else {
            try {
                CommandServer server = new CommandServer(context, 9436);
                server.setRequestHandler(new CommandRequestHandler(context));
                server.start();
            } catch (Exception e) {
                log.error("can't start command server, Port is used-[" + ServerHelper.getServerAddress(context) + "]");
                // A start failure is logged and then recorded as running, so later startServer
                // calls only log and never try the port again.
                setServerStatus(true);
            }
        }
    }

    /*package*/
    static void setServerStatus(boolean running) {
        serverRunning = running;
        log.debug("command server status-[" + running + "]");
    }

    private static boolean isServerRunning() {
        return serverRunning;
    }
}
