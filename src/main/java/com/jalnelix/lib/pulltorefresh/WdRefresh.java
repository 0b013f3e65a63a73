package com.jalnelix.lib.pulltorefresh;

import com.jalnelix.lib.pulltorefresh.base.listener.LoadHeadViewCustomer;
import com.jalnelix.lib.pulltorefresh.base.listener.LoadMoreViewCustomer;
import com.jalnelix.lib.pulltorefresh.base.listener.PullDownEventListener;

/**
 * The app-wide settings of the pull-to-refresh lists: which header and footer views they show,
 * who hears of every pull down, and whether they log what they do.
 */
public final class WdRefresh {
    private static final WdRefresh INSTANCE = new WdRefresh();

    private LoadHeadViewCustomer loadHeadViewCustomer;
    private LoadMoreViewCustomer loadMoreViewCustomer;
    private PullDownEventListener pullDownEventListener;
    private volatile boolean debug;

    private WdRefresh() {
    }

    public static WdRefresh getInstance() {
        return INSTANCE;
    }

    public LoadHeadViewCustomer getLoadHeadViewCustomer() {
        return loadHeadViewCustomer;
    }

    public WdRefresh setLoadHeadViewCustomer(LoadHeadViewCustomer loadHeadViewCustomer) {
        this.loadHeadViewCustomer = loadHeadViewCustomer;
        return this;
    }

    public LoadMoreViewCustomer getLoadMoreViewCustomer() {
        return loadMoreViewCustomer;
    }

    public WdRefresh setLoadMoreViewCustomer(LoadMoreViewCustomer loadMoreViewCustomer) {
        this.loadMoreViewCustomer = loadMoreViewCustomer;
        return this;
    }

    public PullDownEventListener getPullDownEventListener() {
        return pullDownEventListener;
    }

    public WdRefresh setPullDownEventListener(PullDownEventListener pullDownEventListener) {
        this.pullDownEventListener = pullDownEventListener;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public WdRefresh setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
