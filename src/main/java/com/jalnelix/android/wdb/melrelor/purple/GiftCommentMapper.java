/*
 * Turns an incoming WDMsg that carries a gift into a CommentBean, or returns null when there is no
 * gift to show. toCommentBean builds the bean with CommentBean.createGiftMessage. It then sets the
 * comment text from formatGiftText and copies the group, admin, original group, source message and
 * popularity fields onto it. formatGiftText can also be called on its own.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;

public final class GiftCommentMapper {

    private GiftCommentMapper() {
    }

    public static CommentBean toCommentBean(WDMsg msg) {
        if (msg == null) {
            return null;
        }
        String giftId = msg.getGiftId();
        // A gift id that is null or empty means the message is not a gift, so no bean is made; a
        // whitespace-only id does not count as blank.
        if (isBlank(giftId)) {
            return null;
        }
        String giftName = msg.getGiftName();
        String giftImage = msg.getGiftImage();
        // Counts below one are raised to one, so 0 or -3 become 1 in the bean and in its text.
        int giftCount = Math.max(1, msg.getGiftCount());
        CommentBean bean = CommentBean.createGiftMessage(
                giftId,
                giftName,
                giftImage,
                giftCount,
                msg.getFromUserId(),
                msg.getFromUserName(),
                msg.isPurpleVMember(),
                msg.getPurpleVIconUrl(),
                false
        );
        bean.setComment(formatGiftText(giftName, giftCount));
        bean.setGroupId(msg.getGroupid());
        bean.setAdminFlag(msg.getAdminFlag());
        bean.setAdminUrl(msg.getAdminUrl());
        bean.setOriginalGroupId(msg.getOriginalGroupId());
        bean.setCommentMessage(msg);
        bean.setPopularitySync(msg.getPopularitySync());
        return bean;
    }

    public static String formatGiftText(String giftName, int count) {
        // A null or empty giftName is replaced by a fixed placeholder, and count is clamped the
        // same way, e.g. ("Rose", 0) yields "送出 Rose x1".
        return "送出 " + (isBlank(giftName) ? "礼物" : giftName) + " x" + Math.max(1, count);
    }

    private static boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }
}
