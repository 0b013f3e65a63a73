/*
 * Two stateless static helpers for the comment list. One tests a comment bean against a single
 * fixed combination of item type and message fields. The other builds the unread-count label.
 */
package melrelor.admin;

import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;

public final class CommentUtils {
    private CommentUtils() {
    }

    public static boolean isCompatibleComment(CommentBean bean,boolean enabled){
        if(enabled){
            if(bean != null && bean.getItemType() == 0 && bean.getCommentMessage() != null && bean.getCommentMessage().getType() == 1 && !bean.getCommentMessage().isToOldApp() && bean.getCommentMessage().getCompatMsgType() == 0){
                return true;
            }
            return false;
        }
        return false;
    }

    public static String formatUnreadCount(int count){
        Object countText;
        // Counts above 99 collapse to "99+", so 150 gives "99+" followed by the fixed suffix,
        // while 42 gives "42".
        if (count > 99) {
            countText = "99+";
        } else {
            countText = String.valueOf(count);
        }
        return new StringBuilder().append(countText).append(" 条新消息").toString();
    }
}
