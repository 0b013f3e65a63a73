/*
 * ItemRegistry is a process-wide singleton that tracks items by key with a count per key. register
 * adds a key or bumps its count, and unregister lowers the count and drops the key at zero. Each
 * count change, and clearAll, notifies observers held weakly in a SparseArray keyed by hash code.
 * The totals are summed over the live map, and no method is synchronized.
 */
package melrelor.registry;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import melrelor.model2.Item;

/** 商品注册中心：维护当前商品列表和数量 */
public final class ItemRegistry {

    private static final ItemRegistry INSTANCE = new ItemRegistry();

    public static final ItemRegistry getInstance() { return INSTANCE; }

    private ItemRegistry() {}

    private Map<String, Item> items = new LinkedHashMap<String, Item>();

    /**
     * Returns the live map itself, so changes made by callers act on the registry directly.
     */
    public Map<String,Item> getItems() {
        return items;
    }

    public void register(Item it) {
        Item old = items.get(it.getKey());
        if (old == null) {
            items.put(it.getKey(), it);
        } else {
            // When the key already exists, the stored instance is kept and counted, and the passed
            // object is not stored.
            it = old;
        }

        // A new item counts up from whatever it already holds, for example 0 becomes 1; observers
        // then receive the key and the new count.
        it.setCount(it.getCount() + 1);
        notifyChanged(it.getKey(), it.getCount());
    }

    public void unregister(Item it) {
        Item old = items.get(it.getKey());
        if (old == null) return;

        // The lookup is by key, so any instance with that key decrements the stored one.
        old.setCount(old.getCount() - 1);
        notifyChanged(old.getKey(), old.getCount());

        // Removal happens after notification: for example, count 1 drops to 0, observers see 0,
        // and then the key is removed.
        if (old.getCount() == 0) {
            items.remove(it.getKey());
        }
    }

    private SparseArray<WeakReference<Observer2>> listeners = new SparseArray<WeakReference<Observer2>>();

    public void addObserver(Observer2 ob) {
        // Observers with equal hash codes share one slot, so a second observer with the same hash
        // is not added.
        WeakReference<Observer2> old = listeners.get(ob.hashCode());
        if (old == null) {
            listeners.put(ob.hashCode(), new WeakReference<Observer2>(ob));
        }
    }

    public int getTotalCount() {
        int total = 0;
        for (Item item : items.values()) {
            total += item.getCount();
        }
        return total;
    }

    public float getTotalPrice() {
        float total = 0;
        for (Item item : items.values()) {
            // Price strings are parsed with Float.valueOf; for example, count 2 and price "3.5"
            // add 7.0 to the total.
            total += item.getCount() * Float.valueOf(item.getPrice());
        }
        return total;
    }

    public void removeObserver(Observer2 ob) {
        WeakReference<Observer2> old = listeners.get(ob.hashCode());
        if (old != null) {
            listeners.remove(ob.hashCode());
            old.clear();
        }
    }

    public void clearAll() {
        // Counts on the stored items are zeroed, then only onCleared fires, with no per-item
        // change events; an empty registry notifies nothing.
        if (items.size() > 0) {
            for (Map.Entry<String, Item> it : items.entrySet()) {
                it.getValue().setCount(0);
            }
            items.clear();
            notifyCleared();
        }
    }

    public interface Observer2 {
        void onItemChanged(String key, int newCount);

        void onCleared();
    }

    public void clearObservers() {
        listeners.clear();
    }

    private void notifyChanged(String key, int newCount) {
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<Observer2> r = listeners.valueAt(i);
            // Observers that have been collected return null and are skipped, but their slots stay
            // until they are removed or cleared.
            Observer2 ob = r.get();
            if (ob != null) {
                ob.onItemChanged(key, newCount);
            }
        }
    }

    private void notifyCleared() {
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<Observer2> r = listeners.valueAt(i);
            Observer2 ob = r.get();
            if (ob != null) {
                ob.onCleared();
            }
        }
    }
}
