/*
 * Builds an ordered catalogue of mock live-room events. Comment events carry WDMsg messages, and
 * effect events carry PurpleVGiftMessage lists fetched from the injected MockPurpleVService.
 * Member and audience events carry an audience count and banner text, while toggle and payment
 * events carry no payload. Each message starts from baseMessage, which fills a shared sender
 * identity, and each kind then overrides fields. Every call to buildMockEvents creates fresh lists
 * and messages.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MockEventBuilder {
    /**
     * Source of every gift effect entry: getOtherViewer for most effects, and getCurrentViewer in
     * one mixed event.
     */
    private final MockPurpleVService effects;

    public MockEventBuilder(MockPurpleVService effects) {
        this.effects = effects;
    }

    /**
     * The list order is fixed by the sequence of add calls. The constructor arguments are type,
     * comments, gifts, audience count, text, a boolean, and a trailing string. The helpers always
     * pass true for the boolean, while the directly constructed events pass false.
     */
    public List<PurpleVLiveMockEvent> buildMockEvents() {
        List<PurpleVLiveMockEvent> events = new ArrayList<>();
        events.add(commentEvent(PurpleVLiveMockEvent.Type.COMMENT_GIFT, Collections.singletonList(giftMessage("popularity_vote", "人气票", 1))));
        events.add(commentEvent(PurpleVLiveMockEvent.Type.AUDIENCE_ADD_CART, Collections.singletonList(addCartMessage())));
        events.add(commentEvent(PurpleVLiveMockEvent.Type.AUDIENCE_BUYING, Collections.singletonList(buyingMessage())));
        // Built directly because this event needs both a comment message and an audience count
        // with text, and no helper combines these. Its boolean is also false.
        events.add(new PurpleVLiveMockEvent(PurpleVLiveMockEvent.Type.ADD_CART_AND_ENTER_ROOM, Collections.singletonList(addCartMessage()), Collections.<PurpleVGiftMessage>emptyList(), 5, "Mock 观众 进入直播间", false, ""));
        events.add(effectEvent(PurpleVLiveMockEvent.Type.EFFECT_GIFT, Collections.singletonList(effects.getOtherViewer("rabbit"))));
        // Thirty entries for the same rabbit gift, each requested separately from the service.
        events.add(effectEvent(PurpleVLiveMockEvent.Type.EFFECT_GIFT_BATCH, effectGifts("rabbit", 30)));
        events.add(effectEvent(PurpleVLiveMockEvent.Type.EFFECT_GIFT_MULTI, multiGiftEffects()));
        events.add(paymentSuccessEvent());
        events.add(commentEvent(PurpleVLiveMockEvent.Type.MEMBER_COMMENT, Collections.singletonList(commentMessage("mock-member-comment", "紫 V 会员评论 mock"))));
        events.add(commentEvent(PurpleVLiveMockEvent.Type.MEMBER_ADMIN_COMMENT, Collections.singletonList(adminCommentMessage("mock-member-admin-comment", "紫 V 管理员评论 mock"))));
        events.add(memberEvent(PurpleVLiveMockEvent.Type.MEMBER_ENTER_ROOM, 5, "紫 V 观众名字拉长长长长长长长长长长长长长长长长长长长长长长长长长长长 进入直播间"));
        events.add(memberEvent(PurpleVLiveMockEvent.Type.MEMBER_SHARE_LIVE, 8, "紫 V 观众 分享了直播间"));
        events.add(new PurpleVLiveMockEvent(PurpleVLiveMockEvent.Type.AUDIENCE_FOLLOW, Collections.<WDMsg>emptyList(), Collections.<PurpleVGiftMessage>emptyList(), 7, "Mock 观众 关注了主播", false, ""));
        events.add(effectEvent(PurpleVLiveMockEvent.Type.EFFECT_PAID_GIFT, Collections.singletonList(effects.getOtherViewer("c_heart"))));
        events.add(effectEvent(PurpleVLiveMockEvent.Type.EFFECT_PAID_S, Collections.singletonList(effects.getOtherViewer("airplane"))));
        events.add(effectEvent(PurpleVLiveMockEvent.Type.EFFECT_PAID_A1, Collections.singletonList(effects.getOtherViewer("wish_balloon"))));
        events.add(effectEvent(PurpleVLiveMockEvent.Type.EFFECT_PAID_A2, Collections.singletonList(effects.getOtherViewer("confession_mailbox"))));
        events.add(effectEvent(PurpleVLiveMockEvent.Type.EFFECT_PAID_C, Collections.singletonList(effects.getOtherViewer("c_heart"))));
        // Twenty entries that cycle through four gift ids, so the sequence from airplane to
        // star_camera repeats five times.
        events.add(effectEvent(PurpleVLiveMockEvent.Type.EFFECT_PAID_BATCH_20, cyclingEffectGifts(20)));
        // A current-viewer entry sits between two other-viewer entries, so consumers see the two
        // sources interleaved.
        events.add(effectEvent(PurpleVLiveMockEvent.Type.EFFECT_TWO_C_AND_A, Arrays.asList(effects.getOtherViewer("c_heart"), effects.getCurrentViewer("c_heart"), effects.getOtherViewer("wish_balloon"))));
        // Toggle events have empty lists, zero audiences, empty text and a false flag; only their
        // type distinguishes them.
        events.add(new PurpleVLiveMockEvent(PurpleVLiveMockEvent.Type.SUBTITLE_STREAM_TOGGLE, Collections.<WDMsg>emptyList(), Collections.<PurpleVGiftMessage>emptyList(), 0, "", false, ""));
        events.add(new PurpleVLiveMockEvent(PurpleVLiveMockEvent.Type.COMMENT_LOAD_TOGGLE, Collections.<WDMsg>emptyList(), Collections.<PurpleVGiftMessage>emptyList(), 0, "", false, ""));
        events.add(new PurpleVLiveMockEvent(PurpleVLiveMockEvent.Type.GIFT_LOAD_TOGGLE, Collections.<WDMsg>emptyList(), Collections.<PurpleVGiftMessage>emptyList(), 0, "", false, ""));
        return events;
    }

    /**
     * Uses the same four ids as cyclingEffectGifts. Math.floorMod keeps the index in range for
     * negative cursors: cursor -1 maps to index 3, star_camera, and cursor 5 maps to index 1,
     * wish_balloon.
     */
    public PurpleVGiftMessage pickEffectGift(int cursor) {
        String[] giftIds = new String[]{"airplane", "wish_balloon", "confession_mailbox", "star_camera"};
        return effects.getOtherViewer(giftIds[Math.floorMod(cursor, giftIds.length)]);
    }

    private PurpleVLiveMockEvent paymentSuccessEvent() {
        return new PurpleVLiveMockEvent(PurpleVLiveMockEvent.Type.PURPLE_V_PAYMENT_SUCCESS, Collections.<WDMsg>emptyList(), Collections.<PurpleVGiftMessage>emptyList(), 0, "", false, "");
    }

    private PurpleVLiveMockEvent commentEvent(PurpleVLiveMockEvent.Type type, List<WDMsg> comments) {
        return new PurpleVLiveMockEvent(type, comments, Collections.<PurpleVGiftMessage>emptyList(), 0, "", true, "");
    }

    private PurpleVLiveMockEvent effectEvent(PurpleVLiveMockEvent.Type type, List<PurpleVGiftMessage> effects) {
        return new PurpleVLiveMockEvent(type, Collections.<WDMsg>emptyList(), effects, 0, "", true, "");
    }

    private PurpleVLiveMockEvent memberEvent(PurpleVLiveMockEvent.Type type, int audiences, String text) {
        return new PurpleVLiveMockEvent(type, Collections.<WDMsg>emptyList(), Collections.<PurpleVGiftMessage>emptyList(), audiences, text, true, "");
    }

    /**
     * Type 1 message whose id is derived from the gift id. Its display text comes from
     * GiftCommentMapper.formatGiftText with the same name and count.
     */
    private WDMsg giftMessage(String giftId, String giftName, int count) {
        WDMsg message = baseMessage(1, "mock-comment-gift-" + giftId);
        message.setGiftId(giftId);
        message.setGiftName(giftName);
        message.setGiftImage("https://cdn.example/gift-image.png");
        message.setGiftCount(count);
        message.setText(GiftCommentMapper.formatGiftText(giftName, count));
        return message;
    }

    private WDMsg addCartMessage() {
        // Type 9 message. The System.nanoTime suffix gives each build its own id, and the member
        // flag set to true by baseMessage is reset to false.
        WDMsg message = baseMessage(9, "mock-audience-add-cart-" + System.nanoTime());
        message.setContent("{\"count\":3}");
        message.setPurpleVMember(false);
        message.setPurpleVIconUrl("");
        return message;
    }

    private WDMsg buyingMessage() {
        // Type 10 message with a JSON payload holding a zero gift count and empty text. As with
        // add-cart, membership is overridden to false.
        WDMsg message = baseMessage(10, "mock-audience-buying-" + System.nanoTime());
        message.setContent("{\"giftCount\":0,\"text\":\"\"}");
        message.setPurpleVMember(false);
        message.setPurpleVIconUrl("");
        return message;
    }

    private WDMsg commentMessage(String msgId, String text) {
        WDMsg message = baseMessage(1, msgId);
        // The JSON is assembled by string concatenation, so the text must pass through escapeJson
        // to keep quotes and backslashes from breaking the object.
        message.setContent("{\"text\":\"" + escapeJson(text) + "\"}");
        return message;
    }

    private WDMsg adminCommentMessage(String msgId, String text) {
        // Reuses the plain comment message and only adds admin flag 1 and an admin icon, so both
        // events share type and content format.
        WDMsg message = commentMessage(msgId, text);
        message.setAdminFlag(1);
        message.setAdminUrl("https://cdn.example/admin-icon.png");
        return message;
    }

    /**
     * Defaults every message to a purple-V member with an empty icon URL. Callers that need
     * non-members must override this after the call.
     */
    private WDMsg baseMessage(int type, String msgId) {
        WDMsg message = new WDMsg();
        message.setType(type);
        message.setMsgId(msgId);
        message.setFromUserId("mock-purple-v-user");
        message.setFromUserName("紫 V 观众");
        message.setFromHeadUrl("https://example.com/purple-v-user.png");
        message.setPurpleVMember(true);
        message.setPurpleVIconUrl("");
        return message;
    }

    private List<PurpleVGiftMessage> effectGifts(String giftId, int count) {
        List<PurpleVGiftMessage> gifts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            gifts.add(effects.getOtherViewer(giftId));
        }
        return gifts;
    }

    private List<PurpleVGiftMessage> cyclingEffectGifts(int count) {
        String[] giftIds = new String[]{"airplane", "wish_balloon", "confession_mailbox", "star_camera"};
        List<PurpleVGiftMessage> gifts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The loop index is never negative, so plain modulo is enough. For example, i = 5
            // gives index 1, wish_balloon.
            gifts.add(effects.getOtherViewer(giftIds[i % giftIds.length]));
        }
        return gifts;
    }

    private List<PurpleVGiftMessage> multiGiftEffects() {
        List<PurpleVGiftMessage> gifts = new ArrayList<>();
        // Two passes over the same three ids, producing six entries in repeating order.
        String[] giftIds = new String[]{"rabbit", "cheer_stick", "cuddle", "rabbit", "cheer_stick", "cuddle"};
        for (String giftId : giftIds) {
            gifts.add(effects.getOtherViewer(giftId));
        }
        return gifts;
    }

    /**
     * Null becomes an empty string. Backslashes are replaced before quotes; otherwise the
     * backslash added for a quote would be doubled. With this order a"b becomes a\"b. Control
     * characters such as newlines are left unchanged.
     */
    private String escapeJson(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
