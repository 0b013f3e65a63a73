/*
 * Keeps a single registry that maps chat messages to holder classes and layouts. When the class
 * loads, the constructor lists each holder class with its layout. It then reads each class's
 * MessageHolderAnnotation to give that class a consecutive integer view type from 2 upward, keyed
 * by message type, subtype and send direction, and stores an event object per message type.
 * getViewHolderType turns a message's attributes into a view type, falling back first by subtype
 * and then to fixed numbers. getViewHolder inflates the layout for that view type and builds the
 * holder by reflection, falling back to the unsupported-content holders. The maps are written only
 * in the constructor.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.CommonMsgEvent;
import com.jalnelix.android.wdb.talk.ui.event.MsgEvent;
import com.jalnelix.android.wdb.talk.util.UserSession;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageHolderHelper {

    // must be initialized before the singleton, whose constructor uses it
    private static AtomicInteger index = new AtomicInteger(2);

    /**
     * Created eagerly during class initialization, so the logger from UserSession.instance and
     * every holder class's annotation are read the first time this class is used.
     */
    private static MessageHolderHelper mMessageHolderHelper = new MessageHolderHelper();

    /**
     * The order of this list decides the view type numbers handed out in init.
     */
    private List<Class<? extends BaseMessageHolder>> holdClassList;

    /**
     * Maps a lookup key to a view type; getViewHolderType reads it.
     */
    private HashMap<HolderKey, Integer> holderTypeMap;

    /**
     * Maps a view type to its layout and holder class; getViewHolder reads it.
     */
    private HashMap<Integer, HolderValue> holderMap;

    /**
     * Maps a holder class to its layout id; used only while init builds HolderValue entries.
     */
    private HashMap<Class, Integer> layoutMap;

    private Logger logger = UserSession.instance.getLogger();

    /**
     * Keyed by MessageType value, not by view type, so the send and receive holders of one type
     * share one slot, and the later-registered class's event replaces the earlier one.
     */
    private Map<Integer, MsgEvent> mEventMap = new ConcurrentHashMap<>();

    /**
     * The maps must exist before initClassList writes layoutMap, and initClassList must run before
     * init walks the list.
     */
    private MessageHolderHelper() {
        holderTypeMap = new HashMap<>();
        holderMap = new HashMap<>();
        layoutMap = new HashMap<>();
        initClassList();
        init();
    }

    /**
     * Each holder needs both a list entry and a layout. A class listed without a layout makes
     * layoutMap.get return null in init, which throws a NullPointerException when unboxed into
     * HolderValue's int field. Classes without the annotation are skipped by init and never get a
     * view type.
     */
    private void initClassList() {
        holdClassList = new ArrayList<>();
        holdClassList.add(DefaultCardSendMessageHolder.class);
        layoutMap.put(DefaultCardSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_default);
        holdClassList.add(DefaultCardReceiveMessageHolder.class);
        layoutMap.put(DefaultCardReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_default);
        holdClassList.add(UnSupportSendMessageHolder.class);
        layoutMap.put(UnSupportSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_unsupport);
        holdClassList.add(UnSupportReceiveMessageHolder.class);
        layoutMap.put(UnSupportReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_unsupport);
        holdClassList.add(TextSendMessageHolder.class);
        layoutMap.put(TextSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_text);
        holdClassList.add(TextReceiveMessageHolder.class);
        layoutMap.put(TextReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_text);
        holdClassList.add(SystemMessageHolder.class);
        layoutMap.put(SystemMessageHolder.class, R.layout.wdb_talk_chat_card_system_message);
        holdClassList.add(ImageSendMessageHolder.class);
        layoutMap.put(ImageSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_image);
        holdClassList.add(ImageReceiveMessageHolder.class);
        layoutMap.put(ImageReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_image);
        holdClassList.add(VoteReceiveMessageHolder.class);
        layoutMap.put(VoteReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_vote);
        holdClassList.add(VoteSendMessageHolder.class);
        layoutMap.put(VoteSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_vote);
        holdClassList.add(GoodReceiveMessageHolder.class);
        layoutMap.put(GoodReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_good);
        holdClassList.add(GoodSendMessageHolder.class);
        layoutMap.put(GoodSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_good);
        holdClassList.add(FeedReceiveMessageHolder.class);
        layoutMap.put(FeedReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_feed);
        holdClassList.add(FeedSendMessageHolder.class);
        layoutMap.put(FeedSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_feed);
        holdClassList.add(JoinGroupReceiveMessageHolder.class);
        layoutMap.put(JoinGroupReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_join_group);
        holdClassList.add(JoinGroupSendMessageHolder.class);
        layoutMap.put(JoinGroupSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_join_group);
        holdClassList.add(ShopReceiveMessageHolder.class);
        layoutMap.put(ShopReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_shop);
        holdClassList.add(ShopSendMessageHolder.class);
        layoutMap.put(ShopSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_shop);
        holdClassList.add(PersonReceiveMessageHolder.class);
        layoutMap.put(PersonReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_person);
        holdClassList.add(PersonSendMessageHolder.class);
        layoutMap.put(PersonSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_person);
        holdClassList.add(BigEmojiSendMessageHolder.class);
        layoutMap.put(BigEmojiSendMessageHolder.class, R.layout.wdb_talk_chat_card_sent_big_emoji);
        holdClassList.add(BigEmojiReceiveMessageHolder.class);
        layoutMap.put(BigEmojiReceiveMessageHolder.class, R.layout.wdb_talk_chat_card_received_big_emoji);
        holdClassList.add(MilestoneCardHolder.class);
        layoutMap.put(MilestoneCardHolder.class, R.layout.wdb_talk_chat_card_received_milestone);
        holdClassList.add(MilestoneSendCardHolder.class);
        layoutMap.put(MilestoneSendCardHolder.class, R.layout.wdb_talk_chat_card_sent_milestone);
        holdClassList.add(ActivityStatusCardHolder.class);
        layoutMap.put(ActivityStatusCardHolder.class, R.layout.wdb_talk_chat_card_received_activity_status);
        holdClassList.add(ActivityStatusSendCardHolder.class);
        layoutMap.put(ActivityStatusSendCardHolder.class, R.layout.wdb_talk_chat_card_sent_activity_status);
        holdClassList.add(TaskListCardHolder.class);
        layoutMap.put(TaskListCardHolder.class, R.layout.wdb_talk_chat_card_received_task_list);
        holdClassList.add(TaskListSendCardHolder.class);
        layoutMap.put(TaskListSendCardHolder.class, R.layout.wdb_talk_chat_card_sent_task_list);
        holdClassList.add(ProgressSummaryCardHolder.class);
        layoutMap.put(ProgressSummaryCardHolder.class, R.layout.wdb_talk_chat_card_received_progress_summary);
        holdClassList.add(ProgressSummarySendCardHolder.class);
        layoutMap.put(ProgressSummarySendCardHolder.class, R.layout.wdb_talk_chat_card_sent_progress_summary);
        holdClassList.add(FollowRecommendCardHolder.class);
        layoutMap.put(FollowRecommendCardHolder.class, R.layout.wdb_talk_chat_card_received_follow_recommend);
        holdClassList.add(FollowRecommendSendCardHolder.class);
        layoutMap.put(FollowRecommendSendCardHolder.class, R.layout.wdb_talk_chat_card_sent_follow_recommend);
        holdClassList.add(GeneralCardHolder.class);
        layoutMap.put(GeneralCardHolder.class, R.layout.wdb_talk_chat_card_received_general);
        holdClassList.add(GeneralSendCardHolder.class);
        layoutMap.put(GeneralSendCardHolder.class, R.layout.wdb_talk_chat_card_sent_general);
    }

    public static MessageHolderHelper getInstance() {
        return mMessageHolderHelper;
    }


    /**
     * A later class with the same key overwrites that key's view type; the earlier view type stays
     * in holderMap but is no longer returned by getViewHolderType.
     */
    private void init() {
        for (Class<? extends BaseMessageHolder> c : holdClassList) {
            Annotation annotation = c.getAnnotation(MessageHolderAnnotation.class);
            if (annotation != null) {
                MessageHolderAnnotation holderAnnotation = (MessageHolderAnnotation) annotation;
                // getAndAdd returns the value before adding, so the first registered class gets 2,
                // the next 3, and so on.
                int type = index.getAndAdd(1);
                HolderKey key = new HolderKey(holderAnnotation.messageType(), holderAnnotation.subType(), holderAnnotation.send());
                HolderValue value = new HolderValue(layoutMap.get(c), c);
                holderTypeMap.put(key, type);
                holderMap.put(type, value);
                mEventMap.put(holderAnnotation.messageType().getValue(), createMsgEvent(holderAnnotation.event()));
                logger.i(type + "--" + key.messageType + "-----" + holderAnnotation.event());
            }
        }
    }

    /**
     * Needs a public no-argument constructor. A null class or any reflection failure yields a new
     * CommonMsgEvent, so the result is never null.
     */
    private MsgEvent createMsgEvent(Class clazz) {
        MsgEvent event = null;
        if (null != clazz) {
            try {
                event = (MsgEvent) clazz.getConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null == event) {
            return new CommonMsgEvent();
        }
        return event;
    }

    /**
     * The argument is a MessageType value, matching mEventMap's keys. An unknown value gets a
     * fresh CommonMsgEvent on each call, and that event is not stored.
     */
    public MsgEvent getMsgEvent(int type) {
        MsgEvent msgEvent = null;
        if (mEventMap.containsKey(type)) {
            msgEvent = mEventMap.get(type);
        }
        if (null == msgEvent) {
            return new CommonMsgEvent();
        }
        return msgEvent;
    }

    /**
     * Inflates the layout registered for viewType, using the parent for layout parameters without
     * attaching to it, then calls the holder's public (View) constructor by reflection.
     * Constructor failures are swallowed and handled by the fallback below.
     */
    public BaseMessageHolder getViewHolder(ViewGroup parent, IMessageListener messageListener, int viewType) {
        BaseMessageHolder resultHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        HolderValue value = holderMap.get(viewType);

        if (null != value) {
            if (BaseMessageHolder.class.isAssignableFrom(value.clazz)) {
                View itemView = inflater.inflate(value.layoutResId, parent, false);
                try {
                    resultHolder = (BaseMessageHolder) value.clazz.getConstructor(View.class).newInstance(itemView);
                } catch (Exception e) {
                }
            }
        }
        // An unknown view type or a failed construction falls back to an unsupported holder. It is
        // the send-side one when the registered class is annotated as sending, and otherwise the
        // receive-side one, which also covers a view type with no entry at all.
        if (null == resultHolder) {
            // holderMap holds only annotated classes, so getAnnotation here does not return null.
            if (null != value && ((MessageHolderAnnotation) value.clazz.getAnnotation(MessageHolderAnnotation.class)).send()) {
                resultHolder = new UnSupportSendMessageHolder(inflater.inflate(R.layout.wdb_talk_chat_card_sent_unsupport, parent, false));

            } else {
                resultHolder = new UnSupportReceiveMessageHolder(inflater.inflate(R.layout.wdb_talk_chat_card_received_unsupport, parent, false));
            }
            logger.i("getViewHolder--not found" + holderMap.size());
        } else {
            logger.i("getViewHolder--" + viewType + "--" + resultHolder.getClass().getSimpleName());
        }
        // Every holder returned, fallback included, gets the listener.
        resultHolder.setIMessageListener(messageListener);
        return resultHolder;
    }

    /**
     * Same lookup with unSupport 0, so the message type is kept as given.
     */
    public int getViewHolderType(MessageType messageType, int subType, boolean send) {
        return getViewHolderType(messageType, subType, send, 0);
    }

    /**
     * Resolution order: unSupport 1 replaces the type with UN_SUPPORT_TEXT, SYSTEM messages always
     * use the receive side, and then the exact key is tried. For example, a missing key with
     * subtype 5 retries with subtype 0. If that is missing too, an outgoing message whose type
     * value is 150 gets 2 and one with value 7 gets 4, while incoming ones get 3 or 5.
     */
    public int getViewHolderType(MessageType messageType, int subType, boolean send, int unSupport) {
        if (unSupport == 1) {
            messageType = MessageType.UN_SUPPORT_TEXT;
        }
        if (messageType == MessageType.SYSTEM) {
            send = false;
        }

        Integer type = holderTypeMap.get(new HolderKey(messageType, subType, send));
        if (null != type) {
            logger.i("getViewHolderType--" + messageType + "--" + subType + "--" + type);
            return type;
        } else if (0 == subType) {
            logger.i("getViewHolderType--not found" + messageType + "--" + subType + "--" + type + "---holderTypeMap-" + holderTypeMap.size());
            if (send) {
                if (messageType.getValue() > 100) {
                    return 2;
                } else {
                    return 4;
                }

            } else {
                if (messageType.getValue() > 100) {
                    return 3;
                } else {
                    return 5;
                }

            }
        } else {
            // A subtype without its own holder falls back to subtype 0 of the same type and
            // direction, which in turn uses the default fallbacks when that key is not registered.
            return getViewHolderType(messageType, 0, send);
        }
    }

    /**
     * hashCode uses only messageType, so keys that differ in subtype or direction share a bucket.
     * equals still compares all three fields, so equal keys always have equal hashes.
     */
    private class HolderKey {
        MessageType messageType;

        int subType;

        boolean send;

        HolderKey(MessageType messageType, int subType, boolean send) {
            this.messageType = messageType;
            this.subType = subType;
            this.send = send;
        }

        @Override
        public int hashCode() {
            return messageType.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (null == obj || !(obj instanceof HolderKey)) return false;
            HolderKey key = (HolderKey) obj;
            return messageType.equals(key.messageType) && subType == key.subType && send == key.send;
        }
    }

    /**
     * Pairs a layout id with the holder class to build; the constructor takes the layout id first.
     */
    private class HolderValue {
        Class clazz;
        int layoutResId;

        private HolderValue(int layoutResId, Class clazz) {
            this.clazz = clazz;
            this.layoutResId = layoutResId;
        }
    }
}
