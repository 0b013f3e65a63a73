package com.jalnelix.android.wdb.business.tool.collection;

import java.util.ArrayList;
import java.util.Collection;

/** A list that drops null elements: adding null changes nothing. */
public class NonNullList<E> extends ArrayList<E> {

    public NonNullList() {
        super();
    }

    @Override
    public boolean add(E e) {
        return e != null && super.add(e);
    }

    @Override
    public void add(int index, E element) {
        if (element != null) {
            super.add(index, element);
        }
    }

    @Override
    public E set(int index, E element) {
        return element == null ? get(index) : super.set(index, element);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        if (c == null) {
            return false;
        }
        boolean changed = false;
        for (E e : c) {
            changed |= add(e);
        }
        return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        if (c == null) {
            return false;
        }
        ArrayList<E> kept = new ArrayList<>();
        for (E e : c) {
            if (e != null) {
                kept.add(e);
            }
        }
        return super.addAll(index, kept);
    }
}
