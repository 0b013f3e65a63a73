package com.jalnelix.android.wdb.business.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

/**
 * 可缓存View的Fragment。
 * <p>
 * Sub class whom implemented this fragment should dispose resource mannual.
 * </p>
 */
public class BaseKeepAliveFragment extends DefaultFragment {
    /**
     * Set on every visibility hint, including hints that arrive before the view exists.
     */
    protected boolean isVisible;
    /**
     * Becomes true after the first onViewCreated and is never reset, so onViewCreated2 runs once
     * per fragment instance.
     */
    private boolean mInited = false;
    /**
     * Kept across onDestroyView so the same view tree is handed back on the next onCreateView.
     * Subclasses must release what it holds themselves.
     */
    protected View mView;
    /**
     * Weak, so this fragment does not keep a finished activity alive.
     */
    private WeakReference<FragmentActivity> mActivityRef;

    public BaseKeepAliveFragment() {
        super();
    }

    public boolean isInited() {
        return mInited;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The superclass also calls onVisible when its presenter exists, so one visible hint can
        // run onVisible twice. Keep onVisible idempotent.
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * when fragment has been visible for user.
     */
    @Override
    protected void onVisible() {

    }

    /**
     * when fragment has been invisible for user.
     */
    protected void onInvisible() {

    }

    @Nullable
    @Override
    final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once. Later calls return the cached tree, so inflater and container are
        // ignored after the first time.
        if (mView == null) {
            mView = onCreateView2(inflater, container, savedInstanceState);
        }
        return mView;
    }

    @Override
    final public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // First view creation runs the full setup. Every later one only refreshes state on the
        // reused tree.
        if (!mInited) {
            onViewCreated2(view, savedInstanceState);
            mInited = true;
        } else {
            onViewRecreated(view, savedInstanceState);
        }

    }

    /**
     * <p>
     * fix java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
     * </p>
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view is still attached to the old container at this point. It must be
        // detached before onCreateView can return it to a new one.
        ViewParent viewParent = mView.getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            viewGroup.removeView(mView);
        }
    }

    /**
     * 缓存view的时候使用该方法代替onCreateView()
     *
     * @param inflater  LayoutInflater
     * @param container ViewGroup
     * @param bundle    Bundle
     * @return View
     */
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return super.onCreateView(inflater, container, bundle);
    }

    /**
     * 初始化view的时候,使用该方法代替onViewCreated()
     *
     * @param view           the view has been inflated.
     * @param savedInstances Bundle
     */
    public void onViewCreated2(View view, Bundle savedInstances) {
        super.onViewCreated(view, savedInstances);
    }

    /**
     * 重新获取view，那么重新初始化一些view的状态，使用该方法
     *
     * @param view           the view has been inflated.
     * @param savedInstances Bundle
     */
    public void onViewRecreated(View view, Bundle savedInstances) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured here so getActivity2 can still answer after the fragment is detached.
        mActivityRef = new WeakReference<>(getActivity());
    }


    public final FragmentActivity getActivity2() {
        FragmentActivity activity = super.getActivity();
        // Falls back to the weak reference after detach. The result is null before
        // onActivityCreated or once the activity has been collected.
        if (activity == null) {
            if (mActivityRef != null) {
                activity = mActivityRef.get();
            }
        }
        return activity;
    }
}
