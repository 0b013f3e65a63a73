/*
 * Wraps a RecyclerView.RecycledViewPool that stores the holders, while this class keeps its own
 * per-type count of stored holders and its own per-type cap, which defaults to 5 for a type first
 * seen in putRecycledView. Holders that would exceed the cap, and holders pulled out when clear or
 * setMaxRecycledViews drains a type, go to the optional listener instead. Each getRecycledView is
 * counted as a hit or a miss for its type. After reportThreshold lookups, the per-type and overall
 * hit rates are sent as one tracking event and the per-type counters restart.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.util.Log;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 监控Holder 复用情况
 */
public class RecycledViewPoolMonitor extends RecyclerView.RecycledViewPool {

    private static final String TAG = "y";
    private static final int EVENT_ID = 3121;
    /**
     * Cap that putRecycledView gives a view type that has no cap yet.
     */
    private final int defaultMaxRecycled = 5;
    private final int defaultThreshold = 100;
    private final RecyclerView.RecycledViewPool wrappedPool;
    /**
     * Per-type number of holders this monitor has placed in wrappedPool, raised on put and lowered
     * on a successful get; getRecycledViewCount and size read only this.
     */
    private final SparseIntArray recycledCounts = new SparseIntArray();
    /**
     * Per-type caps, set by setMaxRecycledViews or defaulted on the first put of a type.
     */
    private final SparseIntArray maxRecycledPerType = new SparseIntArray();
    private final ArrayMap<Integer, ViewTypeStats> typeStats = new ArrayMap<>();
    private ViewRecycleListener listener;
    /**
     * Number of recorded lookups between reports. Because eventCount is raised before the check, a
     * value of 1 or less sends a report on every lookup.
     */
    private int reportThreshold = 100;
    /**
     * Lookups recorded since the last report.
     */
    private int eventCount;

    public RecycledViewPoolMonitor(RecyclerView.RecycledViewPool wrappedPool) {
        this.wrappedPool = wrappedPool;
    }

    public RecycledViewPoolMonitor() {
        this(new RecyclerView.RecycledViewPool());
    }

    public ViewRecycleListener getListener() {
        return listener;
    }

    public void setListener(ViewRecycleListener listener) {
        this.listener = listener;
    }

    public int getReportThreshold() {
        return reportThreshold;
    }

    public void setReportThreshold(int reportThreshold) {
        this.reportThreshold = reportThreshold;
    }

    @Override
    public void clear() {
        // setMaxRecycledViews gives every type it caps a count entry, so walking these keys hands
        // each stored holder to the listener before the counts are dropped.
        int size = recycledCounts.size();
        for (int i = 0; i < size; i++) {
            int viewType = recycledCounts.keyAt(i);
            drainViewType(viewType);
        }
        recycledCounts.clear();
        super.clear();
    }

    @Override
    public void setMaxRecycledViews(int viewType, int max) {
        // Held holders are evicted first and the count restarts at 0, so a lowered cap never
        // leaves more holders stored than it allows.
        drainViewType(viewType);
        maxRecycledPerType.put(viewType, max);
        recycledCounts.put(viewType, 0);
        wrappedPool.setMaxRecycledViews(viewType, max);
    }

    @Override
    public int getRecycledViewCount(int viewType) {
        // Reports the monitor's own count, not the wrapped pool's contents.
        return recycledCounts.indexOfKey(viewType) >= 0 ? recycledCounts.get(viewType) : 0;
    }

    @Override
    public RecyclerView.ViewHolder getRecycledView(int viewType) {
        RecyclerView.ViewHolder holder = wrappedPool.getRecycledView(viewType);
        // Recorded before the count changes, so the log line in recordAccess shows the count from
        // before this removal.
        recordAccess(viewType, holder != null);
        if (holder != null) {
            int count = recycledCounts.indexOfKey(viewType) >= 0
                    ? recycledCounts.get(viewType)
                    : 0;
            // Guard keeps the count from going negative when the wrapped pool returns a holder
            // this monitor did not count.
            if (count > 0) {
                recycledCounts.put(viewType, count - 1);
            }
        }
        return holder;
    }

    @Override
    public void putRecycledView(RecyclerView.ViewHolder scrap) {
        final int viewType = scrap.getItemViewType();
        // On a type's first put, setMaxRecycledViews also drains anything the wrapped pool already
        // holds for it and sets its count to 0.
        if (maxRecycledPerType.indexOfKey(viewType) < 0) {
            maxRecycledPerType.put(viewType, defaultMaxRecycled);
            setMaxRecycledViews(viewType, defaultMaxRecycled);
        }
        int recycledViewCount = recycledCounts.indexOfKey(viewType) >= 0
                ? recycledCounts.get(viewType)
                : 0;
        // Example: with cap 5, a count of 4 stores the holder and the count becomes 5; at a count
        // of 5 the holder goes to the listener and is not stored.
        if (maxRecycledPerType.get(viewType) > recycledViewCount) {
            wrappedPool.putRecycledView(scrap);
            recycledCounts.put(viewType, recycledViewCount + 1);
        } else {
            dispatchRecycled(scrap);
        }
    }

