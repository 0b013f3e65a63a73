/*
 * One-shot lifecycle. start runs onPrepare and, only if that succeeds, onStart. stop runs onStop
 * only when start ran and prepare succeeded. Each of start and stop acts at most once per
 * instance, and isActive needs a successful prepare and no stop.
 */
package framework.media2;

@SuppressWarnings("ALL")
public abstract class LifecycleComponent {
    private boolean stopped;
    private boolean started;
    private boolean prepared;

    protected abstract void onStop();

    protected abstract boolean onPrepare();

    protected abstract void onStart();

    public final boolean isActive() {
        return prepared && !stopped;
    }

    public final void start() {
        if (started) {
            return;
        }
        started = true;
        // A failed prepare still marks the component started, so a later start does not retry.
        prepared = onPrepare();
        if (prepared) {
            onStart();
        }
    }

    /**
     * 停止解码器，需要释放资源
     */
    public void stop() {
        // A stop before start only sets the flag: a later start still prepares and starts, but
        // isActive stays false.
        if (stopped) {
            return;
        }
        stopped = true;
        if (started && prepared) {
            onStop();
        }
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final boolean isStarted() {
        return started;
    }
}
