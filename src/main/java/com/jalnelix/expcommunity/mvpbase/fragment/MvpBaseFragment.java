/*
 * Base MVP fragment that forwards each lifecycle callback to a delegate after calling super, and
 * holds the presenter that the delegate reads and sets through the callback interface. It also
 * ties the fragment to the login status center. A status slot for this fragment exists from
 * onCreate to onDestroy. Live notifications arrive only between onStart and onStop, and on each
 * onStart any status stored while the fragment was stopped is consumed and passed to observe.
 * Subclasses react by overriding onLoginStatusChanged, which runs only for a non-null status other
 * than NONE.
 */
package com.jalnelix.expcommunity.mvpbase.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.jalnelix.expcommunity.fragment.base.BaseUTFragment;
import com.jalnelix.expcommunity.mvpbase.delegate.FragmentDelegate;
import com.jalnelix.expcommunity.mvpbase.delegate.FragmentDelegateImpl;
import com.jalnelix.expcommunity.mvpbase.delegate.MvpDelegateCallback;
import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;

/**
 * description :MvpBaseFragment
 * 具备MVPdelegate
 */
public abstract class MvpBaseFragment<V extends MvpView, P extends MvpPresenter<V>> extends
        BaseUTFragment implements MvpDelegateCallback<V,P>, MvpView, LoginStatusNotificationCenter.StatusObserver{
    /**
     * Stays null until setPresenter is called; subclasses compare getPresenter() with null to
     * decide whether loading must be deferred.
     */
    protected P presenter;
    /**
     * Assigned from getActivity() in onViewCreated, so it is null in callbacks that run before the
     * view exists.
     */
    protected Context context;
    protected FragmentDelegate<V,P> delegate;

    /**
     * 获取FragmentDelegate（首次调用时创建）
     */
    @NonNull
    protected FragmentDelegate<V,P> getDelegate() {
        // Created on the first call, so every lifecycle method, starting with onAttach, reaches
        // the same delegate instance.
        if (delegate == null) {
            delegate = new FragmentDelegateImpl<>(this);
        }
        return delegate;
    }

    @NonNull
    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(@NonNull P presenter) {

        this.presenter = presenter;
    }

    @Override
    public boolean shouldInstanceBeRetained() {
        boolean shouldBeRetained;

        final FragmentActivity activity = getActivity();
        // On API 14 and up, the instance is kept only when retain-instance is on and the host is
        // recreating for a configuration change; for example, retain on while the activity is
        // finishing gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final boolean retained = getRetainInstance();
            // A detached fragment has no activity, which is treated as not changing configuration.
            final boolean changingConfig = activity == null ? false : activity
                    .isChangingConfigurations();
            shouldBeRetained = retained && changingConfig;
        } else {
            // Older platforms lack isChangingConfigurations, so the retain flag alone decides.
            shouldBeRetained = getRetainInstance();
        }
        return shouldBeRetained;
    }

    @NonNull
    @Override
    public V getMvpView() {
        // Unchecked cast: the concrete subclass is expected to implement V; because of erasure, a
        // mismatch fails only where the result is used as V.
        return (V) this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the delegate runs, so code triggered from the delegate's onViewCreated
        // already sees a context.
        context = getActivity();
        getDelegate().onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getDelegate().onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegate().onCreate(savedInstanceState);
        // Opens a slot keyed by this fragment's toString() and set to NONE, so statuses sent while
        // the fragment is stopped are stored instead of lost.
        LoginStatusNotificationCenter.getInstance().initStatus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
        // Drops the slot so no further statuses are stored for this fragment.
        LoginStatusNotificationCenter.getInstance().removeStatus(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getDelegate().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDelegate().onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDelegate().onStart();

        // Registered only while started; from onStop onward, notifyStatus writes into the slot
        // instead of calling observe.
        LoginStatusNotificationCenter.getInstance().addObserver(this);
        // Delivers what arrived while stopped; consumeStatus resets the slot to NONE, so the same
        // status is not delivered again on the next start.
        observe(LoginStatusNotificationCenter.getInstance().consumeStatus(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
        LoginStatusNotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDelegate().onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getDelegate().onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getDelegate().onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getDelegate().onSaveInstanceState(outState);
    }

    // 账号状态发生变化
    @Override
    public void observe(LoginStatusNotificationCenter.STATUS status) {
        // NONE means nothing is pending, so a plain restart with no login change triggers no
        // callback.
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            onLoginStatusChanged(status);
        }
    }

    /**
     * Empty hook; subclasses override it to refresh on login or logout.
     */
    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
    }

}
