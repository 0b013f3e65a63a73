/*
 * Callback contract for live-room messages, with one method per message kind: counts, notices,
 * awards, red packets, coupons, goods, message lists and plain text. It also carries the lifecycle
 * signals onStart, onReset and onEnd. Only onMsg and notifyWithFlags have default bodies, so every
 * other method must be implemented.
 */
package melrelor.admin;

import com.jalnelix.android.wdb.melrelor.bean.model.BuyingMessage;
import com.jalnelix.android.wdb.melrelor.bean.model.WDActivityMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardInfoMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDCommentWithdrawMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDNoticeMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDNumMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketEndMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketNewMsg;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;

import java.util.ArrayList;

public interface MessageListener {


    void onReset();

    void onCountChanged(int count);


    void onActivityMsg(WDActivityMsg msg);


    void onAwardInfo(WDAwardInfoMsg msg);

    void onAward(WDAwardMsg msg);

    void onCommentWithdraw(WDCommentWithdrawMsg msg);

    /**
     * The default does nothing, so implementers that ignore single generic messages need not
     * override it.
     */
    default void onMsg(WDMsg msg){

    }

    void onNotice(WDNoticeMsg msg);

    void onNum(WDNumMsg msg);

    void onRedPacketEnd(WDRedPacketEndMsg msg);

    void onRedPacketNew(WDRedPacketNewMsg msg);


    void onMsgModel(BuyingMessage msg);

    void onCoupon(LiveCouponBean liveCouponBean);

    void onGoods(LiveGoodsBean liveGoodsBean);

    void onText(String text);

    void onTextWithCount(String text,int missCount);

    void onMsgList(ArrayList<WDMsg> msgList);

    void onStart();

    void onMsgAppended(WDMsg msg);

    void onGoodsRemoved(LiveGoodsBean liveGoodsBean);

    void onEnd();

    /**
     * The default drops the proxy-live flag and both popularity arguments and passes only the
     * message and missed count to onTextWithCount; implementers that need those flags must
     * override it.
     */
    default void notifyWithFlags(String message, int missCount, boolean isProxyLive, String popularityType, boolean isRoomPopularityEnabled) {
        onTextWithCount(message, missCount);
    }

}
