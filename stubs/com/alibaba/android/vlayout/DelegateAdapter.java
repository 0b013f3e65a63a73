// Stand-in for vlayout (com.alibaba.android.vlayout): one RecyclerView adapter made of sub-adapters, each laid out by its own LayoutHelper.
package com.alibaba.android.vlayout;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A sub-adapter: its rows, and the helper that lays them out. */
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();

        /** Called after onBindViewHolder with the row's global position. */
        protected void onBindViewHolderWithOffset(VH holder, int position, int offsetTotal) {
        }
    }

    /** Forwards a sub-adapter's changes, moved by the rows of the sub-adapters before it. */
    public class AdapterDataObserver extends RecyclerView.AdapterDataObserver {
        private final Adapter adapter;

        AdapterDataObserver(Adapter adapter) {
            this.adapter = adapter;
        }

        private int start() {
            return startOf(adapter);
        }

        @Override
        public void onChanged() {
            updateRanges();
            notifyDataSetChanged();
        }

        /** A change that also changes the sub-adapter's count moves the rows after it: the whole list is redone. */
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (updateRangesCountChanged()) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeChanged(start() + positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (updateRangesCountChanged()) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeChanged(start() + positionStart, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateRanges();
            notifyItemRangeInserted(start() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateRanges();
            notifyItemRangeRemoved(start() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            updateRanges();
            int start = start();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(start + fromPosition + i, start + toPosition + i);
            }
        }
    }

    private static final class Entry {
        final Adapter adapter;
        final LayoutHelper helper;
        final AdapterDataObserver observer;

        Entry(Adapter adapter, LayoutHelper helper, AdapterDataObserver observer) {
            this.adapter = adapter;
            this.helper = helper;
            this.observer = observer;
        }
    }

    private final VirtualLayoutManager layoutManager;
    private final boolean hasConsistItemType;
    private final List<Entry> entries = new ArrayList<>();
    private final Map<Long, Integer> typeByKey = new HashMap<>();
    private final Map<Integer, Pair<Adapter, Integer>> keyByType = new HashMap<>();
    private int total;

    public DelegateAdapter(VirtualLayoutManager layoutManager) {
        this(layoutManager, false);
    }

    /** With hasConsistItemType the sub-adapters' view types are shared as they are; else each sub-adapter's are kept apart. */
    public DelegateAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        this.layoutManager = layoutManager;
        this.hasConsistItemType = hasConsistItemType;
    }

    /** A sub-adapter showing the one view given, on a full-width row. */
    public static Adapter<RecyclerView.ViewHolder> simpleAdapter(View view) {
        return simpleAdapter(view, new SingleLayoutHelper());
    }

    public static Adapter<RecyclerView.ViewHolder> simpleAdapter(final View view, final LayoutHelper layoutHelper) {
        return new Adapter<RecyclerView.ViewHolder>() {
            @Override
            public LayoutHelper onCreateLayoutHelper() {
                return layoutHelper;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };
    }

    public void addAdapter(Adapter adapter) {
        addAdapter(entries.size(), adapter);
    }

    @SuppressWarnings("unchecked")
    public void addAdapter(int index, Adapter adapter) {
        AdapterDataObserver observer = new AdapterDataObserver(adapter);
        adapter.registerAdapterDataObserver(observer);
        entries.add(Math.max(0, Math.min(index, entries.size())), new Entry(adapter, adapter.onCreateLayoutHelper(), observer));
        updateRanges();
        notifyDataSetChanged();
    }

    public void addAdapters(List<? extends Adapter> adapters) {
        for (Adapter adapter : adapters) {
            addAdapter(adapter);
        }
    }

    public void setAdapters(List<? extends Adapter> adapters) {
        clear();
        addAdapters(adapters);
    }

    @SuppressWarnings("unchecked")
    public void removeAdapter(Adapter adapter) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).adapter == adapter) {
                Entry e = entries.remove(i);
                e.adapter.unregisterAdapterDataObserver(e.observer);
                updateRanges();
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void removeAdapter(int index) {
        if (index >= 0 && index < entries.size()) {
            removeAdapter(entries.get(index).adapter);
        }
    }

    @SuppressWarnings("unchecked")
    public void clear() {
        for (Entry e : entries) {
            e.adapter.unregisterAdapterDataObserver(e.observer);
        }
        entries.clear();
        typeByKey.clear();
        keyByType.clear();
        updateRanges();
        notifyDataSetChanged();
    }

    public int getAdaptersCount() {
        return entries.size();
    }

    public Adapter findAdapterByIndex(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index).adapter : null;
    }

    /** The sub-adapter holding the global position (with its observer), or null. */
    public Pair<AdapterDataObserver, Adapter> findAdapterByPosition(int position) {
        Entry e = entryAt(position);
        return e == null ? null : Pair.create(e.observer, e.adapter);
    }

    /** The global position as a position inside its sub-adapter, or -1. */
    public int findOffsetPosition(int position) {
        Entry e = entryAt(position);
        return e == null ? -1 : position - e.helper.getStartPosition();
    }

    public List<LayoutHelper> getLayoutHelpers() {
        List<LayoutHelper> helpers = new ArrayList<>(entries.size());
        for (Entry e : entries) {
            helpers.add(e.helper);
        }
        return helpers;
    }

    private int startOf(Adapter adapter) {
        for (Entry e : entries) {
            if (e.adapter == adapter) {
                return e.helper.getStartPosition();
            }
        }
        return 0;
    }

    private Entry entryAt(int position) {
        if (position < 0 || position >= total) {
            return null;
        }
        for (Entry e : entries) {
            if (e.helper.isInRange(position)) {
                return e;
            }
        }
        return null;
    }

    /** Updates the ranges; whether the whole list's count changed. */
    private boolean updateRangesCountChanged() {
        int before = total;
        updateRanges();
        return total != before;
    }

    /** Gives each helper its count and global range, and hands the helpers to the layout manager. */
    private void updateRanges() {
        int start = 0;
        for (Entry e : entries) {
            int count = e.adapter.getItemCount();
            e.helper.setItemCount(count);
            e.helper.setRange(start, start + count - 1);
            start += count;
        }
        total = start;
        layoutManager.setLayoutHelpers(getLayoutHelpers());
    }

    @Override
    public int getItemCount() {
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        Entry e = entryAt(position);
        if (e == null) {
            return RecyclerView.INVALID_TYPE;
        }
        int local = e.adapter.getItemViewType(position - e.helper.getStartPosition());
        if (hasConsistItemType) {
            keyByType.put(local, Pair.create(e.adapter, local));
            return local;
        }
        long key = ((long) System.identityHashCode(e.adapter) << 32) | (local & 0xffffffffL);
        Integer type = typeByKey.get(key);
        if (type == null) {
            type = typeByKey.size() + 1;
            typeByKey.put(key, type);
        }
        keyByType.put(type, Pair.create(e.adapter, local));
        return type;
    }

    @Override
    public long getItemId(int position) {
        Entry e = entryAt(position);
        return e == null ? RecyclerView.NO_ID : e.adapter.getItemId(position - e.helper.getStartPosition());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Pair<Adapter, Integer> p = keyByType.get(viewType);
        if (p == null) {
            throw new IllegalStateException("No sub-adapter gave view type " + viewType);
        }
        return p.first.onCreateViewHolder(parent, p.second);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Entry e = entryAt(position);
        if (e == null) {
            return;
        }
        int local = position - e.helper.getStartPosition();
        e.adapter.onBindViewHolder(holder, local);
        e.adapter.onBindViewHolderWithOffset(holder, local, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        Entry e = entryAt(position);
        if (e == null) {
            return;
        }
        int local = position - e.helper.getStartPosition();
        e.adapter.onBindViewHolder(holder, local, payloads);
        e.adapter.onBindViewHolderWithOffset(holder, local, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        Pair<Adapter, Integer> p = keyByType.get(holder.getItemViewType());
        if (p != null) {
            p.first.onViewRecycled(holder);
        }
    }
}
