package framework.dispatch;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.logstore.LogRouter;

/**
 * Hands every UT log entry the router commits to the callbacks added through
 * WDUT.addCommitEventCallback. It registers itself with the LogRouter once, when first used.
 */
public final class CommitEventDispatcher implements WDUT.CommitEventCallback {

    private static volatile CommitEventDispatcher instance;

    private final List<WDUT.CommitEventCallback> callbacks = new CopyOnWriteArrayList<>();

    private CommitEventDispatcher() {
    }

    public static CommitEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (CommitEventDispatcher.class) {
                if (instance == null) {
                    CommitEventDispatcher dispatcher = new CommitEventDispatcher();
                    LogRouter.getInstance().registerCallback(dispatcher);
                    instance = dispatcher;
                }
            }
        }
        return instance;
    }

    public void addCommitEventCallback(WDUT.CommitEventCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCommitEventCallback(WDUT.CommitEventCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Drops every added callback.
     */
    public void clear() {
        callbacks.clear();
    }

    @Override
    public void onCommit(LogEntry logEntry) {
        for (WDUT.CommitEventCallback callback : callbacks) {
            callback.onCommit(logEntry);
        }
    }
}
