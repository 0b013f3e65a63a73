package com.jalnelix.android.lib.mvp;

import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

/**
 * The presenter-driven activity that the app's login-aware pages build on (their base class
 * follows the login state); the presenter handling is that of {@link MvpActivity}.
 */
public abstract class AuthMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> {
}
