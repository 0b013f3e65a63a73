/*
 * Holds option flags for running a SlowSqlTask: enabled, paused, cacheable and skipCache, plus a
 * retry budget. enabled is true unless the two-argument constructor sets it, and the others start
 * as paused false, cacheable true and skipCache false.
 */
package melrelor.dispatch;

public class RequestOptions {
    public static final int DEFAULT_RETRY_COUNT = 2;

    private boolean enabled = true;
    private boolean paused = false;
    /**
     * Starts at 2. After two consumeRetry calls hasRetriesLeft is false, and further calls drive
     * the count below zero, since nothing bounds the decrement.
     */
    private volatile int retriesLeft = DEFAULT_RETRY_COUNT;
    private boolean cacheable = true;
    private boolean skipCache = false;
    private SlowSqlTask task;

    public RequestOptions(SlowSqlTask task) {
        this.task = task;
    }

    public RequestOptions(SlowSqlTask task, boolean enabled) {
        this.task = task;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SlowSqlTask getTask() {
        return task;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setSkipCache(boolean skipCache) {
        this.skipCache = skipCache;
    }

    public boolean isSkipCache() {
        return skipCache;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean hasRetriesLeft() {
        return retriesLeft > 0;
    }

    public void consumeRetry() {
        retriesLeft--;
    }
}
