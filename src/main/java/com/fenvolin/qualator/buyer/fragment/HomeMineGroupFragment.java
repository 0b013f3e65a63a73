package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.qualator.buyer.fragment.attention.BaseHomeFeedFragment;
import com.jalnelix.expcommunity.fragment.MineGroupFragment;

/**
 * The "mine" tab of the home group page: the user's groups, listed by the community's
 * {@link MineGroupFragment} inside it; {@link #refreshFeed()} loads them again.
 */
public class HomeMineGroupFragment extends BaseHomeFeedFragment {

    /**
     * The page that holds the tab: it switches to another tab, or has this one reload.
     */
    public interface OnTabSwitchListener {
        void onTabSwitchRequested(int index);

        void refreshMineTab();
    }

    /**
     * Marks the one a group row hands its "join" taps to.
     */
    public interface GroupFeedMarker {
    }

    private OnTabSwitchListener onTabSwitchListener;
    private FrameLayout container;

    public void setOnTabSwitchListener(OnTabSwitchListener listener) {
        onTabSwitchListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        container.setId(View.generateViewId());
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(container.getId()) == null) {
            refreshFeed();
        }
    }

    @Override
    public void onRefresh() {
        refreshFeed();
    }

    @Override
    public void onPullDownToRefresh() {
        refreshFeed();
    }

    /**
     * The user's groups come in one answer; there is no further page to load.
     */
    @Override
    public void onPullUpToRefresh() {
    }

    @Override
    public void refreshFeed() {
        if (container != null && isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .replace(container.getId(), new MineGroupFragment()).commitAllowingStateLoss();
        }
    }
}
