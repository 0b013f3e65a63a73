/*
 * Feeds simulated live-room traffic to a MockHost to exercise the V-gift features. dispatch plays
 * one fixture event built by MockEventBuilder: it posts a payment-success notice, toggles
 * repeating comment or gift batches run by BatchEmitter on the main looper, toggles a subtitle
 * fragment stream from FragmentScheduler, or stamps the event's messages with the host's group and
 * live id and pushes them. Comment ids and subtitle sequence numbers come from static counters
 * shared by every driver instance. stopAll halts the subtitle stream and both batch timers.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.wdb.melrelor.bean.model.BuyingMessage;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.subtitle.FragmentScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurpleVLiveMockDriver {
    /**
     * Passed to each BatchEmitter with the batch size. Comment load uses batches of 100 and gift
     * load batches of 20, both with this 1000 ms value.
     */
    public static final long TICK_INTERVAL_MS = 1000L;
    public static final int MAX_COMMENT_BATCH = 100;
    public static final int MAX_GIFT_BATCH = 20;

    /**
     * Static, so ids from every driver instance come from one sequence; all access goes through
     * the synchronized next methods.
     */
    private static long commentSeq;
    private static long fragmentSeq;

    public interface MockHost {
        boolean isStreamActive();

        boolean isCommentEnabled();

        String getGroupId();

        String getLiveId();

        boolean isSubtitleEnabled();

        void pushRecord(BuyingMessage message);

        void pushMessages(ArrayList<WDMsg> messages);

        void pushMessage(WDMsg message);

        void pushGift(String text, int multiGiftType, boolean newPage, String giftId);

        String getShopId();
    }

    private final MockEventBuilder fixtureSource;
    private final MockHost host;
    private final String currentUserId;
    private final String currentUserName;
    private final String currentAvatarUrl;
    private BatchEmitter commentTimer;
    private BatchEmitter giftTimer;
    private FragmentScheduler subtitleSimulator;

    public PurpleVLiveMockDriver(MockPurpleVService fixtureSource,
                                 MockHost host,
                                 String currentUserId,
                                 String currentUserName,
                                 String currentAvatarUrl) {
        // Wraps the service in a MockEventBuilder, which supplies both the fixture event list and
        // the gifts used for gift load.
        this.fixtureSource = new MockEventBuilder(fixtureSource);
        this.host = host;
        this.currentUserId = currentUserId;
        this.currentUserName = currentUserName;
        this.currentAvatarUrl = currentAvatarUrl;
    }

    public List<PurpleVLiveMockEvent> listFixtureEvents() {
        return fixtureSource.buildMockEvents();
    }

    public void dispatch(PurpleVLiveMockEvent event) {
        if (event == null) {
            return;
        }
        // Events that need gift fixtures are dropped unless comments are enabled and the stream is
        // active.
        if (event.getType().requiresGiftFixture()
                && (!host.isCommentEnabled() || !host.isStreamActive())) {
            return;
        }

        if (event.getType() == PurpleVLiveMockEvent.Type.PURPLE_V_PAYMENT_SUCCESS) {
            String shopId = host.getShopId();
            // With no shop id nothing is posted, and a JSONException while building the payload
            // also ends the event silently.
            if (shopId == null || shopId.length() == 0) {
                return;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("shopId", shopId);
            } catch (JSONException e) {
                return;
            }
            // Sends the shop id on the purpleClubPaySuccess route through WDMessager and returns
            // without touching the host.
            WDMessager.getInstance().post(
                    WDMessage.builder()
                            .route("purpleClubPaySuccess")
                            .value(data)
                            .build());
            return;
        }

        if (event.getType() == PurpleVLiveMockEvent.Type.COMMENT_LOAD_TOGGLE) {
            // The scheduler posts each callback through a new Handler on the main looper, so ticks
            // run on the main thread whichever thread called dispatch.
            startCommentLoad(new BatchEmitter.Scheduler2() {
                @Override
                public void postDelayed(Runnable runnable, long delayMs) {
                    new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
                }

                @Override
                public void post(Runnable runnable) {
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            });
            return;
        }

        if (event.getType() == PurpleVLiveMockEvent.Type.GIFT_LOAD_TOGGLE) {
            startGiftLoad(new BatchEmitter.Scheduler2() {
                @Override
                public void postDelayed(Runnable runnable, long delayMs) {
                    new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
                }

                @Override
                public void post(Runnable runnable) {
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            });
            return;
        }

        if (event.getType() == PurpleVLiveMockEvent.Type.SUBTITLE_STREAM_TOGGLE) {
            // Works as a toggle: a running stream stops, and a stopped one starts only if the host
            // has subtitles enabled.
            if (isSubtitleRunning()) {
                getSubtitleSimulator().stop();
            } else {
                if (!host.isSubtitleEnabled()) {
                    return;
                }
                // The group id is read once here, so every fragment of this run carries it even if
                // the host's group changes later.
                final String groupId = host.getGroupId();
                getSubtitleSimulator().start(new FragmentScheduler.FragmentListener() {
                    @Override
                    public void onFragment(String text) {
                        pushSubtitleFragment(groupId, text);
                    }
                });
            }
            return;
        }

        ArrayList<WDMsg> messages = new ArrayList<>();
        // Each message gets the host's group and live id. Types 9 and 10 go to pushRecord as
        // BuyingMessage records, other non-null messages are collected, and null entries are
        // skipped.
        for (WDMsg message : event.getMessages()) {
            if (message != null) {
                message.setGroupid(host.getGroupId());
                message.setLiveId(host.getLiveId());
            }
            if (isGiftMessage(message)) {
                host.pushRecord(toMessageRecord(message));
            } else if (message != null) {
                messages.add(message);
            }
        }
        // Fixture items become new WDMsg objects and join the same batch, after the event's own
        // messages.
        for (PurpleVGiftMessage item : event.getItems()) {
            WDMsg message = toWDMsg(item);
            message.setGroupid(host.getGroupId());
            message.setLiveId(host.getLiveId());
            messages.add(message);
        }
        // All collected messages go to the host in one pushMessages call, and nothing is pushed
        // for an empty batch.
        if (!messages.isEmpty()) {
            host.pushMessages(messages);
        }
        // A non-empty text goes through pushGift with the event's count, enabled flag and extra,
        // after the messages.
        if (!event.getText().isEmpty()) {
            host.pushGift(event.getText(), event.getCount(), event.isEnabled(), event.getExtra());
        }
    }

    void startCommentLoad(BatchEmitter.Scheduler2 scheduler) {
        // A call while the timer runs stops it and returns, so the method toggles; each new start
        // builds a fresh BatchEmitter.
        if (isCommentLoadRunning()) {
            commentTimer.stop();
            return;
        }
        commentTimer = new BatchEmitter(scheduler, MAX_COMMENT_BATCH, TICK_INTERVAL_MS);
        commentTimer.start(new BatchEmitter.Emitter() {
            @Override
            public boolean emit(int batchSize) {
                return onCommentTick(batchSize);
            }
        });
    }

    void startGiftLoad(BatchEmitter.Scheduler2 scheduler) {
        // Same toggle as startCommentLoad, with MAX_GIFT_BATCH as the batch size.
        if (isGiftLoadRunning()) {
            giftTimer.stop();
            return;
        }
        giftTimer = new BatchEmitter(scheduler, MAX_GIFT_BATCH, TICK_INTERVAL_MS);
        giftTimer.start(new BatchEmitter.Emitter() {
            @Override
            public boolean emit(int batchSize) {
                return onGiftTick(batchSize);
            }
        });
    }

    public void stopLoadTimers() {
        if (commentTimer != null) {
            commentTimer.stop();
        }
        if (giftTimer != null) {
            giftTimer.stop();
        }
    }

    public boolean isCommentLoadRunning() {
        return commentTimer != null && commentTimer.isActive();
    }

    public boolean isGiftLoadRunning() {
        return giftTimer != null && giftTimer.isActive();
    }

    private FragmentScheduler getSubtitleSimulator() {
        // Created on first use and then reused; isSubtitleRunning reports false before it exists.
        if (subtitleSimulator == null) {
            subtitleSimulator = new FragmentScheduler();
        }
        return subtitleSimulator;
    }

    public boolean isSubtitleRunning() {
        return subtitleSimulator != null && subtitleSimulator.isRunning();
    }

    public void stopSubtitle() {
        if (subtitleSimulator != null) {
            subtitleSimulator.stop();
        }
    }

    public void stopAll() {
        stopSubtitle();
        stopLoadTimers();
    }

    private boolean onCommentTick(int batchSize) {
        return pushMockComments(batchSize);
    }

    private boolean onGiftTick(int batchSize) {
        return pushFixtureGifts(batchSize);
    }

    private boolean pushMockComments(int batchSize) {
        String groupId = host.getGroupId();
        ArrayList<WDMsg> messages = new ArrayList<>(batchSize);
        // Builds batchSize type-1 comments numbered from the shared counter, so seq 7 gives id
        // mock-purple-v-comment-7 and the same number in the text.
        for (int i = 0; i < batchSize; i++) {
            long seq = nextCommentSeq();
            WDMsg data = new WDMsg();
            data.setType(1);
            data.setMsgId("mock-purple-v-comment-" + seq);
            data.setGroupid(groupId);
            data.setLiveId(host.getLiveId());
            data.setFromUserId("mock-purple-v-load-user");
            data.setFromUserName("紫V压测观众");
            data.setFromHeadUrl(currentAvatarUrl);
            data.setContent("{\"text\":\"持续评论 mock " + seq + "\"}");
            // copyMessage serializes to JSON and parses it back, so each pushed message is a
            // separate WDMsg built from that JSON form.
            messages.add(copyMessage(data));
        }
        host.pushMessages(messages);
        return true;
    }

    private boolean pushFixtureGifts(int batchSize) {
        // Returns false and pushes nothing while comments are disabled; otherwise pushes and
        // returns true.
        if (!host.isCommentEnabled()) {
            return false;
        }
        String groupId = host.getGroupId();
        ArrayList<WDMsg> messages = new ArrayList<>(batchSize);
        for (int i = 0; i < batchSize; i++) {
            // Works on a copy, so setting group and live id never changes the object
            // pickEffectGift returned; index i selects the fixture for each slot of the batch.
            WDMsg data = copyMessage(fixtureSource.pickEffectGift(i));
            data.setGroupid(groupId);
            data.setLiveId(host.getLiveId());
            messages.add(copyMessage(data));
        }
        host.pushMessages(messages);
        return true;
    }

    private WDMsg copyMessage(Object source) {
        return JSON.parseObject(JSON.toJSONString(source), WDMsg.class);
    }

    private static synchronized long nextCommentSeq() {
        // Pre-increment makes the first value 1. The method is synchronized so values stay unique
        // when drivers run on several threads.
        return ++commentSeq;
    }

    private static synchronized long nextFragmentSeq() {
        return ++fragmentSeq;
    }

    private void pushSubtitleFragment(String groupId, String text) {
        WDMsg msg = new WDMsg();
        // Subtitle fragments are type 208 with a nanoTime-based id; their number comes from the
        // separate fragment counter.
        msg.setType(208);
        msg.setMsgId("mock-subtitle-" + System.nanoTime());
        msg.setGroupid(groupId);
        msg.setLiveId(host.getLiveId());
        long seq = nextFragmentSeq();
        // The content JSON is built by hand. Seq 3 with the text say "hi" stores commentsIdText as
        // say \"hi\" with commentsId 3.
        String content = "{\"commentsId\":" + seq
                + ",\"commentsIdText\":\"" + escapeJson(text) + "\"}";
        msg.setContent(content);
        Log.d("SubtitleMock", "push fragment: seq=" + seq + " text=[" + text + "]");
        host.pushMessage(msg);
    }

    private boolean isGiftMessage(WDMsg message) {
        return message != null && (message.getType() == 9 || message.getType() == 10);
    }

    private static String escapeJson(String s) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again.
        return s.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private BuyingMessage toMessageRecord(WDMsg message) {
        BuyingMessage record = new BuyingMessage();
        record.msgId = message.getMsgId();
        record.fromUserId = message.getFromUserId();
        record.fromUserName = message.getFromUserName();
        // Prefers fromHeadUrl and falls back to avatar when it is null or empty.
        record.avatar = isBlank(message.getFromHeadUrl())
                ? message.getAvatar() : message.getFromHeadUrl();
        record.type = message.getType();
        record.groupId = message.getGroupid();
        record.originalGroupId = message.getOriginalGroupId();
        record.count = 1;

        // Only type 9 reads a count from the content JSON, with a floor of 1. A count of 5 gives
        // 5, a missing or zero count gives 1, and content that fails to parse keeps the default 1.
        if (message.getType() == 9) {
            try {
                com.alibaba.fastjson.JSONObject content = JSON.parseObject(message.getContent());
                record.count = Math.max(1, content == null ? 1 : content.getIntValue("count"));
            } catch (Exception ignored) {
            }
        }
        return record;
    }

    private boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    private WDMsg toWDMsg(PurpleVGiftMessage message) {
        // The placeholder sender mock-current-user becomes the user passed to the constructor.
        // This changes the fixture item itself, so later dispatches already see the real user.
        if ("mock-current-user".equals(message.getFromUserId())) {
            message.setFromUserId(currentUserId);
            message.setFromUserName(currentUserName);
            message.setFromHeadUrl(currentAvatarUrl);
        }
        WDMsg data = new WDMsg();
        data.setType(message.getType());
        data.setMsgId("mock-purple-gift-" + System.nanoTime());
        // The from* getters alias sendUserId, userName and avatar, so both pairs of WDMsg fields
        // get the same values.
        data.setFromUserId(message.getFromUserId());
        data.setFromUserName(message.getFromUserName());
        data.setFromHeadUrl(message.getFromHeadUrl());
        data.setPurpleVMember(message.isPurpleVMember());
        data.setPurpleVIconUrl(message.getPurpleVIconUrl());
        data.setMsgType(message.getMsgType());
        data.setLiveId(message.getLiveId());
        data.setSendUserId(message.getSendUserId());
        data.setUserName(message.getUserName());
        data.setAvatar(message.getAvatar());
        data.setGiftId(message.getGiftId());
        data.setGiftName(message.getGiftName());
        data.setGiftImage(message.getGiftImage());
        data.setGiftCount(message.getGiftCount());
        return data;
    }
}
