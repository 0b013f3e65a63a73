package com.jalnelix.android.lib.vdplayer.widget;

import com.jalnelix.android.lib.vdplayer.view.VDVideoView;

/**
 * A state listener that does nothing; users override the events they want.
 */
public class EmptyStateListener implements VDVideoView.OnStateListener {

    @Override
    public void beforeStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
    }

    @Override
    public void onStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingEnd() {
    }

    @Override
    public void onError(int what, int extra) {
    }
}
