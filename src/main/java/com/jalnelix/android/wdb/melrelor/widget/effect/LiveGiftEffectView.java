/*
 * Connects the Purple gift effect controller to the three effect players. A gift is submitted to
 * the controller, and present turns a request into a BuyingMessage queued on the bound layout.
 * When the layout shows a slot, that slot's player is moved into the slot's container and the
 * request is handed back to the controller. startOnSlot loads the gift material on the executor,
 * returns to the main thread to play it, and finishes the slot through one timeout runnable shared
 * by the 8-second fallback, playback end, errors and missing material. Per-slot generation
 * counters make stale callbacks do nothing.
 */
package com.jalnelix.android.wdb.melrelor.widget.effect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.melrelor.bean.model.BuyingMessage;
import com.jalnelix.android.wdb.melrelor.purple.GiftMaterial;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGift;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftEffectController;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftEffectPageState;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMaterialCache;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMessage;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftUtils;
import com.jalnelix.android.wdb.melrelor.widget.LiveBuyingMsgLayout;
import melrelor.logging.LiveLog;

import java.util.concurrent.Executor;

/**
 * Purple 礼物特效视图。
 * <p>负责把控制器的播放决策和 {@link GiftEffectSlots} 的播放器连接起来。
 */
public final class LiveGiftEffectView extends FrameLayout implements PurpleVGiftEffectController.EffectHost {

    /**
     * Read on every playback check and on the first frame; without a provider nothing plays.
     */
    public interface PageStateProvider {
        PurpleVGiftEffectPageState current();
    }

    private final GiftEffectSlots slotController;
    private final PurpleVGiftEffectController scheduler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bumped by onSlotReleased, so callbacks that captured an older value return without acting.
     * The size of 3 matches the slots of GiftEffectSlots.
     */
    private final int[] slotGenerations = new int[3];
    /**
     * Holds each slot's current timeout so that onSlotReleased can remove it from mainHandler.
     */
    private final Runnable[] pendingRunnables = new Runnable[3];

    private LiveBuyingMsgLayout slotLayout;
    private Executor executor;
    private PurpleVGiftMaterialCache materialCache;
    private PageStateProvider pageStateProvider;
    private boolean released;

