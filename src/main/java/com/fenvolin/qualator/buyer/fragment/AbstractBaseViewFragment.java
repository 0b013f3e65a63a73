package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.view.View;

import com.fenvolin.qualator.buyer.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Title-bar fragment that forwards lifecycle callbacks to presenters, in list order after each
 * super call, skipping null entries.
 */
public abstract class AbstractBaseViewFragment extends TitleBarFragment {
    private List<BasePresenter> listeners = new ArrayList<BasePresenter>();

    public AbstractBaseViewFragment() {
        // Runs inside this constructor, before the subclass's field initializers and constructor
        // body. setupMoreMenu must not rely on subclass fields, which are still unset here. The
        // listeners field is already initialized at this point.
        this.setupMoreMenu(this.listeners);
    }

    protected abstract void setupMoreMenu(List<BasePresenter> listeners);

    /**
     * Returns the live list, not a copy. Changing it changes which presenters receive later
     * callbacks.
     */
    public List<BasePresenter> initTitleBar() {
        return this.listeners;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    listener.onCreate();
                }
            }
        }
    }
    /**
     * Unlike the dialog variant, presenters get onViewCreated from the real view callback, so the
     * view exists at that point.
     */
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
                    listener.onSaveInstanceState();
                }
            }
        }
    }
}
