/*
 * Backs a list view of chat messages for one IMConversation. The adapter keeps its own copy of the
 * conversation's messages in mItems and reloads that copy inside notifyDataSetChanged, which
 * reposts itself to the main thread when called elsewhere, so the list and the views change
 * together on the UI thread. For each message ExtensionConfigManager supplies an
 * AbsMsgItemViewProxy that creates and binds the row view, plus a view type id, and unknown
 * message combinations get extra type ids registered on demand. A TimeoutWatcher with a one-second
 * window also triggers refreshes, and the chat-mode flags set here are passed to each proxy before
 * binding.
 */
package com.fenvolin.lib.im.ui;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.AbsMsgItemViewProxy;
import com.fenvolin.lib.im.extension.ExtensionConfigManager;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.TimeoutWatcher;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天信息的Adapter
 */
public class MessageAdapter extends BaseAdapter {

    private IMConversation mConversation;
    private List<IMMessage> mItems = new ArrayList<IMMessage>();
    private Context mContext;
    private boolean isSubAccountChat = false;
    private boolean isWeChat = false;
    private boolean isLiveGroup = false;
    /**
     * Cap on unknown view types this adapter registers; getViewTypeCount reserves twice this many
     * plus two above the configured count.
     */
    private int maxAddTypeCount = 100;
    private int currentAddCount = 0;
    private ChatFragment mChatFragment;

    public MessageAdapter(Context context,IMConversation conversation){
        this(context,conversation,null);
    }

    public MessageAdapter(Context context, IMConversation conversation,ChatFragment chatFragment){
        mContext = context;
        // Copies the messages, so later changes to the conversation show up only after
        // notifyDataSetChanged.
        mItems.addAll(conversation.getAllMessage());
        mConversation = conversation;
        mChatFragment = chatFragment;
        //1s的抖动
        mStopWatcher = new TimeoutWatcher<>(1000L,new TimeoutWatcher.WatcherCallback() {

            @Override
            public void refreshInUIThread() {
                ImLog.info("StopWatcher refresh");
                notifyDataSetChanged();
            }

            @Override
            public void finishInUIThread(Object param) {
                ImLog.info("StopWatcher finishInUIThread");
                notifyDataSetChanged();
            }
        });
    }

    private TimeoutWatcher<IMMessage> mStopWatcher;

    public TimeoutWatcher<IMMessage> getStopWatcher(){
        return mStopWatcher;
    }

    private IHeadLongClickListener mHeadLongClickListener;

    public void setHeadLongClickListener(IHeadLongClickListener headLongClickListener){
        mHeadLongClickListener = headLongClickListener;
    }

    public IHeadLongClickListener getHeadLongClickListener(){
        return mHeadLongClickListener;
    }

    public IMConversation getConversation(){
        return mConversation;
    }

    public ChatFragment getChatFragment(){
        return mChatFragment;
    }

    public void resetConversation(final IMConversation conversation){
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                mConversation = conversation;
                mItems.clear();
                mItems.addAll(conversation.getAllMessage());
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public void notifyDataSetChanged() {
        //保证运行在UI线程
        if(Looper.myLooper() != Looper.getMainLooper()){
            SystemUtils.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            return;
        }
        // Reloading from the conversation here means every refresh, including the watcher's, picks
        // up added or removed messages.
        mItems.clear();
        mItems.addAll(getConversation().getAllMessage());
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return mItems.size();
    }

    public IMMessage getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage msg = getItem(position);
        //处理下，卡片的显示内容重复
        if(msg.getShowType() == 102){
            // A substring test on the raw detail string, not a parse: only a payload containing
            // all three keys keeps its card layout, and any other is changed in place on the
            // shared IMMessage.
            String detailContent = msg.getMsgDetailData();
            if(detailContent.contains("data") && detailContent.contains("relation_title") && detailContent.contains("relation_text")) {
                //自定义卡片
            }else{
                //把卡片类型修改为mix类型，但保留原始showType，方便数据同步以及扩展点的调用。
                msg.mMsgShowType = 1;
                msg.mMsgContent.addAttributeToDetail("card_type",1);
            }

        }
        AbsMsgItemViewProxy msgItem = ExtensionConfigManager.getInstance().getMsgShow(msg,this);
        // Flags go to the proxy before newView and bindView so the row is built for the current
        // chat mode.
        msgItem.setSubAccountChat(isSubAccountChat);
        msgItem.setWeChat(isWeChat);
        msgItem.setLiveGroup(isLiveGroup);
        if(convertView == null) {
            convertView = msgItem.newView(mContext,msg,parent,position);
        }
        //复用的View与当前消息类型不对应时，重新创建View再绑定
        try {
            msgItem.bindView(mContext, msg, convertView, position);
        } catch (ClassCastException e) {
            // The retry bind is not wrapped, so a second failure propagates to the caller.
            convertView = msgItem.newView(mContext, msg, parent, position);
            msgItem.bindView(mContext, msg, convertView, position);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage msg = mItems.get(position);
        int msgType = msg.mMsgType;
        ExtensionConfigManager extManager = ExtensionConfigManager.getInstance();
        // A message direction of 1 is passed as true and any other value as false.
        int type = extManager.getMsgItemViewType(msgType,msg.getMediaType(),msg.getShowType(),
                msg.mMsgDirect == 1 ? true : false);
        // A negative type marks a combination with no registered view; up to 100 of them get a new
        // type, after which a further unknown one returns its negative value unchanged.
        if (type < 0 && currentAddCount < maxAddTypeCount) {
            currentAddCount +=1;
            type = ExtensionConfigManager.getInstance().addUnsupportMsgItemViewType(msgType,msg.getMediaType(),msg.getShowType(),
                    msg.mMsgDirect == 1 ? true : false);
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Every value getItemViewType returns must be below this count; for example, 10 configured
        // types give 10 + 200 + 2 = 212.
        return ExtensionConfigManager.getInstance().getMsgViewTypeCount() + 2 * maxAddTypeCount + 2;
    }

    public void reportMessageCPM(int position){
        IMMessage msg = getItem(position);
        ExtensionConfigManager extManager = ExtensionConfigManager.getInstance();
        // Looks up the same proxy getView would use for this message, so reporting matches the
        // rendered item type.
        AbsMsgItemViewProxy msgItemProxy = extManager.getMsgShow(msg,this);
        msgItemProxy.reportMessageCPM(mContext,msg);
    }

    public void setSubAccountChat(boolean isSubAccountChat){
        this.isSubAccountChat = isSubAccountChat;
    }

    public void setWeChat(boolean isWeChat){
        this.isWeChat = isWeChat;
    }

    public void setLiveGroup(boolean isLiveGroup){
        this.isLiveGroup = isLiveGroup;
    }

    /**
     * Returns the live internal list, which notifyDataSetChanged clears and refills, so callers
     * see those changes.
     */
    public List<IMMessage> getAllMessage(){
        return mItems;
    }

    public List<IMMessage> getCurrentImageMessage(){
        // Always a new list, empty when there are no messages; only items with media type 2 are
        // copied.
        List<IMMessage> items = new ArrayList<>();
        if(mItems == null || mItems.isEmpty()){
            return items;
        }
        for(IMMessage msg : mItems){
            if(msg.getMediaType() == 2){
                items.add(msg);
            }
        }
        return items;
    }

    public interface IHeadLongClickListener{
        public void onHeadLongClick(long position);
    }
}
