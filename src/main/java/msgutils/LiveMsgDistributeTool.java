/*
 * Messages are bucketed by type through a priority map from type string to index. A mapped type
 * gets a bucket that keeps only its first message and adds the merge counts of later ones to it,
 * and unmapped types pile up in a plain list. A timer calls dealwithTick every 400 ms after a 100
 * ms delay, and it calls dispatchPending while the room still matches. dispatchPending hands over
 * the whole plain list each tick but at most one bucket per merge interval. Shared state is
 * guarded by this object's monitor, callbacks run outside it, and stopMsgDisTribute makes both
 * adding and dispatching return early.
 */
package msgutils;

import com.jalnelix.android.lib.instrument.thread.ShadowTimer;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import melrelor.admin.LiveRoomState;

/**
 * 直播间消息分发
 */

public class LiveMsgDistributeTool {

    private Timer mTimer;
    private HashMap<String, Integer> mPriorMap = null;
    private int mMergeTimeSapce = 0;
    private LiveMsgListener mMTMsgListener;
    private ArrayList<DistributeTool> mMsgDistributeToolList = new ArrayList<>();
    private ArrayList<WDMsg> mOtherDistributeList = new ArrayList<>();
    private boolean isRunning = false;
    private long mLastMergeTime = 0;
    private volatile boolean bForceStop = false;
    private String mCurRoomId = "";

