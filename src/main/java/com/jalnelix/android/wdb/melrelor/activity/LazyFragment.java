/*
 * Acts as a pager page that hosts one LiveFragment, using the base class hooks to create it only
 * when the page becomes visible and to remove it when the page is hidden. setup must be called
 * first, because the page's id is read from the title provider at its index. loadData records that
 * id in the room history and adds the child fragment, and releaseData takes the child away again.
 */
package com.jalnelix.android.wdb.melrelor.activity;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.android.wdb.melrelor.R;

import melrelor.adapter2.LivePagerAdapter;
import melrelor.admin.LiveRoomState;

public class LazyFragment extends BaseFragment {
    protected String className = this.getClass().getSimpleName();
    public Context appContext;
    private FragmentManager fragmentManager;

    private LivePagerAdapter.TitleProvider source;
    private int index;
    private LiveFragment liveFragment;
    private String liveId = "";

    /**
     * Must run before the page can load or report its id; index selects which title source
     * returns.
     */
    public void setup(FragmentManager fragmentManager, LivePagerAdapter.TitleProvider source, int index) {
        this.fragmentManager = fragmentManager;
        this.source = source;
        this.index = index;
    }

    /**
     * After a load the cached id is returned, and it stays set after releaseData; before any load
     * the title at index is read from source.
     */
    public String getLiveId(){
        if(!TextUtils.isEmpty(liveId)){
            return liveId;
        }
        return source.getTitle(index);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wdb_live_contanier;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadData() {
        if(getChildFragmentManager() == null){
            return;
        }
        liveId = source.getTitle(index);
        liveFragment = LiveFragment.newInstance(liveId);
        LiveRoomState.getInstance().addHistory(liveId);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Commits synchronously and tolerates state that has already been saved, so the child is
        // in the container as soon as this returns.
        ft.add(R.id.live_contanier, liveFragment).commitNowAllowingStateLoss();
    }

    @Override
    protected void releaseData() {
        if(liveFragment == null){
            return;
        }
        if(getChildFragmentManager() == null){
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The child is looked up by container id rather than through liveFragment, then detached
        // and removed in the same transaction.
        Fragment oldFragment = getChildFragmentManager().findFragmentById(R.id.live_contanier);
        ft.detach(oldFragment);
        ft.remove(oldFragment).commitNowAllowingStateLoss();
        // Cleared so that further releaseData calls return early until loadData creates a new
        // child.
        liveFragment = null;
    }

    public LiveFragment getLiveFragment(){
        return liveFragment;
    }
}
