package com.fenvolin.qualator.buyer.activity.base;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.activity.TitleBarActivity;
import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;

/**
 * Owns one presenter for the activity's lifetime. It is created and attached in onCreate and
 * detached in onDestroy.
 */
public abstract class MvpActivity<V extends MvpView, P extends MvpPresenter<V>> 
		extends TitleBarActivity implements MvpView{
	private P presenter;

	// Never executes; only references Predicate.
	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public P getMvpPresenter(){
		return presenter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createMvpPresenter must not return null. Every lifecycle callback below dereferences the
		// result.
		presenter = createMvpPresenter();
		// Unchecked cast: the subclass itself must implement V.
		presenter.attachView((V) this);
		presenter.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.detachView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		presenter.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		presenter.onRestoreInstanceState(savedInstanceState);
	}

	protected abstract P createMvpPresenter();

}
