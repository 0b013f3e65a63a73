/*
 * Owns a fixed set of effect player views, one per slot, created up front and addressed by index.
 * attachTo places them all in one container. playForSlot stops the slot, posts a delayed play on
 * that slot's view and records it in pendingRunnables so that clearSlot can cancel it. release is
 * one-way: it cancels pending plays, stops and resets every player and detaches them, after which
 * attachTo and playForSlot throw.
 */
package com.jalnelix.android.wdb.melrelor.widget.effect;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 礼物特效插槽管理器。
 *
 * <p>把多个播放器实例的生命周期收敛为插槽级操作，所有播放命令按插槽路由。
 *
 * <p>播放时先清空该插槽，延时后交给播放器渲染；清空时取消尚未执行的延时
 * 播放并立即停止当前视频。
 */
public final class EffectSlotManager {
    /** 延时播放时间，单位毫秒。 */
    private static final long RELEASE_DELAY_MS = 120L;
    /** 播放器视图集合。 */
    private final List<LiveDynamicEffectPlayerView> players;
    /** 延时任务集合。 */
    private final Runnable[] pendingRunnables;
    /** 挂靠容器。 */
    private ViewGroup parentGroup;
    /**
     * Set only by release and never cleared; attachTo, playForSlot and the delayed play itself all
     * check it.
     */
    private boolean released;

    /**
     * 创建插槽管理器。
     *
     * @param context Android 上下文
     * @param slotCount 插槽数量
     */
    public EffectSlotManager(Context context, int slotCount) {
        // Zero or negative counts are rejected, so every manager has at least one slot.
        if (slotCount <= 0) {
            throw new IllegalArgumentException("slotCount must be greater than zero");
        }
        List<LiveDynamicEffectPlayerView> views = new ArrayList<>(slotCount);
        for (int index = 0; index < slotCount; index++) {
            views.add(new LiveDynamicEffectPlayerView(context));
        }
        // The list is wrapped read-only, so the slot count and each slot's view stay fixed, and
        // index i here matches pendingRunnables[i].
        this.players = Collections.unmodifiableList(views);
        this.pendingRunnables = new Runnable[slotCount];
    }

