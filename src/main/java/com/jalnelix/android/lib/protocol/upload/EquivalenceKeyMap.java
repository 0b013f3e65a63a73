/*
 * Implements a Map whose keys are wrapped by an Equivalence before they reach a LinkedHashMap, so
 * key matching follows the wrapper's equals and hashCode rather than the key's own, and insertion
 * order is kept. Every lookup, put and remove wraps the caller's key first, and the key, value and
 * entry views unwrap keys on the way out. The views read through to the map for size and
 * membership, but the key and entry iterators walk a list copied when the iterator is requested.
 * The views' own add, remove, bulk and clear methods all throw UnsupportedOperationException.
 */
package com.jalnelix.android.lib.protocol.upload;

import java.lang.reflect.Array;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class EquivalenceKeyMap<K, V> implements Map<K, V> {

    /**
     * Package-visible, so code in this package can reach the wrapped form directly. Re-putting an
     * existing key keeps its first insertion slot, because LinkedHashMap preserves insertion
     * order.
     */
    final Map<Equivalence.Wrapper<K>, V> wrappedMap;

    /**
     * Set to Equivalence.identity() by the constructor and used for every wrap, so two keys
     * collide only when their wrappers are equal.
     */
    private final Equivalence<Object> equivalence;

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // Each call builds a new view object, and the view copies no data until its iterator is
        // requested.
        return createEntrySetView();
    }

    @Override
    public Set<K> keySet() {
        return createKeySetView();
    }

    @Override
    public Collection<V> values() {
        return createValuesView();
    }

    public EquivalenceKeyMap() {
        this.wrappedMap = new LinkedHashMap<>();
        this.equivalence = Equivalence.identity();
    }

    public EquivalenceKeyMap(EquivalenceKeyMap<K, V> other) {
        this();
        // Entries from other come back through its entry view already unwrapped, and putAll wraps
        // them again with this map's equivalence; after that, later changes to either map do not
        // reach the other.
        putAll(other);
    }

    @Override
    public int size() {
        return wrappedMap.size();
    }

    @Override
    public boolean isEmpty() {
        return wrappedMap.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        Equivalence.Wrapper<Object> wrappedKey = equivalence.wrap(key);
        return wrappedMap.containsKey(wrappedKey);
    }

    @Override
    @Deprecated
    public boolean containsValue(Object value) {
        // Values are stored unwrapped, so this is a linear scan of the values using their own
        // equals.
        return wrappedMap.containsValue(value);
    }

    @Override
    public V get(Object key) {
        Equivalence.Wrapper<Object> wrappedKey = equivalence.wrap(key);
        return wrappedMap.get(wrappedKey);
    }

    @Override
    public V put(K key, V value) {
        Equivalence.Wrapper<K> wrappedKey = equivalence.wrap(key);
        // An overwrite happens only when the new wrapper equals a stored one. The previous value
        // is returned, and null is returned both for a new key and for an old value that was null.
        return wrappedMap.put(wrappedKey, value);
    }

    @Override
    public V remove(Object key) {
        Equivalence.Wrapper<Object> wrappedKey = equivalence.wrap(key);
        return wrappedMap.remove(wrappedKey);
    }

    @Override
    @Deprecated
    public boolean remove(Object key, Object value) {
        // Conditional removal and replacement are refused, so only the unconditional put and
        // remove change entries.
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public boolean replace(K key, V oldValue, V newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        Set<? extends java.util.Map.Entry<? extends K, ? extends V>> mEntrySet = m.entrySet();
        // A null entry set from a custom map is skipped, leaving this map unchanged.
        if (mEntrySet != null) {
            for (Map.Entry<? extends K, ? extends V> m2 : mEntrySet) {
                // If two source keys give equal wrappers, the entry that comes later in the
                // source's iteration order wins.
                Equivalence.Wrapper<K> wrappedKey = equivalence.<K>wrap(m2.getKey());
                V value = m2.getValue();
                wrappedMap.put(wrappedKey, value);
            }
        }
    }

    @Override
    public void clear() {
        wrappedMap.clear();
    }

    public AbstractSetView<K> createKeySetView() {
        return new AbstractSetView<K>() {
            @Override
            public boolean contains(Object o) {
                // Membership goes through containsKey, which uses the equivalence, instead of the
                // linear equals scan in AbstractView.contains.
                return containsKey(o);
            }

            @Override
            public Iterator iterator() {
                // Keys are copied into a fresh list first, so the iterator does not see later map
                // changes, and its remove only affects the copy.
                List set = new ArrayList();
                for (Iterator it = wrappedMap.keySet().iterator(); it.hasNext(); ) {
                    Equivalence.Wrapper wrapper = (Equivalence.Wrapper) it.next();
                    Object orig = wrapper.get();
                    set.add(orig);
                }
                return set.iterator();
            }
        };
    }

    public AbstractView<V> createValuesView() {
        return new AbstractView<V>() {

            @Override
            public Iterator iterator() {
                // Unlike the key and entry views, this returns the live iterator of the backing
                // values, so its remove reaches the map.
                return wrappedMap.values().iterator();
            }
        };
    }

    public AbstractSetView<Map.Entry<K, V>> createEntrySetView() {
        return new AbstractSetView<Map.Entry<K, V>>() {
            @Override
            public boolean contains(Object o) {
                // An entry matches only if its key is present under the equivalence and its value
                // equals the stored value. For example, (k, null) matches when k maps to null, but
                // not when k is absent, because the key check runs first.
                if (!(o instanceof Map.Entry) || !containsKey(((Map.Entry) o).getKey())) return false;
                Object v = ((Map.Entry) o).getValue();
                Object stored = get(((Map.Entry) o).getKey());
                return (v == null) ? stored == null : v.equals(stored);
            }

            @Override
            public Iterator iterator() {
                List set = new ArrayList();
                for (Iterator<java.util.Map.Entry<Equivalence.Wrapper<K>, V>> it = wrappedMap.entrySet().iterator(); it.hasNext(); ) {
                    java.util.Map.Entry<Equivalence.Wrapper<K>, V> entry = it.next();
                    Equivalence.Wrapper<K> wrapper = entry.getKey();
                    Object orig = wrapper.get();
                    // Each SimpleEntry pairs the unwrapped key with the value held when the list
                    // was built, so setValue changes only that copy.
                    AbstractMap.SimpleEntry simpleEntry = new AbstractMap.SimpleEntry(orig, entry.getValue());
                    set.add(simpleEntry);
                }
                return set.iterator();
            }
        };
    }

    /**
     * Shared base for the three views: size comes from the enclosing map, membership falls back to
     * scanning the iterator, and every mutating or bulk operation throws.
     */
    public abstract class AbstractView<E> implements Collection<E> {

        AbstractView() {
        }

        @Override
        public int size() {
            return EquivalenceKeyMap.this.size();
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public boolean contains(Object o) {
            // Null-safe linear scan, used as is by the values view and overridden by both set
            // views.
            for (Object e : this) {
                if ((o == null) ? e == null : o.equals(e)) return true;
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object[] toArray() {
            // The list from toArrayList is already a Collection, so asCollection returns it
            // unchanged, and toArray copies it into a new Object array holding every element.
            Collection c = asCollection(toArrayList(iterator()));
            return c.toArray((Object[]) Array.newInstance(Object.class, 0));
        }

        private <E> ArrayList<E> toArrayList(Iterator<? extends E> iterator) {
            ArrayList<E> ret = new ArrayList<E>();
            while (iterator.hasNext()) ret.add(iterator.next());
            return ret;
        }

        private <E> Collection<E> asCollection(Iterable<E> iterable) {
            return (iterable instanceof Collection) ? (Collection<E>) iterable : toArrayList(iterable.iterator());
        }

        @Override
        @Deprecated
        public <T> T[] toArray(T[] a) {
            throw new UnsupportedOperationException();
        }

        @Override
        @Deprecated
        public boolean add(E value) {
            throw new UnsupportedOperationException();
        }

        @Override
        @Deprecated
        public boolean remove(Object key) {
            throw new UnsupportedOperationException();
        }

        @Override
        @Deprecated
        public boolean containsAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        @Deprecated
        public boolean addAll(Collection<? extends E> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        @Deprecated
        public boolean retainAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        @Deprecated
        public boolean removeAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        @Deprecated
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            Iterator<E> it = iterator();
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            if (it != null) {
                while (it.hasNext()) {
                    String kvString = "";
                    Object k = it.next();
                    // A null element becomes a null String, which StringBuilder appends as the
                    // text null.
                    kvString = (k != null) ? k.toString() : null;
                    sb.append(kvString);
                    sb.append(",");
                }
            }
            // Each element leaves a trailing comma, which is removed here. Elements a and b build
            // [a,b, and end as [a,b]; with no elements the length is 1, so nothing is removed and
            // the result is [].
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("]");
            return sb.toString();
        }

        @Override
        @Deprecated
        public int hashCode() {
            // Both hashCode and equals throw, so a view cannot be put in a hashed collection or
            // compared with another collection.
            throw new UnsupportedOperationException();
        }

        @Override
        @Deprecated
        public boolean equals(Object object) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Adds only the Set type; elements are unique because the backing map holds each wrapper once.
     */
    public abstract class AbstractSetView<E> extends AbstractView<E> implements Set<E> {

        AbstractSetView() {
            super();
        }
    }
}
