package com.jalnelix.lib.pulltorefresh.recyclerview.scroll;

/**
 * The scroll listener under the package some pages import it from; see
 * {@link com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecyclerScrollListener}.
 */
public abstract class RecyclerScrollListener
        extends com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecyclerScrollListener {
}
