/*
 * Builds gift comment beans from incoming live messages, filling blanks from the previous gift
 * message. mergeGiftMessage produces a new PurpleVGiftMessage in which each non-empty or positive
 * field of the WDMsg wins and the previous message supplies the rest. createCommentBean runs that
 * merge and passes the result, with the sender taken first from the raw message, to
 * CommentBean.createGiftMessage.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;

public final class PurpleVCommentConverter {

    private PurpleVCommentConverter() {
    }

    public static CommentBean createCommentBean(WDMsg message, PurpleVGiftMessage lastGiftMessage, boolean showDynamicSlot) {
        PurpleVGiftMessage merged = mergeGiftMessage(message, lastGiftMessage);
        // mergeGiftMessage yields null only when message and lastGiftMessage are both null, so
        // this is the only case that produces no bean.
        if (message == null && merged == null) {
            return null;
        }
        String giftId = merged == null ? "" : merged.getGiftId();
        String giftName = merged == null ? "" : merged.getGiftName();
        // The raw message's fromUserId and fromUserName win over the merged values, which may have
        // come from lastGiftMessage.
        String sendUserId = firstNonEmpty(message == null ? "" : message.getFromUserId(),
                merged == null ? "" : merged.getFromUserId());
        String userName = firstNonEmpty(message == null ? "" : message.getFromUserName(),
                merged == null ? "" : merged.getFromUserName());
        boolean purpleVMember = merged == null ? message.isPurpleVMember() : merged.isPurpleVMember();
        String purpleVIconUrl = merged == null ? message.getPurpleVIconUrl() : merged.getPurpleVIconUrl();
        return CommentBean.createGiftMessage(giftId, giftName, merged == null ? "" : merged.getGiftImage(),
                merged == null ? 1 : merged.getGiftCount(), sendUserId, userName,
                purpleVMember, purpleVIconUrl, showDynamicSlot);
    }

    public static PurpleVGiftMessage mergeGiftMessage(WDMsg message, PurpleVGiftMessage lastGiftMessage) {
        // With no new message, the previous message is returned as the same instance, not a copy.
        if (message == null) {
            return lastGiftMessage;
        }

        boolean explicitVGiftBroadcast =
                PurpleVGiftMessage.isVGiftMessageType(message.getMsgType());
        // membership comes from the message unless it is neither a V-gift broadcast nor carries a gift id
        boolean useMessageMembership = explicitVGiftBroadcast || !isEmptyText(message.getGiftId());

        PurpleVGiftMessage merged = new PurpleVGiftMessage();
        // The message's msgType is used if positive, else the previous message's msgType. With no
        // previous message it falls back to the message's getType(), so msgType 0 and type 9 give
        // 9.
        merged.setMsgType(message.getMsgType() > 0
                ? message.getMsgType()
                : lastGiftMessage == null ? message.getType() : lastGiftMessage.getMsgType());
        merged.setLiveId(firstNonEmpty(message.getLiveId(),
                lastGiftMessage == null ? "" : lastGiftMessage.getLiveId()));
        // The sender id checks fromUserId, then sendUserId, then the previous message; name and
        // avatar follow the same three-step order.
        merged.setSendUserId(firstNonEmpty(message.getFromUserId(),
                firstNonEmpty(message.getSendUserId(), lastGiftMessage == null ? "" : lastGiftMessage.getSendUserId())));
        merged.setUserName(firstNonEmpty(message.getFromUserName(),
                firstNonEmpty(message.getUserName(), lastGiftMessage == null ? "" : lastGiftMessage.getUserName())));
        merged.setAvatar(firstNonEmpty(message.getFromHeadUrl(),
                firstNonEmpty(message.getAvatar(), lastGiftMessage == null ? "" : lastGiftMessage.getAvatar())));
        merged.setGiftId(firstNonEmpty(message.getGiftId(),
                lastGiftMessage == null ? "" : lastGiftMessage.getGiftId()));
        merged.setGiftName(firstNonEmpty(message.getGiftName(),
                lastGiftMessage == null ? "" : lastGiftMessage.getGiftName()));
        merged.setGiftImage(firstNonEmpty(message.getGiftImage(),
                lastGiftMessage == null ? "" : lastGiftMessage.getGiftImage()));
        // A count of zero or less counts as unset. Message count 0 with previous count 3 gives 3,
        // and with no previous message gives 1.
        merged.setGiftCount(message.getGiftCount() > 0
                ? message.getGiftCount()
                : lastGiftMessage == null ? 1 : lastGiftMessage.getGiftCount());
        merged.setParentGiftId(firstNonEmpty(message.getParentGiftId(),
                lastGiftMessage == null ? "" : lastGiftMessage.getParentGiftId()));
        merged.setGiftTier(firstNonEmpty(message.getGiftTier(),
                lastGiftMessage == null ? "" : lastGiftMessage.getGiftTier()));
        // When the message's own flag is not trusted, the previous message's flag is used, or
        // false when there is none.
        boolean effectiveVip = useMessageMembership ? message.isPurpleVMember()
                : (lastGiftMessage != null && lastGiftMessage.isPurpleVMember());
        merged.setPurpleVMember(effectiveVip);
        merged.setPurpleVIconUrl(firstNonEmpty(message.getPurpleVIconUrl(),
                lastGiftMessage == null ? "" : lastGiftMessage.getPurpleVIconUrl()));
        return merged;
    }

    /**
     * Null and the empty string both count as empty. The fallback is returned as is, even when it
     * is empty too.
     */
    private static String firstNonEmpty(String preferred, String fallback) {
        if (preferred == null || preferred.length() == 0) {
            return fallback;
        }
        return preferred;
    }

    private static boolean isEmptyText(String value) {
        return value == null || value.length() == 0;
    }
}
