/*
 * Strings passed to addMsgData wait in a bounded blocking queue. A background thread started in
 * the constructor takes them in order, URL-decodes each one as UTF-8 and parses the JSON into a
 * WDMsg. A message whose group id matches the room id goes on to LiveMsgDistributeTool. Any other
 * message is reported to the listener through onQuitOtherGroup. stopMsgAnalyse stops the
 * distributor and queues a sentinel string that ends the consumer loop, and the listener given to
 * setOnMsgReciever is shared with the distributor.
 */
package msgutils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

import melrelor.admin.LiveRoomState;

public class LiveMsgAnalyseTool {

    /**
     * QUEUE_SIZE is static, so it is set when the class loads, before any instance field runs, and
     * this queue really gets capacity 100000.
     */
    private ArrayBlockingQueue<String> mMsgAnalyseList = new ArrayBlockingQueue<>(QUEUE_SIZE);
    private LiveMsgDistributeTool mMTMsgDistributeTool;
    private Consumer mConsumer = new Consumer();
    private String mCurRoomId = "";
    private static int QUEUE_SIZE = 100000;//队列大小
    private LiveMsgListener mMsgListener = null;
    private static String STOP_FLAG = "stopMsgAnalyse@@@stopMsgAnalyse";

    public LiveMsgAnalyseTool(HashMap<String, Integer> priorMap, int mergeTimeSapce, String mCurRoomId) {
        this.mCurRoomId = mCurRoomId;
        mMTMsgDistributeTool = new LiveMsgDistributeTool(priorMap, mergeTimeSapce, mCurRoomId);
        // The consumer starts here, before any listener can be set, so early messages from other
        // groups produce no onQuitOtherGroup callback.
        ShadowThread.setThreadName(mConsumer, "\u200bmsgutils.LiveMsgAnalyseTool").start();
    }

    public void setOnMsgReciever(LiveMsgListener listener) {
        mMTMsgDistributeTool.setOnMsgReciever(listener);
        mMsgListener = listener;
    }

    public void addMsgData(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // When the queue is full the message is dropped silently, because ArrayBlockingQueue.add
        // would throw IllegalStateException.
        if (mMsgAnalyseList.size() < QUEUE_SIZE) {
            mMsgAnalyseList.add(msg);
        }
    }

    public void stopMsgAnalyse(){
        mMTMsgDistributeTool.stopMsgDisTribute();
        // A full queue is emptied so that adding the sentinel cannot throw; otherwise the pending
        // messages are still processed before the sentinel ends the loop.
        if(mMsgAnalyseList.size() >= QUEUE_SIZE){
            mMsgAnalyseList.clear();
        }
        mMsgListener = null;
        mMsgAnalyseList.add(STOP_FLAG);
    }

    class Consumer extends Thread {
        long mLastTime = 0;
        int mSecCount = 0;
        int mLastMaxCount = 0;
        int mAllCoumt = 0;

        Consumer() {
            super("\u200bmsgutils.LiveMsgAnalyseTool$Consumer");
        }

        @Override
        public void run() {
            consume();
        }

        private void consume() {
            while (true) {
                try {
                    // take blocks this thread until a message or the sentinel arrives.
                    String origin = mMsgAnalyseList.take();

                    // The sentinel is matched by content, so an incoming message with exactly this
                    // text would also stop the consumer.
                    if(origin != null && origin.equals(STOP_FLAG)){
                        break;
                    }
                    // A decoding error, malformed JSON or a null parse result ends up in the
                    // Throwable catch below, gets printed, and the loop goes on with the next
                    // message.
                    String originDecode = URLDecoder.decode(origin, "UTF-8");
                    WDMsg msg = JSON.parseObject(originDecode, WDMsg.class);

                    if (mCurRoomId.equals(msg.getGroupid())) {
                        debugMsg(msg);

                        mMTMsgDistributeTool.addMsgData(msg);
                    } else {
                        if(mMsgListener != null){
                            mMsgListener.onQuitOtherGroup(msg.getGroupid());
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        /**
         * In debug builds every message is logged with group, type and merge count, and comment
         * messages are counted in windows of at least one second.
         */
        private synchronized void debugMsg(WDMsg msg){
            if(BPluginDebugUtil.isDebug()){
                if (msg.getMergeNum() > 1) {
                    Log.e("msgdbg&&&&&", msg.getGroupid() + ":" + msg.getType() + ":" + msg.getMergeNum());
                } else {
                    Log.e("msgdbg*****", msg.getGroupid() + ":" + msg.getType() + ":" + msg.getMergeNum());
                }

                if (msg != null && msg.getType() == LiveMsgTypes.MTMSG_COMMENT) {
                    mSecCount++;
                    mAllCoumt++;

                    long cur = System.currentTimeMillis();
                    // mLastTime starts at 0, so the first comment closes a window at once with a
                    // count of 1; later windows close on the first comment arriving 1000 ms or
                    // more after the last one.
                    if (cur - mLastTime >= 1000) {
                        Log.e("msgdbg+++++", msg.getGroupid() + ":" + mSecCount + ":" + mLastMaxCount + ":" + mAllCoumt);
                        if (mSecCount > mLastMaxCount) {
                            mLastMaxCount = mSecCount;
                        }
                        // The comment count of the window just closed is stored in the room state
                        // before the counter resets.
                        LiveRoomState.getInstance().setGoodsCount(mSecCount);
                        mSecCount = 0;
                        mLastTime = cur;
                    }
                }
            }
        }
    }
}
