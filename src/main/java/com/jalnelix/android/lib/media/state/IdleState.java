/*
 * IdleState is the no-op state: handleAssets ignores its input, stateInt returns -1 and the
 * reported status is IdleState.
 */
package com.jalnelix.android.lib.media.state;

import com.jalnelix.android.lib.media.state.params.StateParams;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 空闲状态
 * </p>
 **/
public class IdleState extends AbstractCreativeState {

    @Override
    String currentStatus() {
        return "IdleState";
    }

    @Override
    public void handleAssets(List assets, StateParams params, Map requestParams) {

    }

    @Override
    public int stateInt() {
        return -1;
    }
}
