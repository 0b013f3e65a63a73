/*
 * Keeps a list of server message ids ("points") for each conversation, mirrors them in ImStorage,
 * and uses the largest one to hide older server messages of type 0 when messages are queried.
 * Points are loaded from storage at construction, added singly or in batches, removed as messages
 * sync, and dropped per conversation or all at once. Mutating methods are synchronized.
 * Separately, fillTopConversations walks the first 20 conversations and loads a page for any
 * holding fewer than 20 messages.
 */
package melrelor.chatdb;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMMessageLoader;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import melrelor.imdb.ImStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoamingCache {
    private static int SYNC_BATCH_SIZE = 2;
    private static int FILL_STEP = 1;
    /**
     * Bounds the default query size, the number of conversations filled, and the message count
     * below which a page is loaded.
     */
    private static int PAGE_SIZE = 20;
    private static boolean LOADED_FLAG = false;
    /**
     * While this is false, fillTopConversations returns at once.
     */
    private static boolean ENABLED_FLAG = false;

    private Map<Long, Integer> messageCountCache = new HashMap<>();
    /**
     * Set while fillTopConversations runs, so a second call returns instead of filling again.
     */
    private volatile boolean filling = false;
    //key:conversationId val:filter messageId list
    private Map<Long, List<Long>> conversationPoints = new ConcurrentHashMap<>();

    private static RoamingCache instance;


    private RoamingCache() {
        init();
    }

    /**
     * Lazy holder: the instance, and the storage read in its constructor, are created on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        public static RoamingCache instance = new RoamingCache();
    }

    public static RoamingCache getInstance() {
        return SingletonHolder.instance;
    }

    private void init() {
        reload();
    }

    public Map<Long, List<IMMessage>> getMessagesByIds(List<Long> messageIds, int type){
        return new HashMap<>();
    }

    public List<IMMessage> getMessages(long chatroomId, int type) {
        // Default query: both id bounds at Long.MAX_VALUE and a page of PAGE_SIZE, then the same
        // roaming filter as queryMessages.
        return queryMessages(chatroomId, type, Long.MAX_VALUE, Long.MAX_VALUE, PAGE_SIZE);
    }

    /**
     * 漫游消息按服务器msgid限制
     */
    public List<IMMessage> queryMessages(long chatroomId, int type, long startId, long localEndID, int totalCount) {
        List<IMMessage> msgList = ImStorage.listMessagesRange(chatroomId, type, startId, localEndID, totalCount);
        List<IMMessage> filterRoamingMessages = filterMessages(chatroomId, msgList, type);

        return filterRoamingMessages;
    }

    public List<IMMessage> filterMessages(long chatroomId, List<IMMessage> msgList, int type) {
        //仅过滤type为0的漫游消息
        if (type == 0) {
            return filterRoamingMessages(chatroomId, msgList);
        } else {
            return  msgList;
        }
    }

    private List<IMMessage> filterRoamingMessages(long chatroomId, List<IMMessage> msgList) {
        if(msgList == null || msgList.isEmpty()) {
            return msgList;
        }
        // 0 means no point is recorded, and the list is then returned unfiltered.
        long maxPoint = getMaxPoint(chatroomId);
        if(maxPoint > 0) {
            List<IMMessage> filteredMsg = new ArrayList<>();
            List<IMMessage> filterList = msgList;
            for (IMMessage msg : filterList) {
                if (IMUtils.isMsgLog()) {
                    ImLog.logRoaming("filterMessage and show need filter messageId:" + msg.mServerMsgID);
                }
                //本地消息或服务器id不小于漫游点的消息保留
                if (msg.isLocalMsg || msg.mServerMsgID >= maxPoint) {
                    filteredMsg.add(msg);
                }
            }
            // A fully filtered result is only logged; the empty list is still returned.
            if (filteredMsg.isEmpty()) {
                ImLog.logRoaming("IM message roaming filter message failed,[conversationId:"
                        + chatroomId
                        + ",filter msgId:"
                        + maxPoint);
            }
            return filteredMsg;
        } else {
            return msgList;
        }
    }

    public synchronized void addPoint(long chatroomId, long messageId) {
        // Duplicate ids are ignored, so storage is linked at most once per id held in memory.
        List<Long> points = getPointList(chatroomId);
        if(!points.contains(messageId)) {
            points.add(messageId);
            ImStorage.linkUser(chatroomId, messageId);
        }
    }

    public void reload() {
        conversationPoints = ImStorage.getAllUserIds();
    }

    /**
     * Sorts the stored list in place in ascending order and returns its last element; e.g. points
     * [700, 300, 500] become [300, 500, 700] and 700 is returned.
     */
    public synchronized long getMaxPoint(long chatroomId){
        long maxPoint = 0;
        List<Long> points = getPointList(chatroomId);
        if(!points.isEmpty()) {
            Collections.sort(points);
            int index = points.size() - 1;
            if (index < 0) {
                return 0;
            }
            maxPoint = points.get(index);
        }
        return maxPoint;
    }

    /**
     * Drops every point whose id matches a message's server id and passes the removed ids to
     * ImStorage.saveUserIds. The first message is then recorded as a point only if isMessageStored
     * finds no local copy of it.
     */
    public synchronized void removeSyncedPoints(long chatroomId, List<IMMessage> messages) {
        List<Long> points = getPointList(chatroomId);
        List<Long> removePoints = new ArrayList<>();
        if(messages != null && !points.isEmpty()) {
            for (IMMessage msg : messages) {
                if (points.contains(msg.mServerMsgID)) {
                    // Removes by value, not by index.
                    points.remove(Long.valueOf(msg.mServerMsgID));
                    removePoints.add(msg.mServerMsgID);
                }
            }
            ImStorage.saveUserIds(chatroomId, removePoints);
        }
        if(messages != null && !messages.isEmpty()){
            recordMessagePoint(chatroomId, messages.get(0));
        }
    }

    public synchronized void removePoint(long chatroomId, long messageId) {
        List<Long> points = getPointList(chatroomId);
        // Storage is unlinked whenever the in-memory list is non-empty, even if it did not contain
        // this id.
        if(!points.isEmpty()) {
            points.remove(Long.valueOf(messageId));
            ImStorage.unlinkUser(chatroomId, messageId);
        }
    }

    public void recordMessagePoint(long chatroomId, IMMessage msg){
        if(!isMessageStored(msg)) {
            addPoint(chatroomId, msg.mServerMsgID);
        }
    }

    public boolean isMessageStored(IMMessage msg){
        // Looks the message up by its local id, not its server id.
        return ImStorage.hasMessage(msg.mMsgID);
    }

    /**
     * Ids already present are skipped, including repeats within the same batch, because each one
     * joins the list as it is seen. Only the new points are written, in one saveLinks call.
     */
    public synchronized void addPoints(List<RoamingPoint> romingPoints){
        if(romingPoints == null){
            return;
        }
        List<RoamingPoint> needStoredPoints = new ArrayList<>();
        for(RoamingPoint point : romingPoints){
            List<Long> points = getPointList(point.conversationId);
            long messageId = point.messageId;
            if(!points.contains(messageId)){
                points.add(messageId);
                needStoredPoints.add(point);
            }
        }
        if(!needStoredPoints.isEmpty()) {
            ImLog.logRoaming("enter batch romaing point list and size():" + needStoredPoints.size());
            ImStorage.saveLinks(needStoredPoints);
        }
    }

    public static class RoamingPoint {
        public long conversationId;
        public long messageId;

        public RoamingPoint(long conversationId, long messageId) {
            this.conversationId = conversationId;
            this.messageId = messageId;
        }
    }

    /**
     * Creates and registers an empty list on first access, so callers get a mutable list whose
     * changes show up in the map.
     */
    private synchronized List<Long> getPointList(long chatroomId) {
        List<Long> points = conversationPoints.get(chatroomId);
        if (points == null) {
            points = new ArrayList<>();
            conversationPoints.put(chatroomId, points);
        }
        return points;
    }

    /**
     * Removes from the list and returns the first message whose local id is 1, or null when there
     * is none or the list is null.
     */
    private IMMessage extractSystemMessage(List<IMMessage> msgList) {
        IMMessage sysMsg = null;
        if(msgList == null) {
            return sysMsg;
        }

        for(IMMessage msg : msgList) {
            if (msg.mMsgID == 1L) {
                sysMsg = msg;
                break;
            }
        }

        if(sysMsg != null) {
            msgList.remove(sysMsg);
        }

        return sysMsg;
    }

    public void fillTopConversations() {
        if (!ENABLED_FLAG) {
            return;
        }
        if(filling) {
            return;
        }
        filling = true;

        List<IMConversation> imConversationList = IMConversationManager.getAllConversation();
        if(imConversationList == null || imConversationList.isEmpty()) {
            filling = false;
            return;
        }

        ImLog.logRoaming("begin to fillTopConversation()");
        int size = imConversationList.size();
        // Caps the walk at PAGE_SIZE from the head of the list; e.g. 35 conversations gives 20,
        // and 8 gives 8.
        int newSize = size >= PAGE_SIZE  ? PAGE_SIZE : size;

        for(int index = 0; index < newSize; index++){
            IMConversation conversation = imConversationList.get(index);
            fillConversation(conversation);
        }
        filling = false;
    }

    public void fillConversation(IMConversation conversation) {
        if(conversation == null
                        || !IMSessionManager.getInstance().isLogin()) {
            return;
        }
        int msgCount = conversation.getMessageCount();

        if(msgCount > 0){
            IMMessage recent = conversation.mRecentContact.getLastMessage();
            // The message at msgCount - 1 is taken as the last one held by the conversation.
            IMMessage dbLast = conversation.getMessage(msgCount - 1);

            if(recent != null && !recent.equals(dbLast)){
                List<IMMessage> tmpMsgList = new ArrayList<>();
                // Keeps whichever message has the larger server id; e.g. a held 1200 against a
                // recent 1180 keeps the held one.
                if(dbLast.mServerMsgID > recent.mServerMsgID){
                    tmpMsgList.add(dbLast);
                } else {
                    tmpMsgList.add(recent);
                }
                conversation.resetMsgDataList(tmpMsgList);
                // After the reset the list holds one message, so the check below loads a page.
                msgCount = 1;
            }
        }

        if(msgCount < PAGE_SIZE) {
            ImLog.logRoaming("begin to loadMoreData()");
            IMMessageLoader.loadMessages(conversation, PAGE_SIZE, true, true, null);
        }
    }

    public void loadMoreIfNeeded(IMConversation conversation){
        if(conversation == null
                || !IMSessionManager.getInstance().isLogin()) {
            return;
        }
        int msgCount = conversation.getMessageCount();
        if(msgCount < PAGE_SIZE) {
            ImLog.logRoaming("begin to loadMoreData()");
            IMMessageLoader.loadMessages(conversation, PAGE_SIZE, true, true, null);
        }
    }

    public void removeConversations(List<Long> userIds){
        // Drops each conversation's in-memory points, then deletes them from storage in one call.
        if(userIds != null && !userIds.isEmpty()) {
            for (Long id : userIds) {
                conversationPoints.remove(id);
            }
            ImStorage.deleteUserIds(userIds);
        }
    }

    public synchronized void clear(){
        // Empties the current map in place rather than replacing it.
        Map<Long, List<Long>> points = conversationPoints;
        if(points != null) {
            points.clear();
        }
        instance = null;
    }
}
