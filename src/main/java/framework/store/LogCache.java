package framework.store;

import com.jalnelix.android.lib.ut.bean.LogEntry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * UT log entries handed to an upload and not yet confirmed; a successful upload removes them.
 */
public final class LogCache {

    private static final LogCache INSTANCE = new LogCache();

    private final Set<LogEntry> entries = new LinkedHashSet<>();

    private LogCache() {
    }

    public static LogCache getInstance() {
        return INSTANCE;
    }

    public synchronized void add(List<LogEntry> batch) {
        if (batch != null) {
            entries.addAll(batch);
        }
    }

    public synchronized void remove(List<LogEntry> batch) {
        if (batch != null) {
            entries.removeAll(batch);
        }
    }

    public synchronized List<LogEntry> getAll() {
        return new ArrayList<>(entries);
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized void clear() {
        entries.clear();
    }
}
