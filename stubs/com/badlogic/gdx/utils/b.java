// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.badlogic.gdx.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Ordered list; b_3 is its size. */
public class b<T> implements Iterable<T> {

    private final List<T> items = new ArrayList<>();
    public int b_3;

    public void add(T item) {
        items.add(item);
        b_3 = items.size();
    }

    public T a(int index) {
        if (index >= b_3) {
            throw new IndexOutOfBoundsException("index " + index + " >= size " + b_3);
        }
        return items.get(index);
    }

    public void clear() {
        items.clear();
        b_3 = 0;
    }

    public Iterator<T> k() {
        return new ArrayList<>(items).iterator();
    }

    @Override
    public Iterator<T> iterator() {
        return k();
    }
}