    public LiveGiftEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slotController = new GiftEffectSlots(context, this);
        scheduler = new PurpleVGiftEffectController(this, System.currentTimeMillis());
    }

    public void bindLayout(LiveBuyingMsgLayout layout, Executor executor, PageStateProvider stateProvider) {
        slotLayout = layout;
        this.executor = executor;
        this.pageStateProvider = stateProvider;
        // onSlotDisplayed moves the slot's player into the shown container before the controller
        // starts the request there.
        layout.setGiftSlotListener(new LiveBuyingMsgLayout.GiftSlotListener() {
            @Override
            public void onSlotDisplayed(int slot, BuyingMessage buyingMessage, ViewGroup parent) {
                slotController.attachSlotView(slot, parent);
                scheduler.startOnSlot(slot, buyingMessage.request);
            }

            @Override
            public void onSlotReleased(int slot) {
                scheduler.releaseSlot(slot);
            }
        });
    }

    public void enqueueGift(
            PurpleVGift gift,
            PurpleVGiftMessage msg,
            String msgId,
            boolean urgent,
            String timestamp,
            PurpleVGiftMaterialCache materialCache,
            PurpleVGiftEffectPageState pageState
    ) {
        if (released) {
            return;
        }
        this.materialCache = materialCache;
        scheduler.setPageState(pageState);
        // An empty or null id is replaced by a generated local one, so the request still carries
        // an id.
        String effectMsgId = TextUtils.isEmpty(msgId) ? "local-gift-" + System.nanoTime() : msgId;
        scheduler.submit(new PurpleVGiftEffectController.EffectRequest(gift, msg, effectMsgId, urgent), parseTimestampMs(timestamp));
    }

    public void setPageState(PurpleVGiftEffectPageState pageState) {
        if (!released) {
            scheduler.setPageState(pageState);
        }
    }

    public void resume() {
        if (!released) {
            scheduler.reset();
        }
    }

    public void pause() {
        if (!released) {
            scheduler.dispose();
        }
    }

    public void release() {
        if (released) {
            return;
        }
        // The controller is disposed before the flag is set, and the layout's slot listener is set
        // to null before the slots are released.
        scheduler.dispose();
        released = true;
        if (slotLayout != null) {
            slotLayout.setGiftSlotListener(null);
        }
        slotController.releaseSlots();
    }

    @Override
    public void startOnSlot(int slot, PurpleVGiftEffectController.EffectRequest request, PurpleVGiftEffectController.EffectListener listener) {
        // Releasing first bumps the generation, removes the previous timeout and stops the player,
        // so anything still pending from an earlier run on this slot is ignored.
        onSlotReleased(slot);
        final int generation = slotGenerations[slot];
        final PurpleVGiftMaterialCache cache = materialCache;
        final Runnable timeout = () -> completeSlot(generation, slot, listener);
        pendingRunnables[slot] = timeout;
        // 超时兜底：未收到首帧或播放结束回调时也会释放槽位。
        mainHandler.postDelayed(timeout, 8_000L);
        // With no cache, executor, request or gift, the slot finishes on the next main-thread
        // turn, and completeSlot then removes the delayed copy of the same runnable.
        if (cache == null || executor == null || request == null || request.gift == null) {
            mainHandler.post(timeout);
            return;
        }
        // Material is prepared off the main thread, and the result always comes back through
        // mainHandler.
        executor.execute(() -> prepareMaterial(cache, request, generation, slot, timeout, listener));
    }

    private void completeSlot(int generation, int slot, PurpleVGiftEffectController.EffectListener listener) {
        if (released || generation != slotGenerations[slot]) {
            return;
        }
        // The slot is released before onFinish, so if the same timeout runs again, for instance
        // after an end followed by an error, the changed generation stops it.
        onSlotReleased(slot);
        listener.onFinish();
    }

    private void prepareMaterial(
            PurpleVGiftMaterialCache cache,
            PurpleVGiftEffectController.EffectRequest request,
            int generation,
            int slot,
            Runnable timeout,
            PurpleVGiftEffectController.EffectListener listener
    ) {
        GiftMaterial material = null;
        try {
            // A failure is logged and leaves material null, which playMaterial treats as missing.
            material = cache.ensure(request.gift, PurpleVGiftMaterialCache.Mode.ON_DEMAND);
        } catch (Exception e) {
            LiveLog.error("[PurpleVGiftMaterial] material preparation failed: " + e);
        }
        final GiftMaterial ready = material;
        mainHandler.post(() -> playMaterial(generation, slot, ready, timeout, request, listener));
    }

    private void playMaterial(
            int generation,
            int slot,
            GiftMaterial material,
            Runnable timeout,
            PurpleVGiftEffectController.EffectRequest request,
            PurpleVGiftEffectController.EffectListener listener
    ) {
        // The slot may have been released or restarted while the material was loading.
        if (released || generation != slotGenerations[slot]) {
            return;
        }
        if (!isPageAllowed()) {
            // 页面不允许播放时不启动播放，槽位由超时任务清理。
            return;
        }
        // A missing local file finishes the slot at once instead of waiting for the fallback.
        if (material == null || TextUtils.isEmpty(material.getLocalPath())) {
            timeout.run();
            return;
        }
        PurpleVGift gift = request.gift;
        slotController.playSlot(slot, gift.getTier(), new LiveDynamicEffectPlayerView.VideoSource(
                material.getLocalPath(),
                gift.getGiftVideoLength(),
                gift.getGiftVideoWidth(),
                gift.getGiftVideoHeight()
        ), new LiveDynamicEffectPlayerView.PlayerListener() {
            @Override
            public void onEffectReady(LiveDynamicEffectPlayerView.VideoSource source) {
                // A first frame from an earlier run on this slot is ignored.
                if (generation != slotGenerations[slot]) {
                    return;
                }
                boolean pageAllowed = isPageAllowed();
                LiveLog.info("[PurpleVGiftEffect] onFirstFrame: slot=" + slot + ", generation=" + generation
                        + ", pageStateOk=" + pageAllowed + ", pageState=" + (pageStateProvider == null ? "null" : pageStateProvider.current()));
                // When the page disallows playback, the fallback timeout stays posted and later
                // finishes the slot.
                if (!pageAllowed) {
                    return;
                }
                // The first frame cancels the 8-second fallback. Slot 2 then gets a new timeout
                // based on the video length, while slots 0 and 1 finish only on end, error or
                // release.
                mainHandler.removeCallbacks(timeout);
                if (slot == GiftEffectSlots.SLOT_THIRD) {
                    mainHandler.postDelayed(timeout, getEffectDuration(request.gift));
                }
                listener.onStart();
            }

            @Override
            public void onEffectError(LiveDynamicEffectPlayerView.VideoSource source, Exception error) {
                timeout.run();
            }

            @Override
            public void onEffectStart(LiveDynamicEffectPlayerView.VideoSource source) {
            }

            @Override
            public void onEffectEnd(LiveDynamicEffectPlayerView.VideoSource source) {
                timeout.run();
            }
        });
    }

    @Override
    public void onSlotReleased(int slot) {
        // Every release, including the one in completeSlot, invalidates callbacks captured under
        // the old value.
        slotGenerations[slot] += 1;
        if (pendingRunnables[slot] != null) {
            mainHandler.removeCallbacks(pendingRunnables[slot]);
        }
        pendingRunnables[slot] = null;
        // stopSlot clears the player's listener, cancels its pending play and stops it.
        slotController.stopSlot(slot);
    }

    @Override
    public void present(PurpleVGiftEffectController.EffectRequest request, boolean priority) {
        // Without a bound layout, the request is silently dropped.
        if (slotLayout == null) {
            return;
        }
        PurpleVGiftMessage msg = request.msg;
        BuyingMessage buyingMessage = new BuyingMessage();
        buyingMessage.request = request;
        buyingMessage.msgId = request.msgId;
        buyingMessage.sendUserId = msg.getSendUserId();
        buyingMessage.userName = msg.getUserName();
        buyingMessage.avatar = msg.getAvatar();
        buyingMessage.type = 205;
        // A zero or negative count is shown as 1.
        buyingMessage.giftCount = Math.max(1, msg.getGiftCount());
        buyingMessage.giftName = msg.getGiftName();
        buyingMessage.giftImage = msg.getGiftImage();
        buyingMessage.urgent = request.urgent;
        LiveLog.info("[PurpleVGiftEffect] showLight: msgId=" + request.msgId + ", giftId="
                + (request.gift == null ? "" : request.gift.getGiftId()) + ", tier="
                + (request.gift == null ? "" : request.gift.getTier()) + ", priority=" + priority
                + ", currentViewer=" + request.urgent);
        // The priority flag picks which layout queue receives the message.
        if (priority) {
            slotLayout.enqueuePriority(buyingMessage);
        } else {
            slotLayout.enqueueNormal(buyingMessage);
        }
    }

    @Override
    public void clearAll() {
        if (slotLayout != null) {
            slotLayout.clearAll();
        }
    }

    @Override
    public void report(PurpleVGiftEffectController.EffectRequest request, String reason) {
        LiveLog.error("[PurpleVGiftEffect] effect dropped: reason=" + reason
                + ", giftId=" + (request == null || request.gift == null ? "" : request.gift.getGiftId())
                + ", tier=" + (request == null || request.gift == null ? "" : request.gift.getTier())
                + ", msgId=" + (request == null ? "" : request.msgId));
    }

    private long getEffectDuration(PurpleVGift gift) {
        // A null gift passes a video length of 0.
        return PurpleVGiftUtils.computeTimeoutMs(gift == null ? 0 : gift.getGiftVideoLength());
    }

    private boolean isPageAllowed() {
        if (pageStateProvider == null) {
            // 没有页面状态来源时不播放特效。
            return false;
        }
        PurpleVGiftEffectPageState state = pageStateProvider.current();
        // Each check also pushes the current page state into the controller.
        scheduler.setPageState(state);
        return state.allowsPlayback();
    }

    private long parseTimestampMs(String timestamp) {
        try {
            long value = Long.parseLong(timestamp);
            // Values from 1 to 99,999,999,999 are read as seconds, so 1234567890 becomes
            // 1234567890000 ms. Larger, zero or negative values pass through unchanged, and
            // unparsable or null input gives 0.
            return value > 0 && value < 100_000_000_000L ? value * 1_000L : value;
        } catch (Exception ignored) {
            return 0L;
        }
    }
}
