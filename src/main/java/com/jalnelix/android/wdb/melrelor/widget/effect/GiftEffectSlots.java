/*
 * Wraps a three-slot EffectSlotManager for gift effects and fixes each slot's setup at
 * construction. All players go into the given container; slots 0 and 1 are hidden and render at
 * full height, while slot 2 limits the video width and sits at the bottom centre. attachSlotView
 * can later move one player into another container, and playSlot and stopSlot set or clear the
 * slot's listener around the manager's play and clear calls.
 */
package com.jalnelix.android.wdb.melrelor.widget.effect;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 礼物特效插槽门面。
 *
 * <p>隐藏 {@link EffectSlotManager} 的插槽细节。
 *
 * <p>构造时创建播放器管理器并设置插槽偏好；之后只转发播放、插槽清理和生命周期指令。
 */
public final class GiftEffectSlots {
    public static final int SLOT_FIRST = 0;
    public static final int SLOT_SECOND = 1;
    public static final int SLOT_THIRD = 2;

    private final EffectSlotManager slots;

    /**
     * 创建插槽控制器。
     *
     * @param context Android 上下文
     * @param parent 特效容器
     */
    public GiftEffectSlots(Context context, ViewGroup parent) {
        this.slots = new EffectSlotManager(context, 3);
        this.slots.attachTo(parent);
        this.slots.getPlayer(SLOT_FIRST).setVisibility(View.GONE);
        this.slots.getPlayer(SLOT_SECOND).setVisibility(View.GONE);
        this.slots.getPlayer(SLOT_THIRD).setVideoWidthLimitEnabled(true);
        // The bottom, horizontally centred gravity takes effect only while slot 2's parent is a
        // FrameLayout.
        this.slots.getPlayer(SLOT_THIRD).setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        ));
        // This covers only slots 0 and 1; slot 2's full-height setting is chosen per gift in
        // playSlot.
        for (int slot = SLOT_FIRST; slot <= SLOT_SECOND; slot++) {
            this.slots.getPlayer(slot).setRenderFullHeight(true);
        }
    }

    /**
     * 把播放器挂到指定特效槽位。
     *
     * @param slot 特效槽位索引
     * @param parent 槽位父容器
     */
    public void attachSlotView(int slot, ViewGroup parent) {
        LiveDynamicEffectPlayerView player = this.slots.getPlayer(slot);
        ViewGroup currentParent = (ViewGroup) player.getParent();
        // A player already in that container is left alone. Otherwise it is moved with
        // match-parent params, which replace any earlier params such as slot 2's gravity.
        if (currentParent != parent) {
            if (currentParent != null) {
                currentParent.removeView(player);
            }
            parent.addView(player, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
    }

    /**
     * 在指定槽位播放特效。
     *
     * @param slot 特效槽位索引
     * @param tier Purple tier
     * @param videoSource 视频资源
     * @param listener 播放监听
     */
    public void playSlot(
            int slot,
            String tier,
            LiveDynamicEffectPlayerView.VideoSource videoSource,
            LiveDynamicEffectPlayerView.PlayerListener listener
    ) {
        if (slot == SLOT_THIRD) {
            // Tier "S", in any letter case, renders at full height; any other tier, including
            // null, does not.
            this.slots.getPlayer(slot).setRenderFullHeight("S".equalsIgnoreCase(tier));
        }
        // The listener is replaced before playForSlot queues the new source.
        this.slots.setPlayerListener(slot, listener);
        this.slots.playForSlot(slot, videoSource);
    }

    /**
     * 停止指定特效槽位的实际播放。
     *
     * @param slot 特效槽位索引
     */
    public void stopSlot(int slot) {
        // The listener is removed before the slot's pending play is cancelled and its player
        // stopped.
        this.slots.setPlayerListener(slot, null);
        this.slots.clearSlot(slot);
    }

    /** 释放所有插槽。 */
    public void releaseSlots() {
        this.slots.release();
    }
}
