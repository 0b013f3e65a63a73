/*
 * Defers a fragment's data loading until it both has a view and is shown to the user, and releases
 * that data when it is hidden again. Visibility arrives through setUserVisibleHint, which can come
 * before onCreateView, so onActivityCreated retries the load once the view exists. Subclasses
 * supply the layout, view setup, loading and release, and the loaded flag records which of the two
 * states is current.
 */
package com.jalnelix.android.wdb.melrelor.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

/**
 * Provide lazy load
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    /**
     * Set by the visibility callbacks and read by lazyLoad and lazyUnload as their gate for
     * loading and releasing.
     */
    public boolean visibleToUser;
    /**
     * True from a completed loadData until the next releaseData, so neither one runs twice in a
     * row.
     */
    protected boolean loaded;
    protected String tag = this.getClass().getSimpleName();
    private View rootView;
    /**
     * Set once the layout is inflated; until then lazyLoad and lazyUnload do nothing, so
     * subclasses never touch views that don't exist yet.
     */
    private boolean viewCreated;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) { // 当fragment可见性变化时回调
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is raised before lazyLoad so that its visibility check passes; any other hint
        // here lowers it.
        if (isVisibleToUser && !loaded) {
            visibleToUser = true;
            lazyLoad();
        }else{
            visibleToUser = false;
        }
        // Kept apart from the branch above so that hiding a page after a load releases its data.
        if(!isVisibleToUser && loaded){
            lazyUnload();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            Log.i("BaseFragment " ,"Base f savedInstanceState not null");
        }
        // saved state is deliberately discarded
        super.onActivityCreated(null);

        // Covers a hint that arrived before the view existed, when lazyLoad returned without
        // loading.
        if (getUserVisibleHint() && !loaded) {
            lazyLoad();
        }
        // Applied to the hosting activity's whole window, so the soft keyboard neither resizes nor
        // pans any of its content.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // saved state is deliberately discarded
        super.onCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        viewCreated = true;
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show transactions leave the user visible hint unchanged, so this keeps the flag
        // in step for them, but it does not itself load or release.
        visibleToUser = !hidden;
    }

    protected void lazyLoad() {
        if (viewCreated) {
            if (visibleToUser) {
                loadData();
                loaded = true;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void lazyUnload() {
        if (viewCreated) {
            if (!visibleToUser) {
                releaseData();
                loaded = false;
            }
        }

    }

    public boolean handleBackPress(){
        // True means one entry was popped from the back stack of the manager that holds this
        // fragment, and the caller should treat the back press as handled.
        assert getFragmentManager() != null;
        if(getFragmentManager().getBackStackEntryCount() > 0){
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract void initViews();

    protected abstract void loadData();

    protected abstract void releaseData();

    protected abstract int getLayoutId();
}
