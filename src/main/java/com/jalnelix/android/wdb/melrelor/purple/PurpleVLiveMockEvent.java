/*
 * Describes one event of a given Type with its payload: WDMsg messages, PurpleVGiftMessage items,
 * a count, text, an enabled flag and extra text. The constructor copies both lists and replaces
 * null lists or strings with empty ones. The getters hand out unmodifiable views, so the event's
 * lists cannot be changed through them. Type pairs each constant with a label and tells, through
 * requiresGiftFixture, whether it is one of the kinds that need a gift fixture.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurpleVLiveMockEvent {

    /**
     * Each constant holds the label string passed to its constructor, and getLabel returns it
     * unchanged.
     */
    public enum Type {
        COMMENT_GIFT("普通礼物评论"),
        AUDIENCE_ADD_CART("加购消息"),
        AUDIENCE_BUYING("正在购买消息"),
        EFFECT_GIFT("会员礼物特效"),
        EFFECT_PAID_GIFT("付费礼物 207 特效"),
        EFFECT_PAID_S("S 档：云端应援"),
        EFFECT_PAID_A1("A1 档：心愿热气球"),
        EFFECT_PAID_A2("A2 档：告白信箱"),
        EFFECT_PAID_C("C 档：比心"),
        EFFECT_PAID_BATCH_20("付费礼物：一次性推入 20 个"),
        EFFECT_TWO_C_AND_A("2C + A 同时播放"),
        EFFECT_GIFT_BATCH("同一礼物批量到达（30条）"),
        EFFECT_GIFT_MULTI("多种礼物同时到达（A/B/C）"),
        PURPLE_V_PAYMENT_SUCCESS("紫 V 开通成功通知"),
        MEMBER_COMMENT("紫 V 会员评论"),
        MEMBER_ADMIN_COMMENT("紫 V 管理员评论"),
        MEMBER_ENTER_ROOM("紫 V 会员进入直播间"),
        MEMBER_SHARE_LIVE("紫 V 会员分享直播间"),
        AUDIENCE_FOLLOW("用户关注主播"),
        ADD_CART_AND_ENTER_ROOM("加购 + 进入直播间（同时触发）"),
        SUBTITLE_STREAM_TOGGLE("字幕：连续推流开关（0.8-1.5s 随机片段）"),
        COMMENT_LOAD_TOGGLE("压测：普通评论持续批量（100条/秒，点击停止）"),
        GIFT_LOAD_TOGGLE("压测：礼物持续批量（20条/秒，点击停止）");

        private final String label;

        Type(String label) {
            this.label = label;
        }

        // 需要礼物 Fixture 的类型
        public boolean requiresGiftFixture() {
            // Eleven constants return true: the ten EFFECT_ kinds and GIFT_LOAD_TOGGLE. All
            // others, such as COMMENT_GIFT and COMMENT_LOAD_TOGGLE, fall to default, and a newly
            // added constant returns false unless it is listed here.
            switch (this) {
                case EFFECT_GIFT:
                case EFFECT_PAID_GIFT:
                case EFFECT_PAID_S:
                case EFFECT_PAID_A1:
                case EFFECT_PAID_A2:
                case EFFECT_PAID_C:
                case EFFECT_PAID_BATCH_20:
                case EFFECT_TWO_C_AND_A:
                case EFFECT_GIFT_BATCH:
                case EFFECT_GIFT_MULTI:
                case GIFT_LOAD_TOGGLE:
                    return true;
                default:
                    return false;
            }
        }

        public String getLabel() {
            return label;
        }
    }

    private final Type type;
    private final List<WDMsg> messages;
    private final List<PurpleVGiftMessage> items;
    private final int count;
    private final String text;
    private final boolean enabled;
    private final String extra;

    public PurpleVLiveMockEvent(Type type,
                                List<WDMsg> messages,
                                List<PurpleVGiftMessage> items,
                                int count,
                                String text,
                                boolean enabled,
                                String extra) {
        // type is stored as given without a null check, unlike the other reference fields.
        this.type = type;
        // Both lists are copied, so later changes to the caller's lists do not reach the event.
        this.messages = messages == null
                ? Collections.<WDMsg>emptyList()
                : new java.util.ArrayList<WDMsg>(messages);
        this.items = items == null
                ? Collections.<PurpleVGiftMessage>emptyList()
                : new java.util.ArrayList<PurpleVGiftMessage>(items);
        // count is kept as passed with no range check, so zero or negative values are kept.
        this.count = count;
        // Null text and null extra become empty strings, so their getters never return null.
        this.text = text == null
                ? ""
                : text;
        this.enabled = enabled;
        this.extra = extra == null ? "" : extra;
    }

    public Type getType() {
        return type;
    }

    public List<WDMsg> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public List<PurpleVGiftMessage> getItems() {
        return Collections.unmodifiableList(items);
    }

    public int getCount() {
        return count;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getExtra() {
        return extra;
    }
}
