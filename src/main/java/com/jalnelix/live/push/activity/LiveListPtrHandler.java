package com.jalnelix.live.push.activity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pulling the list down loads it again.
 */
final class LiveListPtrHandler extends PtrDefaultHandler {
    private final MyLiveListActivity activity;

    LiveListPtrHandler(MyLiveListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        activity.loadLiveList();
    }
}
