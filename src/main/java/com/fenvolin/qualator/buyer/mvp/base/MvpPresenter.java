package com.fenvolin.qualator.buyer.mvp.base;

import android.os.Bundle;

/**
 * The presenter of an MVP activity: it gets the page when the activity is created, the activity's saved
 * state, and lets the page go when the activity is destroyed.
 */
public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView();

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
