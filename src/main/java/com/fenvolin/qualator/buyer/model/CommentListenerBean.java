/*
 * Remembers a collapsed flag for one list position, with collapsed as the default until a value is
 * set.
 */
package com.fenvolin.qualator.buyer.model;

import com.android.internal.util.Predicate;

import java.util.HashMap;

public class CommentListenerBean {
    private int position;
    private HashMap<Integer, Boolean> needCollapsed = new HashMap<>();

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public CommentListenerBean(int position) {
        this.position = position;
    }

    public boolean isNeedCollapsed() {
        // Each instance only stores under its own position, so the map holds at most one entry; no
        // entry means true.
        return needCollapsed.get(position) == null ? true : needCollapsed.get(position).booleanValue();
    }

    public void setNeedCollaped(boolean needCollapsed) {
        this.needCollapsed.put(position, needCollapsed);
    }

}
