/*
 * MsgValidator accepts a message pair only when both objects exist, the sender name is non-null
 * and non-empty, and the text is non-null and non-empty.
 */
package melrelor.dedup;

import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDTextMsg;

/** 轻量校验器：发送者名与文本都非空才算合法 */
final class MsgValidator {
    private MsgValidator() {}

    static boolean isValidTextMsg(WDMsg base, WDTextMsg text) {
        if (base == null || text == null) return false;
        if (base.getFromUserName() == null) return false;
        if (base.getFromUserName().isEmpty()) return false;
        if (text.getText() == null) return false;
        return !text.getText().isEmpty();
    }
}