    /**
     * With bStartTimer false no timer task is scheduled, so dispatchPending runs only when the
     * caller invokes it with its own time value.
     */
    LiveMsgDistributeTool(HashMap<String, Integer> priorMap, int mergeTimeSapce, String mCurRoomId, boolean bStartTimer) {
        mTimer = ShadowTimer.newTimer("\u200bmsgutils.LiveMsgDistributeTool");
        mPriorMap = priorMap;
        mMergeTimeSapce = mergeTimeSapce;
        this.mCurRoomId = mCurRoomId;

        if (mPriorMap == null) {
            mPriorMap = new HashMap<>();
        }
        if (mPriorMap == null) {
            mPriorMap = new HashMap<>();
        }
        // Intervals below one second are raised to it, e.g. 500 becomes 1000.
        if (mMergeTimeSapce < 1000) {
            mMergeTimeSapce = 1000;
        }

        // One bucket per map entry; a type gets a bucket only if its mapped value lies in
        // 0..size-1, e.g. {"1":0,"2":5} makes two buckets and type 2 falls to the plain list.
        for (int i = 0; i < mPriorMap.size(); i++) {
            mMsgDistributeToolList.add(new DistributeTool());
        }

        if(bStartTimer){
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dealwithTick();
                }
            }, 100, 400);
        }
    }

    public LiveMsgDistributeTool(HashMap<String, Integer> priorMap, int mergeTimeSapce, String curRoomId) {
        this(priorMap, mergeTimeSapce, curRoomId, true);
    }

    public synchronized void setOnMsgReciever(LiveMsgListener listener) {
        mMTMsgListener = listener;
    }

    public synchronized void addMsgData(WDMsg msg) {
        if (msg == null || bForceStop) {
            return;
        }

        // Types are looked up as decimal strings, so type 1 matches key "1".
        int typeIdx = getMsgTypeIndex("" + msg.getType());


        // 如果不在优先级队列中，那么所有这类消息都往其他队列中追加即可。
        if (typeIdx < 0 || typeIdx >= mMsgDistributeToolList.size()) {
            mOtherDistributeList.add(msg);
            return;
        }

        // 对需要聚合的消息进行处理，如果有两条连续的相同消息，那么就将数目聚合起来，无需进多个队列，5s超时丢弃
        DistributeTool distributeTool = mMsgDistributeToolList.get(typeIdx);
        if(distributeTool.type == null || distributeTool.type.isEmpty()){
            distributeTool.type = "" + msg.getType();
        }
        if(msg.getMergeNum() <= 0){
            msg.setMergeNum(1);
        }
        // The five seconds count from the first message of the current contents, so a steady
        // stream is cut every five seconds even while messages keep arriving.
        if (System.currentTimeMillis() - distributeTool.firstAddTime >= 5 * 1000) {
            // 超过5s丢弃
            distributeTool.mDistributeList.clear();
        }
        if (distributeTool.mDistributeList.size() == 0) {
            distributeTool.mDistributeList.add(msg);
            distributeTool.firstAddTime = System.currentTimeMillis();
        } else {
            try {
                // Only the first message is kept; e.g. merge counts 1, 2 and 3 leave one message
                // carrying 6.
                WDMsg lastMsg = distributeTool.mDistributeList.get(0);
                lastMsg.setMergeNum(lastMsg.getMergeNum() + msg.getMergeNum());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 根据Type获得消息的优先级，值越小优先级越高，取决于配置的hashmap
     */
    private int getMsgTypeIndex(String type) {
        // -1 marks an unmapped type, which the caller sends to the plain list.
        int ret = -1;
        if (mPriorMap.containsKey(type)) {
            ret = mPriorMap.get(type);
        }

        return ret;
    }

    private void dealwithTick() {
        if (bForceStop) {
            return;
        }

        try {
            String curLiveGroupId = LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().getGroupid();
            String listenerGroupId = LiveRoomState.getInstance().getWfr();
            // The tick is skipped only when the room id differs from the live info group id and
            // does not contain the listener id; a failed lookup is printed and the tick goes on.
            if (!mCurRoomId.equals(curLiveGroupId) && !mCurRoomId.contains(listenerGroupId)) {
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        long curTime = System.currentTimeMillis();
        dispatchPending(curTime);

    }

    void dispatchPending(long curTime) {
        ArrayList<WDMsg> targetList = null;
        LiveMsgListener theListener;
        ArrayList<WDMsg> otherDistributeList;

        // Both lists are taken and replaced under the lock, so the callbacks get lists that no
        // other thread touches afterwards.
        synchronized (this) {
            if (bForceStop) {
                return;
            }
            theListener = mMTMsgListener;
            otherDistributeList = mOtherDistributeList;
            mOtherDistributeList = new ArrayList<>();

            // 按照时间间隔取一个消息
            if(mLastMergeTime <= 0){
                mLastMergeTime = curTime;
            }
            // With 1000 ms and 400 ms ticks, a baseline at t gives dispatches at t+1200, then
            // t+2400, since the gap must exceed the interval.
            if (curTime - mLastMergeTime > mMergeTimeSapce) {
                // Buckets are scanned in index order and only the first non-empty one is sent, so
                // lower indexes win and the rest wait for later intervals or the five-second
                // clear.
                for (DistributeTool tool : mMsgDistributeToolList) {
                    if (!tool.mDistributeList.isEmpty()) {
                        targetList = tool.mDistributeList;
                        tool.mDistributeList = new ArrayList<>();
                        break;
                    }
                }

                // 即便没有消息，也重新置位最后一次发送时间
                mLastMergeTime = curTime;
            }
        }

        // 触发回调
        if (theListener != null && !bForceStop && !otherDistributeList.isEmpty()) {
            theListener.onOtherMsgReciever(otherDistributeList, mCurRoomId);
        }

        if (theListener != null && !bForceStop && targetList != null) {
            theListener.onMergeMsgReciever(targetList, mCurRoomId);
        }
    }

    public synchronized void stopMsgDisTribute() {
        mTimer.cancel();
        bForceStop = true;
        mMTMsgListener = null;

        mMsgDistributeToolList.clear();
        mOtherDistributeList.clear();
    }

    /**
     * The bucket for one prioritised type holds the pending messages and the time its current
     * contents began.
     */
    private static class DistributeTool {
        public ArrayList<WDMsg> mDistributeList = new ArrayList<>();
        public String type;
        public long firstAddTime;
    }
}
