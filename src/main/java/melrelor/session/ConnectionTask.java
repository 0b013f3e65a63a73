/*
 * Base class for one runnable connection attempt to a single ServerAddress. Subclasses fill in
 * connection and report through a ConnectionScheme.ConnectionListener, while cancel() only sets a
 * volatile flag that the running attempt can read.
 */
package melrelor.session;

import android.content.Context;

import melrelor.link2.ServerAddress;
import melrelor.websocket.BaseConnection;

/**
 * Description: 链接任务 基类
 */

abstract class ConnectionTask implements Runnable {
    protected Context context;
    protected ServerAddress address;
    protected volatile boolean cancelled;
    /**
     * Set once an attempt produces a connection; ConnectionScheme treats null as failure.
     */
    protected BaseConnection connection;
    protected ConnectionScheme.ConnectionListener listener;

    ConnectionTask(Context context, ServerAddress address, ConnectionScheme.ConnectionListener listener) {
        this.context = context;
        this.address = address;
        this.listener = listener;
    }

    public BaseConnection getConnection() {
        return this.connection;
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Two tasks are equal only when both addresses are non-null and equal, so a task with a null
     * address is not equal even to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnectionTask)) {
            return false;
        }
        ConnectionTask t = (ConnectionTask) o;
        if (address == null || t.address == null) {
            return false;
        }


        return address.equals(t.getAddress());
    }

    public ServerAddress getAddress() {
        return address;
    }
}
