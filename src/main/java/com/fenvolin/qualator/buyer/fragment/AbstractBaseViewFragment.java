/*
 * Base for title-bar pages that forwards lifecycle callbacks to presenters and runs content
 * loading through overridable hooks. Presenters are collected in the constructor through
 * setupMoreMenu and addPresenters, so they exist before any callback, and initTitleBar hands back
 * that same list. When the superclass reports the content ready, adapters are bound and, if
 * isLoadOnCreate returns true, page 1 is loaded through l_. onPause runs e() and onDestroyView
 * runs v() around the presenter dispatch, and the show*View methods map onto the superclass's
 * state methods.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBaseViewFragment extends TitleBarFragment {
    private List<BasePresenter> listeners = new ArrayList<BasePresenter>();

    public AbstractBaseViewFragment() {
        // This runs inside the constructor, so a subclass's addPresenters executes before that
        // subclass's own field initializers and constructor body; any subclass field it reads is
        // still null, zero or false there.
        this.setupMoreMenu(this.listeners);
    }

    /** Pages written on the fuller base add their presenters in addPresenters instead. */
    protected void setupMoreMenu(List<BasePresenter> listeners) {
        addPresenters(listeners);
    }

    protected void addPresenters(List<BasePresenter> presenters) {
    }

    /** The content's adapters are set once the content is built; a page loading on create loads then. */
    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Adapters are bound before the optional first load so the loaded data has somewhere to
        // go.
        bindAdapters();
        if (isLoadOnCreate()) {
            l_();
        }
    }

    protected void bindAdapters() {
    }

    protected boolean isLoadOnCreate() {
        // Defaults to no automatic load; onContentReady only loads when an override returns true.
        return false;
    }

    protected boolean isPullRefreshEnabled() {
        return false;
    }

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    protected List getDataList() {
        return null;
    }

    /** Loads one page of the content, from 1. */
    protected void loadPage(int page) {
    }

    /** The first load of the content. */
    public void l_() {
        // Page numbers start at 1, so this requests the first page.
        loadPage(1);
    }

    /** Closes what the page shows over its content when it leaves the screen (onPause). */
    public void e() {
    }

    /** Dismisses the page's dialogs before its view goes (onDestroyView). */
    public void v() {
    }

    @Override
    public void onDestroyView() {
        // Called before super so the page's dialogs are dismissed while its view still exists.
        v();
        super.onDestroyView();
    }

    protected void showLoadingView() {
        showLoadingState();
    }

    protected void showContentView() {
        showContentState();
    }

    protected void showEmptyView() {
        // The empty and no-data states show the same hint text.
        showEmpty(getString(R.string.empty_cluster_product_hint), 0);
    }

    protected void showNoDataView() {
        showEmpty(getString(R.string.empty_cluster_product_hint), 0);
    }

    protected void showErrorView(boolean force, String errMsg) {
        showErrorState();
    }

    protected View getTitleBarView() {
        return getTitleBar();
    }

    /** The activity's keys reach the page through onKey. */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Returns whatever onKeyDown returns; subclasses override onKeyDown, whose default is
        // false.
        return onKeyDown(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public List<BasePresenter> initTitleBar() {
        // Returns the live presenter list rather than a copy, so entries a caller adds or removes
        // change which presenters receive later callbacks.
        return this.listeners;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the dialog base, presenters get onViewCreated from the fragment's own
        // onViewCreated below, not from here.
        super.onCreate(savedInstanceState);

        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    listener.onCreate();
                }
            }
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    listener.onViewCreated();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    listener.onStart();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    listener.onResume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // e() runs after the superclass pause but before any presenter sees onPause.
        e();

        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    listener.onDestroy();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    listener.onDetach();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    // Presenters get no Bundle and cannot write state into outState.
                    listener.onSaveInstanceState();
                }
            }
        }
    }
}
