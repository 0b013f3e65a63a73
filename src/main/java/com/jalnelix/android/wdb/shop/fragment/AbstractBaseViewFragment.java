/*
 * Fans the fragment's lifecycle callbacks out to a list of FragmentLifecycleListener components
 * that a subclass fills once, during construction, through setupMoreMenu. Each override first
 * calls the superclass method and then notifies every non-null listener in list order. onDetach is
 * reported as destroyed() and onSaveInstanceState as onSaveState().
 */
package com.jalnelix.android.wdb.shop.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import melrelor.presenter.FragmentLifecycleListener;

/**
 * 封装的BaseFragment，构造时在抽象方法中添加关注Fragment生命周期的组件
 */
public abstract class AbstractBaseViewFragment extends TitleBarFragment {

  /**
   * Filled only by setupMoreMenu. Null entries are allowed and are skipped by every callback loop.
   */
  private List<FragmentLifecycleListener> listeners = new ArrayList<>();

  /**
   * setupMoreMenu runs here, before any subclass field initializer or subclass constructor body,
   * so an implementation sees subclass fields still at their default values.
   */
  public AbstractBaseViewFragment() {
    setupMoreMenu(listeners);
  }

  /**
   * Returns the live list rather than a copy, so anything a caller adds to it is also notified
   * from the next lifecycle callback on.
   */
  public List<FragmentLifecycleListener> initViews() {
    return listeners;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // In every override the superclass step runs first, so listeners observe the fragment after
    // its own handling has completed.
    super.onCreate(savedInstanceState);

    if (listeners != null) {
      for (FragmentLifecycleListener fragmentLifecycleListener : listeners) {
        if (fragmentLifecycleListener != null) fragmentLifecycleListener.onCreate();
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (listeners != null) {
      for (FragmentLifecycleListener fragmentLifecycleListener : listeners) {
        if (fragmentLifecycleListener != null) fragmentLifecycleListener.onViewCreated();
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    if (listeners != null) {
      for (FragmentLifecycleListener fragmentLifecycleListener : listeners) {
        if (fragmentLifecycleListener != null) fragmentLifecycleListener.onStart();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (listeners != null) {
      for (FragmentLifecycleListener fragmentLifecycleListener : listeners) {
        if (fragmentLifecycleListener != null) fragmentLifecycleListener.onResume();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (listeners != null) {
      for (FragmentLifecycleListener fragmentLifecycleListener : listeners) {
        if (fragmentLifecycleListener != null) fragmentLifecycleListener.onPause();
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (listeners != null) {
      for (FragmentLifecycleListener fragmentLifecycleListener : listeners) {
        if (fragmentLifecycleListener != null) fragmentLifecycleListener.onStop();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (listeners != null) {
      for (FragmentLifecycleListener fragmentLifecycleListener : listeners) {
        if (fragmentLifecycleListener != null) fragmentLifecycleListener.onDestroy();
      }
    }
  }

  @Override
  public void onDetach() {
    // Detach, not onDestroy, triggers destroyed(), so a listener receives onDestroy first and
    // destroyed afterwards.
    super.onDetach();

    if (listeners != null) {
      for (FragmentLifecycleListener fragmentLifecycleListener : listeners) {
        if (fragmentLifecycleListener != null) fragmentLifecycleListener.destroyed();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // outState itself is not handed to listeners; they are only told that a save is happening.
    super.onSaveInstanceState(outState);
    if (listeners != null) {
      for (FragmentLifecycleListener fragmentLifecycleListener : listeners) {
        if (fragmentLifecycleListener != null) fragmentLifecycleListener.onSaveState();
      }
    }
  }

  /**
   * 构造时调用，子类在此添加关注Fragment生命周期的组件
   *
   * @param listeners 用于记录关注Fragment生命周期的组件的组件集合
   */
  protected abstract void setupMoreMenu(List<FragmentLifecycleListener> listeners);
}
