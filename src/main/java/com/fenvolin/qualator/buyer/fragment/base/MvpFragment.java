/*
 * Base for title-bar fragments that tie a presenter to the fragment's view. The presenter is made
 * once in onCreate and attached in onViewCreated after it receives arguments and saved state. It
 * is detached in onDestroyView and asked to save state along with the fragment. Because a
 * fragment's view can be destroyed and rebuilt while the fragment lives on, one presenter may be
 * attached and detached several times.
 */
package com.fenvolin.qualator.buyer.fragment.base;

import android.os.Bundle;
import android.view.View;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.fragment.TitleBarFragment;
import com.fenvolin.qualator.buyer.mvp.base.Presenter;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;

public abstract class MvpFragment<V extends MvpView, P extends Presenter<V>> extends TitleBarFragment implements MvpView {
    private P presenter;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    protected abstract P createPresenter();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = createPresenter();
        this.presenter.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.presenter.initArguments(getArguments());
        this.presenter.restoreInstanceState(savedInstanceState);
        this.presenter.attachView((V) this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching with the view, not with the fragment, keeps the presenter from reaching
        // widgets of a view that is gone.
        this.presenter.detachView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.presenter.saveInstanceState(outState);
    }
}