    /**
     * Total stored holders across all types, summed from the monitor's counts.
     */
    public int size() {
        int size = 0;
        int count = recycledCounts.size();
        for (int i = 0; i < count; i++) {
            size += recycledCounts.valueAt(i);
        }
        return size;
    }

    /**
     * Pulls holders until the wrapped pool returns null. These lookups bypass getRecycledView, so
     * they are not counted as hits or misses.
     */
    private void drainViewType(int viewType) {
        RecyclerView.ViewHolder evicted = wrappedPool.getRecycledView(viewType);
        while (evicted != null) {
            dispatchRecycled(evicted);
            evicted = wrappedPool.getRecycledView(viewType);
        }
    }

    /**
     * The first lookup of a type creates its stats entry with a count of 1 for either a hit or a
     * miss.
     */
    private void recordAccess(int viewType, boolean cached) {
        if (typeStats.containsKey(viewType)) {
            ViewTypeStats status = typeStats.get(viewType);
            if (cached) {
                status.setHitCount(status.getHitCount() + 1);
            } else {
                status.setMissCount(status.getMissCount() + 1);
            }
        } else {
            int hit = 0;
            int miss = 0;
            if (cached) {
                hit = 1;
            } else {
                miss = 1;
            }
            ViewTypeStats status = new ViewTypeStats();
            status.setMissCount(miss);
            status.setHitCount(hit);
            status.setViewType(viewType);
            typeStats.put(viewType, status);
        }

        eventCount++;
        // Example: with a threshold of 100, the 100th lookup sends a report and the counter goes
        // back to 0.
        if (eventCount >= reportThreshold) {
            reportCacheRates();
            eventCount = 0;
        }

        // Logs every lookup, whether it was a hit or a miss.
        Log.i(TAG,
                (cached ? "cached" : "uncached") + "viewType:" + viewType + "___viewCount:" + getRecycledViewCount(viewType));
    }

    private void reportCacheRates() {
        Set<Integer> types = typeStats.keySet();
        Iterator<Integer> iterator = types.iterator();
        HashMap<String, String> eventMap = new HashMap<>();
        int hitCount = 0;
        int missCount = 0;

        while (iterator.hasNext()) {
            int type = iterator.next();
            ViewTypeStats status = typeStats.get(type);
            if (status == null) {
                continue;
            }

            hitCount += status.getHitCount();
            missCount += status.getMissCount();

            // Each type's value is getHitRate, which is -1 for a type with no hits since the last
            // reset.
            eventMap.put(String.valueOf(type), String.valueOf(status.getHitRate()));
            status.reset();
        }
        // Example: 30 hits and 70 misses over all types give 0.3. Each reported lookup has already
        // been counted, so the sum is at least 1.
        eventMap.put("all_rate", String.valueOf((float) hitCount / (hitCount + missCount)));

        reportEvent("pool_cache_rate", eventMap);
    }

    /**
     * Public, so callers can send other events under the same event id, with the event name as the
     * first argument.
     */
    public void reportEvent(String eventName, HashMap<String, String> eventMap) {
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
        traceBuilder.setArg1(eventName);
        traceBuilder.setArgs(eventMap);
        traceBuilder.setEventId(EVENT_ID);
        WDUT.commitEvent(traceBuilder);
    }

    /**
     * When no listener is set, holders that do not fit are simply not kept.
     */
    private void dispatchRecycled(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        if (listener != null) {
            listener.onViewRecycled(viewHolder);
        }
    }

    public interface ViewRecycleListener {
        void onViewRecycled(RecyclerView.ViewHolder holder);
    }

    private class ViewTypeStats {
        private int viewType;
        private int hitCount;
        private int missCount;

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getHitCount() {
            return hitCount;
        }

        public void setHitCount(int hitCount) {
            this.hitCount = hitCount;
        }

        public int getMissCount() {
            return missCount;
        }

        public void setMissCount(int misCount) {
            this.missCount = misCount;
        }

        /**
         * Example: 3 hits and 1 miss give 0.75; 0 hits give -1 even when there are misses.
         */
        public float getHitRate() {
            if (hitCount == 0) {
                return -1;
            }
            return (float) hitCount / (hitCount + missCount);
        }

        /**
         * Keeps viewType, so the entry can be reused after a report.
         */
        public void reset() {
            hitCount = 0;
            missCount = 0;
        }
    }
}
