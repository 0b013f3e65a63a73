package com.jalnelix.expcommunity.mvpbase.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;

/**
 * The fragment lifecycle, handed on to the fragment's presenter.
 */
public interface FragmentDelegate<V extends MvpView, P extends MvpPresenter<V>> {
    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onViewCreated(View view, Bundle savedInstanceState);

    void onDestroyView();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void onActivityCreated(Bundle savedInstanceState);

    void onAttach(Activity activity);

    void onDetach();

    void onSaveInstanceState(Bundle outState);
}
