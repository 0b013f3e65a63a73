/*
 * Keeps one LotteryController for the lifetime of the ViewModel, so it outlives configuration
 * changes. The controller gets its server time and sync status from WdUtils and is destroyed when
 * the ViewModel is cleared.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

import androidx.lifecycle.ViewModel;

import melrelor.admin.WdUtils;

/**
 * Activity 级抽奖控制器 ViewModel，隔离配置切换导致的状态丢失。
 */
public final class LotteryViewModel extends ViewModel {
    private final LotteryController holder;

    public LotteryViewModel() {
        holder = new LotteryController(new ServerTimeSource() {
            @Override
            public long getTime() {
                return WdUtils.currentServerTime();
            }

            @Override
            public boolean isSynced() {
                return WdUtils.isServerTimeSynced();
            }
        });
    }

    public LotteryController getHolder() {
        return holder;
    }

    @Override
    protected void onCleared() {
        // Runs once, when the ViewModel's scope ends for good rather than on a rotation.
        holder.destroy();
    }
}
