/*
 * Forwards a dialog's lifecycle callbacks to a list of presenters, each call made after the
 * matching superclass callback. The list is filled during onCreate, where collectListeners passes
 * it to addPresenters for subclasses to append to, and presenters then get onCreate and
 * onViewCreated back to back in that same call. Later callbacks are forwarded under the same name,
 * null entries are skipped, and presenters are called in list order.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.fenvolin.qualator.buyer.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBaseDialogFragment extends DialogFragment {
    private List<BasePresenter> listeners = new ArrayList<BasePresenter>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filling must happen before the loops below, because a presenter added later in the
        // lifecycle would miss both onCreate and onViewCreated.
        this.collectListeners(this.listeners);
        if(this.listeners != null) {
            for (BasePresenter listener : this.listeners) {
                if(listener != null) {
                    listener.onCreate();
                }
            }

            // This is a separate loop so every presenter has had onCreate before any gets
            // onViewCreated: with presenters A and B the order is A.onCreate, B.onCreate,
            // A.onViewCreated, B.onViewCreated.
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
                    // Presenters get no Bundle, so they cannot add anything to outState here.
                    listener.onSaveInstanceState();
                }
            }
        }
    }

    /**
     * The default step only delegates to addPresenters, so subclasses may override either one; an
     * override here that skips the super call also skips addPresenters.
     */
    protected void collectListeners(List<BasePresenter> listeners) {
        addPresenters(listeners);
    }

    /** The dialogs of the list version name the presenter step addPresenters. */
    protected void addPresenters(List presenters) {
    }
}
