/*
 * Batches group member lookups for one group id. addRequest collects distinct member ids and
 * optional listeners into shared lists, then scheduleFlush posts a flush message to a Handler. The
 * message is sent at once, or delayed so that flushes stay at least mergeDelayMillis apart. On
 * flush the handler copies both lists into a MergeTask, passes it to AppUtils2.executePacket and
 * clears the lists. The task sends one member info request for all the ids, writes the returned
 * members into IMChatGroupManager, and then tells every copied listener whether the load succeeded
 * or failed.
 */
package com.fenvolin.lib.im.group;

import android.os.Handler;
import android.os.Message;

import com.fenvolin.lib.im.IMChatGroupManager;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.group.GroupMemberInfoBean;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 合并服务端请求的
 *
 */
public class RequestMerger {

    private final int MSG_NOOP = 1000;
    /**
     * The message code for a flush; removeMessages with this code keeps at most one delayed flush
     * queued.
     */
    private final int MSG_FLUSH = 1001;

    private MergeHandler handler;
    /**
     * Wall-clock time of the last flush or direct trigger; starting at 0 makes the first request
     * flush at once.
     */
    private long lastFlushTime = 0;

    //合并请求IDs的延迟时间，默认500ms
    private long mergeDelayMillis = 500;

    public long gid;
    /**
     * Ids waiting for the next flush, kept without duplicates; addRequest appends and the flush
     * clears them.
     */
    public List<Long> pendingIds = new CopyOnWriteArrayList<>();
    public List<IMChatGroupManager.GroupMemberLoadListener> pendingCallbacks = new CopyOnWriteArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the calling thread, so the constructor must
     * run on a thread that has one, and flushes run on that thread.
     */
    public RequestMerger(long gid) {
        this.gid = gid;
        handler = new MergeHandler();
    }

    /**
     * ids must not be null. Ids already pending are skipped: with [1, 2] pending, adding [2, 3]
     * leaves [1, 2, 3]. A null callback adds no listener but still schedules a flush.
     */
    public void addRequest(List<Long> ids, IMChatGroupManager.GroupMemberLoadListener callback) {
        ImLog.info("-lz-mergeRequest- 有新请求进来了-1- " + gid + "，ids " + ids.toString());
        for (int i = 0; i < ids.size(); i++) {
            if (!pendingIds.contains(ids.get(i))) {
                pendingIds.add(ids.get(i));
            }
        }

        if (callback != null) {
            pendingCallbacks.add(callback);
        }
        ImLog.info("-lz-mergeRequest- 有新请求进来了-2- " + gid + "，ids " + pendingIds.toString());
        scheduleFlush();
    }

    /**
     * Example with a 500 ms window: last flush at 1000 and now 1200 posts a flush in 1000 + 500 -
     * 1200 = 300 ms, while now 1600 flushes at once and sets lastFlushTime to 1600.
     */
    private void scheduleFlush() {
        long tnow = System.currentTimeMillis();
        if (tnow - lastFlushTime < mergeDelayMillis) {
            ImLog.info("-lz-mergeRequest- 请求需要延迟 " + (mergeDelayMillis - tnow + lastFlushTime) + "ms, gid " + gid);
            // Replacing the queued flush does not move its deadline, because the delay is always
            // measured from lastFlushTime; later requests join the same batch.
            handler.removeMessages(MSG_FLUSH);
            handler.sendEmptyMessageDelayed(MSG_FLUSH, mergeDelayMillis - tnow + lastFlushTime);
        } else {
            ImLog.info("-lz-mergeRequest- 请求直接触发 gid " + gid);
            // Stamping here makes a second request inside the window take the delayed branch
            // instead of queueing another immediate flush.
            lastFlushTime = tnow;
            handler.sendEmptyMessage(MSG_FLUSH);
        }
    }

    class MergeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NOOP) {

            } else if (msg.what == MSG_FLUSH) {
                // Restamping at the real flush time starts the next window from this flush.
                lastFlushTime = System.currentTimeMillis();

                ImLog.info("-lz-mergeRequest- 请求要触发了 " + gid + "，ids " + pendingIds.toString());
                // MergeTask copies both lists in its constructor, before the clear calls below, so
                // clearing does not empty the batch handed to the executor.
                AppUtils2.executePacket(new MergeTask(gid, pendingIds, pendingCallbacks));
                pendingIds.clear();
                pendingCallbacks.clear();
            }
        }
    }

    /**
     * Static, so it holds only its own copies of the id and listener lists and no reference to the
     * merger.
     */
    private static class MergeTask implements Runnable {

        private long gid;
        private List<Long> ids = new ArrayList<>();
        private List<IMChatGroupManager.GroupMemberLoadListener> callbacks = new ArrayList<>();

        public MergeTask(long gid, List<Long> ids, List<IMChatGroupManager.GroupMemberLoadListener> callbacks) {
            this.gid = gid;
            this.ids.addAll(ids);
            this.callbacks.addAll(callbacks);
        }

        @Override
        public void run() {
            // An empty batch sends nothing; callbacks queued with it are told the load succeeded.
            if (ids.size() == 0) {
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).loadSuccess();
                }
                return;
            }

            // One request carries every id in the batch.
            RequestManager.sendThorRequest(HttpRequestFactory.createGetGroupMemberInfo(gid, ids),
                    new IRespCallback<GroupMemberInfoBean>() {
                        @Override
                        public void onSuccess(GroupMemberInfoBean result) {
                            ImLog.info("-lz-mergeRequest- 请求成功 " + gid + "，result " + result);
                            // A null result updates nothing and calls no listener.
                            if (result != null) {
                                updateMembers(gid, result);
                                for (int i = 0; i < callbacks.size(); i++) {
                                    callbacks.get(i).loadSuccess();
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String desc) {
                            ImLog.info("-lz-mergeRequest- 请求失败 " + gid + "，desc " + desc);
                            for (int i = 0; i < callbacks.size(); i++) {
                                callbacks.get(i).loadFail();
                            }
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    });
        }

        /**
         * Fetches the group contact with type 1 and casts it to IMChatGroupInfo. Builds one member
         * per entry; a uid that is not a decimal long makes Long.parseLong throw. When memberInfo
         * is null, no members are written.
         */
        private void updateMembers(long gid, GroupMemberInfoBean groupMemberInfoBean) {
            IMChatGroupInfo groupInfo = (IMChatGroupInfo) IMContactManager.getContact(gid, 1);
            List<IMChatGroupMemberInfo> infos = new ArrayList<IMChatGroupMemberInfo>();
            List<GroupMemberInfoBean.GroupMemberInnerInfoBean> memberInfoBeans = groupMemberInfoBean.memberInfo;
            if (memberInfoBeans != null) {
                for (GroupMemberInfoBean.GroupMemberInnerInfoBean data : memberInfoBeans) {
                    IMChatGroupMemberInfo tempMember = new IMChatGroupMemberInfo(gid, Long.parseLong(data.uid));
                    tempMember.mName = data.name;
                    tempMember.sid = data.userId;
                    tempMember.shopId = data.shopId;
                    tempMember.mIdentity = data.identity;
                    tempMember.mHeadUrl = data.headImg;
                    tempMember.mMemberStatus = data.memberStatus;
                    tempMember.mGroupNickName = data.note;
                    // A member is marked official only when qualatorStaff is exactly 1.
                    tempMember.isOffical = data.qualatorStaff == 1;
                    infos.add(tempMember);
                }

                IMChatGroupManager.getInstance().addOrUpdateMember(groupInfo, infos);
            }
        }
    }
}