    /**
     * 将所有播放器挂靠到外层容器。
     *
     * @param parent 挂靠容器
     */
    public void attachTo(ViewGroup parent) {
        ensureNotReleased();
        // The parent is compared by identity, so re-attaching to the same container does nothing,
        // while a new container first gets every player removed from wherever it sits.
        if (parentGroup == parent) {
            return;
        }
        detachAll();
        parentGroup = parent;
        for (LiveDynamicEffectPlayerView player : players) {
            if (player.getParent() == null) {
                // Players are added in slot order at match-parent size, so by default a higher
                // slot is drawn over a lower one.
                parent.addView(player, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }
        }
    }

    /** @return 插槽数量 */
    public int getSlotCount() {
        return players.size();
    }

    /**
     * 获取插槽播放器。
     *
     * @param slot 插槽索引
     * @return 播放器视图
     */
    public LiveDynamicEffectPlayerView getPlayer(int slot) {
        // An out-of-range slot throws IndexOutOfBoundsException with the slot and the count in the
        // message.
        return players.get(checkSlotIndex(slot));
    }

    /**
     * 获取插槽播放状态。
     *
     * @param slot 插槽索引
     * @return 播放状态
     */
    public LiveDynamicEffectPlayerView.PlaybackState getPlaybackState2(int slot) {
        return getPlayer(slot).getPlaybackState();
    }

    /** @return 所有插槽播放状态 */
    public List<LiveDynamicEffectPlayerView.PlaybackState> getPlaybackStates() {
        List<LiveDynamicEffectPlayerView.PlaybackState> states = new ArrayList<>(players.size());
        for (LiveDynamicEffectPlayerView player : players) {
            states.add(player.getPlaybackState());
        }
        return Collections.unmodifiableList(states);
    }

    /**
     * 设置插槽播放监听。
     *
     * @param slot 插槽索引
     * @param listener 播放监听
     */
    public void setPlayerListener(int slot, LiveDynamicEffectPlayerView.PlayerListener listener) {
        getPlayer(slot).setListener(listener);
    }

    /**
     * 播放到指定插槽。
     *
     * @param slot 插槽索引
     * @param videoSource 视频资源
     */
    public void playForSlot(final int slot, final LiveDynamicEffectPlayerView.VideoSource videoSource) {
        ensureNotReleased();
        final int slotIndex = checkSlotIndex(slot);
        // Clearing first cancels any play still waiting from an earlier call, so only the newest
        // source reaches this slot.
        clearSlot(slotIndex);
        final LiveDynamicEffectPlayerView player = getPlayer(slotIndex);
        player.reset();
        player.stop();
        Runnable pending = new Runnable() {
            @Override
            public void run() {
                // The entry is cleared before playing so that a later clearSlot does not try to
                // cancel a runnable that has already run.
                pendingRunnables[slotIndex] = null;
                if (released) {
                    return;
                }
                player.play(videoSource);
            }
        };
        pendingRunnables[slotIndex] = pending;
        // Posting on the player view pairs with removeCallbacks on the same view in clearSlot, and
        // the 120 ms gap follows the reset and stop above.
        player.postDelayed(pending, RELEASE_DELAY_MS);
    }

    /** 清空所有插槽。 */
    public void clearAll() {
        for (int index = 0; index < players.size(); index++) {
            clearSlot(index);
        }
    }

    /**
     * 清空指定插槽。
     *
     * @param slot 插槽索引
     */
    public void clearSlot(int slot) {
        // There is no released check here, which lets release call this method through clearAll.
        int slotIndex = checkSlotIndex(slot);
        Runnable pending = pendingRunnables[slotIndex];
        if (pending != null) {
            getPlayer(slot).removeCallbacks(pending);
        }
        pendingRunnables[slotIndex] = null;
        getPlayer(slot).stop();
    }

    /** @param slot 插槽索引 */
    public void pauseSlot(int slot) {
        // Pause and resume go straight to the player and do not check the released flag.
        getPlayer(slot).pause();
    }

    /** @param slot 插槽索引 */
    public void resumeSlot(int slot) {
        getPlayer(slot).resume();
    }

    /** 暂停所有插槽。 */
    public void pauseAll() {
        for (LiveDynamicEffectPlayerView player : players) {
            player.pause();
        }
    }

    /** 恢复所有插槽。 */
    public void resumeAll() {
        for (LiveDynamicEffectPlayerView player : players) {
            player.resume();
        }
    }

    /** 释放所有插槽及其子视图。 */
    public void release() {
        // Repeat calls return early.
        if (released) {
            return;
        }
        released = true;
        // The flag is set before clearing, so any delayed play that still fires returns without
        // playing. Pending plays are cancelled and players stopped before they are reset and
        // detached.
        clearAll();
        for (LiveDynamicEffectPlayerView player : players) {
            player.reset();
        }
        detachAll();
    }

    /**
     * 校验插槽索引。
     *
     * @param slot 插槽索引
     * @return 校验后的插槽索引
     */
    private int checkSlotIndex(int slot) {
        if (slot < 0 || slot >= players.size()) {
            throw new IndexOutOfBoundsException("slot=" + slot + ", count=" + players.size());
        }
        return slot;
    }

    /** 校验管理器未释放。 */
    private void ensureNotReleased() {
        if (released) {
            throw new IllegalStateException("LiveGiftEffectManager is released");
        }
    }

    /** 从外层容器移除所有插槽视图。 */
    private void detachAll() {
        for (LiveDynamicEffectPlayerView player : players) {
            ViewGroup parent = (ViewGroup) player.getParent();
            if (parent != null) {
                parent.removeView(player);
            }
        }
        // Forgetting the container lets a later attachTo with the same container add the players
        // again.
        parentGroup = null;
    }
}
