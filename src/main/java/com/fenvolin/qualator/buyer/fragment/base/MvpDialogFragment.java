/*
 * Base for dialog fragments that drive a presenter through the dialog's lifecycle. onCreate makes
 * the presenter and calls create on it. onCreateDialog hands it the arguments and saved state,
 * builds the dialog from the subclass's view, theme and layout params, then attaches this fragment
 * as its view. onDismiss detaches it, and onSaveInstanceState lets it store its state, so the
 * presenter is attached only while a dialog exists.
 */
package com.fenvolin.qualator.buyer.fragment.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.mvp.base.Presenter;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;

public abstract class MvpDialogFragment<V extends MvpView, P extends Presenter<V>> extends DialogFragment implements MvpView{
    private P presenter;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    protected abstract View createView(LayoutInflater layoutInflater);

    protected abstract P createPresenter();

    protected abstract int getThemeResId();

    protected abstract ViewGroup.LayoutParams createLayoutParams();

    /**
     * Null until onCreate has run.
     */
    public P getPresenter() {
        return presenter;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = createPresenter();
        this.presenter.create();
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments and saved state reach the presenter before the view exists, so it is set up by
        // the time it is attached below.
        this.presenter.initArguments(getArguments());
        this.presenter.restoreInstanceState(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = createView(inflater);
        Dialog dialog = new Dialog(getActivity(), getThemeResId());
        dialog.setContentView(view, createLayoutParams());

        // Attached last, after the content view is in place, so the presenter never sees a view
        // whose widgets are not yet bound.
        this.presenter.attachView((V) this);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.presenter.detachView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.presenter.saveInstanceState(outState);
    }
}
