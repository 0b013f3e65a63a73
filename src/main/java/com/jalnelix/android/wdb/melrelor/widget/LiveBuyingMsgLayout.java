/*
 * Shows incoming purchase and gift messages as at most two stacked, animated cards, fed from a
 * bounded waiting queue. The enqueue methods drop duplicate msgIds and drop one waiting entry when
 * the queue is full. They insert by urgency or viewer priority, then dispatchToSlots fills free
 * cards and accelerateSlots shortens type-205 cards while others wait. Each MessageSlot runs its
 * own cycle on a main-looper Handler: show, enter animation, stay timer, exit animation, release,
 * and another dispatch that pulls the next message. Queue and slot state are unsynchronized and
 * shared with those posted callbacks, so callers must stay on the main thread.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.BuyingMessage;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import melrelor.admin.WdzbLog;

public class LiveBuyingMsgLayout extends LinearLayout {
    
    // ─── 公共接口 ────────────────────────────────────────────────────────

    /**
     * 入队普通消息
     */
    public void enqueueNormal(BuyingMessage msg) {
        // Passes false, so any earlier viewerPriority flag is cleared; unless the message is
        // already marked urgent, it is appended at the queue tail.
        enqueueMessage(msg, false);
    }

    /**
     * 入队观众优先消息（插队到当前队列中第一个普通消息之前）
     */
    public void enqueueViewerPriority(BuyingMessage msg) {
        // The flag also protects the message from being dropped by pollNext when the queue
        // overflows.
        enqueueMessage(msg, true);
    }

    /**
     * 入队紧急消息：放到队列头部优先展示
     */
    public void enqueuePriority(BuyingMessage msg) {
        if (msg == null) return;
        // Setting urgent makes enqueueMessage put the message at the very head, and makes busy
        // type-205 cards yield early; passing its own viewerPriority keeps that flag unchanged,
        // because enqueueMessage overwrites it.
        msg.urgent = true;
        enqueueMessage(msg, msg.viewerPriority);
    }

    /**
     * 清除所有队列消息和展示中的卡片
     */
    public void clearAll() {
        // Clearing seenMsgIds lets already shown msgIds be enqueued again; reset cancels each
        // slot's timers and animations and hides the cards at once, with no exit animation.
        WdzbLog.info("[PurpleVGiftLightEffect] clear all: waitingCount=" + waitingQueue.size());
        waitingQueue.clear();
        seenMsgIds.clear();
        topSlot.reset();
        bottomSlot.reset();
    }

    public void setGiftSlotListener(GiftSlotListener l) { this.giftSlotListener = l; }

    public LiveBuyingMsgLayout(Context context) { this(context, null); }
    public LiveBuyingMsgLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public LiveBuyingMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Both cards exist before any enqueue call, so the slot fields are never null afterwards.
        initSlots();
    }

    // ─── 常量 ──────────────────────────────────────────────────────────

    private static final int SLOT_COUNT = 2;
    /**
     * Reaching this size makes enqueueMessage try to drop one droppable waiting entry before
     * inserting.
     */
    private static final int MAX_QUEUE_SIZE = 50;
    /**
     * Lower bound on how long non-205 cards stay after the enter animation; a longer count
     * sequence raises it.
     */
    private static final long MIN_STAY_MS = 3000;
    private static final long IDLE_STAY_MS = 2000;       // 送礼消息无积压时展示时长
    private static final long BACKLOG_STAY_MS = 1000;    // 送礼消息有积压时展示时长
    /**
     * A count sequence of n steps spans n * 400 ms; for example count 23 gives
     * 5,10,15,20,21,22,23, which is 7 * 400 = 2800 ms.
     */
    private static final long COUNT_STEP_DELAY_MS = 400;
    private static final long SHORT_ANIM_MS = 200;
    /**
     * Scale the count text reaches at the middle of each pulse.
     */
    private static final float SCALE_PEAK = 1.3f;
    private static final long SCALE_ANIM_MS = 200;
    /**
     * Passing this size trims seenMsgIds to the newest half, 32 ids.
     */
    private static final int SEEN_IDS_LIMIT = 64;

    // ─── 字段 ─────────────────────────────────────────────────────────

    private MessageSlot topSlot;
    private MessageSlot bottomSlot;
    // 优先级队列：LinkedList 支持头部 offerFirst + 中间查找移除
    private final LinkedList<BuyingMessage> waitingQueue = new LinkedList<>();
    /**
     * All count and hide timers are posted here; reset and scheduleHide remove them by their
     * stored Runnable references.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 按 msgId 去重
    private final Set<String> seenMsgIds = new LinkedHashSet<>();
    private GiftSlotListener giftSlotListener;

    // ─── 初始化 ──────────────────────────────────────────────────────────

    private void initSlots() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false and added afterwards, so topSlot is child 0 and
        // bottomSlot child 1; both stay GONE until show.
        topSlot = new MessageSlot("top", inflater.inflate(R.layout.wdb_live_buying_msg_card, this, false));
        bottomSlot = new MessageSlot("bottom", inflater.inflate(R.layout.wdb_live_buying_msg_card, this, false));
        addView(topSlot.rootView);
        addView(bottomSlot.rootView);
        topSlot.rootView.setVisibility(GONE);
        bottomSlot.rootView.setVisibility(GONE);
    }

    // ─── 内部入队逻辑 ────────────────────────────────────────────────────

    private void enqueueMessage(BuyingMessage msg, boolean viewerPriority) {
        // The duplicate check keys on msgId, so a message without one cannot be tracked and is
        // rejected; only type-205 rejections are logged.
        if (msg == null || TextUtils.isEmpty(msg.msgId)) {
            if (msg != null && msg.msgType == 205) {
                WdzbLog.info("[PurpleVGiftLightEffect] enqueue rejected: reason=empty-msgId");
            }
            return;
        }
        // The caller's argument, not any earlier value on the message, decides placement and
        // whether the message can be dropped.
        msg.viewerPriority = viewerPriority;
        boolean isPurpleGift = msg.msgType == 205;
        // A seen id is ignored even after its card has left, until trimming removes it or clearAll
        // runs.
        if (seenMsgIds.contains(msg.msgId)) {
            if (isPurpleGift) {
                WdzbLog.info("[PurpleVGiftLightEffect] duplicate ignored: msgId=" + msg.msgId
                        + ", giftName=" + msg.giftName);
            }
            return;
        }
        seenMsgIds.add(msg.msgId);
        // 超过上限时只保留一半
        if (seenMsgIds.size() > SEEN_IDS_LIMIT) {
            // The new id is added before trimming and is among the newest, so it survives.
            // Example: at 65 ids skip = 65 - 32 = 33, so the 33 oldest are skipped and the newest
            // 32 are kept.
            Set<String> snapshot = new LinkedHashSet<>(seenMsgIds);
            seenMsgIds.clear();
            int skip = snapshot.size() - SEEN_IDS_LIMIT / 2;
            for (String id : snapshot) {
                if (skip-- <= 0) {
                    seenMsgIds.add(id);
                }
            }
        }
        // 队列溢出：优先丢弃非特殊消息
        if (waitingQueue.size() >= MAX_QUEUE_SIZE) {
            // Scans from the tail for viewer-priority arrivals and from the head otherwise,
            // removing the first entry that is neither viewer-priority nor a special gift.
            BuyingMessage dropped = pollNext(viewerPriority);
            // When nothing is droppable, only special gifts are still admitted, which lets the
            // queue grow past MAX_QUEUE_SIZE.
            if (dropped == null && !isSpecialGift(msg)) {
                if (isPurpleGift) {
                    WdzbLog.info("[PurpleVGiftLightEffect] queue overflow ignored remote message: msgId="
                            + msg.msgId + ", capacity=" + MAX_QUEUE_SIZE);
                }
                return;
            }
            if (isPurpleGift || (dropped != null && dropped.msgType == 205)) {
                WdzbLog.info("[PurpleVGiftLightEffect] queue overflow dropped waiting message: droppedMsgId="
                        + (dropped == null ? "" : dropped.msgId)
                        + ", droppedGiftName=" + (dropped == null ? "" : dropped.giftName)
                        + ", capacity=" + MAX_QUEUE_SIZE);
            }
        }
        // addFirst puts a new urgent message ahead of earlier urgent ones, so the most recent
        // urgent message is shown first.
        if (msg.urgent) {
            // 紧急消息：放队列头
            waitingQueue.addFirst(msg);
        } else if (viewerPriority) {
            // 观众优先：插队到第一个普通消息之前
            int insertAt = 0;
            // The walk stops at the first entry that is neither urgent nor viewer-priority. Viewer
            // messages keep arrival order among themselves and go ahead of every plain message
            // behind them.
            while (insertAt < waitingQueue.size() && (waitingQueue.get(insertAt).viewerPriority
                    || waitingQueue.get(insertAt).urgent)) {
                insertAt++;
            }
            // Example: the queue [U, V1, P1, P2] with a new viewer message V2 stops at index 2 and
            // becomes [U, V1, V2, P1, P2].
            waitingQueue.add(insertAt, msg);
        } else {
            // 按入队顺序追加
            waitingQueue.offerLast(msg);
        }
        if (isPurpleGift) {
            WdzbLog.info("[PurpleVGiftLightEffect] enqueued: msgId=" + msg.msgId
                    + ", giftName=" + msg.giftName
                    + ", currentViewerPriority=" + viewerPriority
                    + ", waitingCount=" + waitingQueue.size());
        }
        // Dispatch runs first, so free cards take messages before acceleration checks whether a
        // backlog remains.
        dispatchToSlots();
        accelerateSlots();
    }

    /**
     * Returns the removed entry, or null when every waiting entry is viewer-priority or a special
     * gift; a null element always counts as removable.
     */
    private BuyingMessage pollNext(boolean tail) {
        int n = waitingQueue.size();
        for (int i = tail ? n - 1 : 0;
             tail ? i >= 0 : i < n;
             i += tail ? -1 : 1) {
            BuyingMessage msg = waitingQueue.get(i);
            if (msg == null || (!msg.viewerPriority && !isSpecialGift(msg))) {
                return waitingQueue.remove(i);
            }
        }
        return null;
    }

    /**
     * Special means the attached gift's type is 3 or 4; a missing extra or gift makes the message
     * ordinary and so droppable.
     */
    private boolean isSpecialGift(BuyingMessage message) {
        return message != null && message.extra != null && message.extra.gift != null
                && (message.extra.gift.getGiftType() == 3
                    || message.extra.gift.getGiftType() == 4);
    }

    private void dispatchToSlots() {
        // Free slots are filled top first: with both free, the head message goes to the top card
        // and the next one to the bottom card. The loop stops as soon as the queue is empty.
        for (MessageSlot slot : new MessageSlot[]{topSlot, bottomSlot}) {
            if (!slot.isFree()) continue;
            BuyingMessage next = waitingQueue.poll();
            if (next == null) return;
            slot.show(next);
        }
    }

    private void accelerateSlots() {
        // Runs only while messages wait; each slot ignores the call unless it is showing a
        // type-205 message.
        if (waitingQueue.isEmpty()) return;
        topSlot.accelerateBacklog();
        bottomSlot.accelerateBacklog();
    }

    // ─── MessageSlot ──────────────────────────────────────────────────────

    private class MessageSlot {
        /**
         * Each MessageSlot owns one card view and its display cycle; slotName only labels log
         * lines.
         */
        final String slotName;
        View rootView;
        WdImageView avatarView;
        View textContainer;
        TextView userNameView;
        TextView actionTextView;
        View iconContainer;
        WdImageView actionIconView;
        TextView countView;

        /**
         * True from show until release or reset; dispatchToSlots hands messages only to slots
         * where it is false.
         */
        boolean busy = false;
        Runnable hideTask;
        Runnable countTask;
        BuyingMessage message;
        /**
         * Set when the hide timeout fires, so the exit runs only once; accelerateBacklog reads it
         * to tell whether the exit is already under way.
         */
        boolean hideScheduled;
        /**
         * Taken at show, before the enter animation, so scheduleHideAfter counts the animation
         * toward the visible time.
         */
        long shownAtMs;
        boolean isGiftMessage;

        MessageSlot(String name, View view) {
            this.slotName = name;
            this.rootView = view;
            this.avatarView = view.findViewById(R.id.buying_msg_avatar);
            this.textContainer = view.findViewById(R.id.buying_msg_text_container);
            this.userNameView = view.findViewById(R.id.buying_msg_user_name);
            this.actionTextView = view.findViewById(R.id.buying_msg_action_text);
            this.iconContainer = view.findViewById(R.id.buying_msg_icon_container);
            this.actionIconView = view.findViewById(R.id.buying_msg_action_icon);
            this.countView = view.findViewById(R.id.buying_msg_count_text);
            // 使用英文字体类型（WDTypeface）+ Typeface.ITALIC锁定倾斜
            Typeface wdFont = AppUtil.getWDTypeface(Typeface.BOLD);
            // The count text uses the bold WD typeface, with italic style applied on top.
            countView.setTypeface(wdFont, Typeface.ITALIC);
        }

        boolean isFree() { return !busy; }

        /**
         * 展示一条消息
         * 送礼消息(msgType=205)：卡片高34dp，文字区左边距10dp
         * 其他消息：卡片高35dp，文字区左边距6dp
         */
        void show(BuyingMessage msg) {
            this.message = msg;
            // busy is set at once, so no later dispatch can give this slot a second message while
            // the card is on screen.
            this.busy = true;
            this.hideScheduled = false;
            this.shownAtMs = SystemClock.uptimeMillis();
            rootView.setVisibility(VISIBLE);

            isGiftMessage = msg.msgType == 205;
            if (isGiftMessage) {
                WdzbLog.info("[PurpleVGiftLightEffect] slot display started: slot=" + slotName
                        + ", msgId=" + msg.msgId
                        + ", giftName=" + msg.giftName
                        + ", waitingCount=" + waitingQueue.size());
            }
            // ── 1. 布局结构（高度/间距/字体）──────────────────────────
            applyLayout(isGiftMessage);

            // ── 2. 通用绑定 ──────────────────────────────────────────
            actionIconView.setVisibility(VISIBLE);
            // The icon is made visible first, so a card that last hosted small-video content shows
            // its icon again. With a listener set and a small-video gift, the icon is hidden and
            // the container is fixed at 34dp. It is then handed to the listener with index 0 for
            // the top card and 1 for the bottom card.
            if (giftSlotListener != null && msg.extra != null && msg.extra.gift != null && msg.extra.gift.isSmallVideo()) {
                actionIconView.setVisibility(GONE);
                android.view.ViewGroup.LayoutParams lp = iconContainer.getLayoutParams();
                lp.width = dpToPx(34);
                lp.height = dpToPx(34);
                iconContainer.setLayoutParams(lp);
                giftSlotListener.onSlotDisplayed(this == topSlot ? 0 : 1, msg, (android.view.ViewGroup) iconContainer);
            }
            // A missing URL becomes an empty string, so load never receives null.
            avatarView.load(TextUtils.isEmpty(msg.avatarUrl) ? "" : msg.avatarUrl);
            // 两个用户 id 相同时视为自己的消息
            boolean isSelfMessage = !TextUtils.isEmpty(msg.userId) && !TextUtils.isEmpty(msg.selfUserId)
                    && msg.userId.equals(msg.selfUserId);
            // Type-205 names use one fixed color whoever sent them; other messages color the
            // viewer's own name apart from everyone else's.
            userNameView.setTextColor(isGiftMessage ? 0x99FFFFFF : (isSelfMessage ? 0xFFFFAA00 : 0xFFAAAAAA));
            userNameView.setText(msg.userName);

            if (msg.msgType == 205) {
                // A missing gift name falls back to a generic word.
                actionTextView.setText("送出" + (TextUtils.isEmpty(msg.giftName) ? "礼物" : msg.giftName));
                // 无图标链接时使用占位图
                if (TextUtils.isEmpty(msg.giftIconUrl)) {
                    // A placeholder image stands in when no icon URL is given.
                    actionIconView.setImageResource(R.drawable.wdb_live_default_place_holder);
                } else {
                    actionIconView.load(msg.giftIconUrl);
                }
            } else if (msg.msgType == 9) {
                actionTextView.setText("已加入购物车");
                actionIconView.setImageResource(R.drawable.wdb_live_buying_cart_icon);
            } else {
                actionTextView.setText("正在购买商品");
                actionIconView.setImageResource(R.drawable.wdb_live_buying_bag_icon);
            }

            // ── 3. 数量计数 ──────────────────────────────────────────
            if (msg.msgType == 205) {
                countView.setVisibility(GONE);
            } else if (msg.msgType == 9 && msg.count > 1) {
                // Type 9 with a count above 1 shows the first step straight away, e.g. x1 for a
                // count of 3; showGiftCount walks the whole sequence again after the enter
                // animation.
                List<Integer> counts = buildCountSequence(msg.count);
                countView.setVisibility(VISIBLE);
                countView.setText("x" + counts.get(0));
            } else {
                countView.setVisibility(GONE);
            }

            // ── 4. 入场动画、停留调度 ─────────────────────────────────
            playEnterAnimation(() -> scheduleStay(msg));
        }

        /**
         * Runs once the enter animation ends. Type-205 cards stay 2000 ms from shownAtMs with an
         * empty queue and 1000 ms with a backlog. Other cards wait max(3000, count duration) after
         * the animation; for example count 10 has ten single steps, 4000 ms, so it stays 4000 ms.
         */
        private void scheduleStay(BuyingMessage msg) {
            long countDurationMs = msg.msgType == 9 && msg.count > 1 ? showGiftCount(msg.count) : 0;
            if (isGiftMessage) {
                long stayMs = waitingQueue.isEmpty() ? IDLE_STAY_MS : BACKLOG_STAY_MS;
                WdzbLog.info("[PurpleVGiftLightEffect] display duration selected: slot=" + slotName
                        + ", msgId=" + msg.msgId
                        + ", stayMs=" + stayMs
                        + ", hasBacklog=" + !waitingQueue.isEmpty());
                scheduleHideAfter(stayMs);
            } else {
                long targetMs = Math.max(MIN_STAY_MS, countDurationMs);
                scheduleHide(targetMs);
            }
        }

        // 有消息积压时，送礼消息的展示时长缩短为固定目标
        void accelerateBacklog() {
            // If this card has begun its exit and an urgent message heads the queue, reset cuts
            // the exit short and the slot is refilled at once.
            if (!busy || !isGiftMessage) return;
            if (hideScheduled && !waitingQueue.isEmpty() && waitingQueue.peekFirst().urgent) {
                reset();
                dispatchToSlots();
                return;
            }
            // Before the hide has fired, the timer is replaced so the card leaves 1000 ms after
            // shownAtMs; if this happens during the enter animation, scheduleStay later replaces
            // the timer again.
            if (!hideScheduled) {
                WdzbLog.info("[PurpleVGiftLightEffect] backlog accelerates slot: slot=" + slotName
                        + ", msgId=" + (message == null ? "" : message.msgId)
                        + ", targetVisibleMs=" + BACKLOG_STAY_MS
                        + ", waitingCount=" + waitingQueue.size());
                scheduleHideAfter(BACKLOG_STAY_MS);
            }
        }

        /**
         * 调度消退任务（从展示起算的固定已展示时长，不叠加入场动画耗时）。
         */
        private void scheduleHideAfter(long targetVisibleMs) {
            // Example: target 1000 ms with the card shown 1300 ms ago gives max(0, -300) = 0, so
            // the hide is posted at once.
            long elapsedMs = SystemClock.uptimeMillis() - shownAtMs;
            scheduleHide(Math.max(0, targetVisibleMs - elapsedMs));
        }

        private void applyLayout(boolean isGift) {
            // Cards are reused between type-205 and other messages, so every property below is set
            // in both branches and nothing from the previous message stays.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = dpToPx(isGift ? 34 : 35);
            lp.bottomMargin = dpToPx(isGift ? 2 : 4);
            rootView.setLayoutParams(lp);

            // 紫色光效礼物使用光效背景，其他卡片使用普通卡片背景。
            if (isGift) {
                Drawable effectBackground = getResources().getDrawable(R.drawable.wdb_live_purple_gift_light_effect_bg);
                // The inset leaves 2dp above and below the effect background inside the 34dp card.
                rootView.setBackground(new InsetDrawable(effectBackground, 0, dpToPx(2), 0, dpToPx(2)));
            } else {
                rootView.setBackgroundResource(R.drawable.wdb_live_buying_msg_card_bg);
            }
            rootView.setPadding(dpToPx(2), 0, dpToPx(isGift ? 4 : 10), 0);

            // ── 头像 ──────────────────────────────────────────────────
            ViewGroup.LayoutParams avatarLp = avatarView.getLayoutParams();
            avatarLp.width = dpToPx(isGift ? 26 : 30);
            avatarLp.height = dpToPx(isGift ? 26 : 30);
            avatarView.setLayoutParams(avatarLp);

            // ── 文字容器 ────────────────────────────────────────────────
            ViewGroup.MarginLayoutParams textLp = (ViewGroup.MarginLayoutParams) textContainer.getLayoutParams();
            textLp.setMarginStart(dpToPx(isGift ? 10 : 6));
            textLp.setMarginEnd(dpToPx(isGift ? 0 : 6));
            textContainer.setLayoutParams(textLp);

            // ── 用户名文字 ────────────────────────────────────────────────
            userNameView.setIncludeFontPadding(!isGift);
            userNameView.setGravity((isGift ? Gravity.CENTER_VERTICAL : Gravity.TOP) | Gravity.START);
            ViewGroup.LayoutParams nameLp = userNameView.getLayoutParams();
            // A fixed 13.5dp line height with font padding off keeps both text lines inside the
            // shorter type-205 card.
            nameLp.height = isGift ? dpToPxFloat(13.5f) : LayoutParams.WRAP_CONTENT;
            userNameView.setLayoutParams(nameLp);
            // ── 动作文字 ────────────────────────────────────────────────
            actionTextView.setIncludeFontPadding(!isGift);
            actionTextView.setGravity(Gravity.TOP | Gravity.START);
            LinearLayout.LayoutParams actionLp = (LinearLayout.LayoutParams) actionTextView.getLayoutParams();
            actionLp.height = isGift ? dpToPxFloat(13.5f) : LayoutParams.WRAP_CONTENT;
            // The negative margin pulls the type-205 action text up by 1dp, closer to the name.
            actionLp.topMargin = dpToPx(isGift ? -1 : 2);
            actionLp.bottomMargin = dpToPx(isGift ? 0 : 2);
            actionTextView.setLayoutParams(actionLp);

            // ── 图标容器 ──────────────────────────────────────────────────
            RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();
            iconLp.width = LayoutParams.WRAP_CONTENT;
            iconLp.height = LayoutParams.WRAP_CONTENT;
            // Both horizontal rules are cleared first, so an earlier rule cannot combine with
            // RIGHT_OF. Both branches then place the icon right of the text container and differ
            // only in start margin.
            iconLp.removeRule(RelativeLayout.RIGHT_OF);
            iconLp.removeRule(RelativeLayout.START_OF);
            if (isGift) {
                iconLp.removeRule(RelativeLayout.ALIGN_PARENT_START);
                iconLp.addRule(RelativeLayout.RIGHT_OF, R.id.buying_msg_text_container);
                iconLp.setMarginStart(dpToPx(8));
            } else {
                iconLp.removeRule(RelativeLayout.ALIGN_PARENT_START);
                iconLp.addRule(RelativeLayout.RIGHT_OF, R.id.buying_msg_text_container);
                iconLp.setMarginStart(0);
            }
            iconContainer.setLayoutParams(iconLp);

            // Plain setTextSize uses sp units.
            userNameView.setTextSize(10);
            userNameView.setMaxWidth(Integer.MAX_VALUE);
            actionTextView.setTextSize(isGift ? 10 : 12);

            ViewGroup.LayoutParams iconContLp = actionIconView.getLayoutParams();
            // Sizes the action icon itself, 34dp for type 205 and 35dp otherwise; the container
            // around it wraps the icon unless show fixes it for small video.
            iconContLp.width = dpToPx(isGift ? 34 : 35);
            iconContLp.height = dpToPx(isGift ? 34 : 35);
            actionIconView.setLayoutParams(iconContLp);
            actionIconView.setVisibility(VISIBLE);
        }

        // ── 动画 ──────────────────────────────────────────────────────────

        void playEnterAnimation(Runnable onDone) {
            // onDone runs only when the animation ends; reset detaches this listener first, so a
            // cancelled card never reaches scheduleStay.
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wdb_live_buying_msg_enter);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                    if (onDone != null) onDone.run();
                }
                public void onAnimationRepeat(Animation animation) {}
            });
            rootView.startAnimation(anim);
        }

        /**
         * Posts countTask at once and then every 400 ms until the last step. The index lives in a
         * one-element array so the anonymous Runnable can advance it. Returns the span of the
         * whole sequence, which scheduleStay uses as a lower bound for the stay.
         */
        long showGiftCount(int totalCount) {
            List<Integer> counts = buildCountSequence(totalCount);
            long totalDuration = counts.size() * COUNT_STEP_DELAY_MS;
            final int[] index = {0};
            countTask = new Runnable() {
                @Override
                public void run() {
                    if (index[0] >= counts.size()) return;
                    countView.setText("x" + counts.get(index[0]));
                    pulseCount();
                    index[0]++;
                    if (index[0] < counts.size()) {
                        mainHandler.postDelayed(this, COUNT_STEP_DELAY_MS);
                    }
                }
            };
            mainHandler.post(countTask);
            return totalDuration;
        }

        /**
         * Steps by 1 up to 10, by 5 from 11 to 40 and by 10 above 40, then adds single steps from
         * the last multiple up to totalCount. Example: 47 gives 10,20,30,40 and then 41 through
         * 47, eleven steps. Callers pass only counts above 1, so the list is never empty when its
         * last element is read.
         */
        private List<Integer> buildCountSequence(int totalCount) {
            int step = 1;
            if (totalCount > 10 && totalCount <= 40) {
                step = 5;
            } else if (totalCount > 40) {
                step = 10;
            }
            List<Integer> counts = new ArrayList<>();
            for (int i = step; i <= totalCount; i += step) {
                counts.add(i);
            }
            int start = counts.get(counts.size() - 1) + 1;
            for (int i = start; i <= totalCount; i++) {
                counts.add(i);
            }
            return counts;
        }

        private void pulseCount() {
            // Two separate animators scale X and Y together, from 1 up to 1.3 and back, over 200
            // ms.
            ObjectAnimator sx = ObjectAnimator.ofFloat(countView, "scaleX", 1f, SCALE_PEAK, 1f);
            ObjectAnimator sy = ObjectAnimator.ofFloat(countView, "scaleY", 1f, SCALE_PEAK, 1f);
            sx.setDuration(SCALE_ANIM_MS);
            sy.setDuration(SCALE_ANIM_MS);
            sx.setInterpolator(new OvershootInterpolator());
            sy.setInterpolator(new OvershootInterpolator());
            sx.start();
            sy.start();
        }

        void scheduleHide(long delayMs) {
            // A slot keeps one hide timer; any pending one is removed before posting, so later
            // calls replace earlier delays instead of adding to them.
            if (hideTask != null) mainHandler.removeCallbacks(hideTask);
            hideTask = () -> onHideTimeout();
            mainHandler.postDelayed(hideTask, delayMs);
        }

        // ── 内部工具 ─────────────────────────────────────────────────────

        private void onHideTimeout() {
            // hideScheduled makes this body run once per display. With an urgent message at the
            // head, the exit animation is skipped: reset hides the card and the slot is refilled
            // at once.
            if (hideScheduled) return;
            hideScheduled = true;
            if (!waitingQueue.isEmpty() && waitingQueue.peekFirst().urgent) {
                reset();
                dispatchToSlots();
                return;
            }
            if (isGiftMessage) {
                WdzbLog.info("[PurpleVGiftLightEffect] slot display ending: slot=" + slotName
                        + ", msgId=" + (message == null ? "" : message.msgId)
                        + ", waitingCount=" + waitingQueue.size());
            }
            // Otherwise the card animates out and stays busy until the animation ends and releases
            // it.
            playExitAnimation(() -> releaseAndDispatch());
        }

        private void releaseAndDispatch() {
            // After release this slot, and the other one if it is free, are refilled from the
            // queue head.
            release();
            dispatchToSlots();
        }

        void playExitAnimation(Runnable onDone) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wdb_live_buying_msg_exit);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                    // The card is hidden before onDone, so the next show starts from a hidden
                    // view.
                    rootView.setVisibility(GONE);
                    if (onDone != null) onDone.run();
                }
                public void onAnimationRepeat(Animation animation) {}
            });
            rootView.startAnimation(anim);
        }

        void release() {
            // The listener hears about every release, including cards that never called
            // onSlotDisplayed.
            if (giftSlotListener != null) giftSlotListener.onSlotReleased(this == topSlot ? 0 : 1);
            if (isGiftMessage) {
                WdzbLog.info("[PurpleVGiftLightEffect] slot released: slot=" + slotName
                        + ", msgId=" + (message == null ? "" : message.msgId));
            }
            // Unlike reset, this removes no posted callbacks and leaves shownAtMs and the view as
            // they are, since the hide task has already run and the exit animation hid the card.
            busy = false;
            isGiftMessage = false;
            hideScheduled = false;
            hideTask = null;
            message = null;
        }

        void reset() {
            // Abort path for clearAll and urgent preemption, used instead of release when the card
            // must go at once.
            if (giftSlotListener != null) giftSlotListener.onSlotReleased(this == topSlot ? 0 : 1);
            if (hideTask != null) {
                mainHandler.removeCallbacks(hideTask);
                hideTask = null;
            }
            if (countTask != null) {
                mainHandler.removeCallbacks(countTask);
                countTask = null;
            }
            // The listener is detached before clearAnimation, so clearing cannot fire a pending
            // scheduleStay or releaseAndDispatch.
            Animation running = rootView.getAnimation();
            if (running != null) running.setAnimationListener(null);
            rootView.clearAnimation();
            rootView.setVisibility(GONE);
            busy = false;
            isGiftMessage = false;
            hideScheduled = false;
            shownAtMs = 0;
            message = null;
        }
    }

    // ─── 屏幕密度换算 ──────────────────────────────────────

    /** dp→px 四舍五入（用于 setPadding/margin 等整型上下文） */
    private int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds positive values; for example 34dp at density 2.75 is
        // 93.5 + 0.5, which gives 94 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** dp(float)→px，四舍五入 */
    private int dpToPxFloat(float dp) {
        // Example: 13.5dp at density 3 is 40.5, which rounds to 41 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // ─── 监听器 ─────────────────────────────────────────────────────────

    public interface GiftSlotListener {
        /**
         * slotIndex is 0 for the top card and 1 for the bottom one; the container stays part of
         * that card and is reused for later messages.
         */
        void onSlotDisplayed(int slotIndex, BuyingMessage message, ViewGroup reusableIconContainer);
        /**
         * Called from both release and reset, so it can arrive for a slot that never sent
         * onSlotDisplayed.
         */
        void onSlotReleased(int slotIndex);
    }
}
