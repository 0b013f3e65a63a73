/*
 * Holds a conversation's Message list for a RecyclerView and binds each row through holders that
 * MessageHolderHelper picks from four message attributes: type, subtype, send direction and
 * degrade style. The adapter also acts as the holders' IMessageListener. It forwards input text to
 * the owning fragment, decides whether a row shows a timestamp, and keeps a one-shot flag for
 * which row animates. The prepend, append, add and update methods all change mData first and then
 * send the matching RecyclerView notification, so positions stay in step with the list.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationFragment;
import com.jalnelix.android.wdb.talk.viewholder.BaseMessageHolder;
import com.jalnelix.android.wdb.talk.viewholder.IMessageListener;
import com.jalnelix.android.wdb.talk.viewholder.MessageHolderHelper;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

public class ChatAdapter extends BaseQuickAdapter implements IMessageListener{

    /**
     * Target of setInputText; it is set only by the constructor.
     */
    ConversationFragment fragment;

    public ChatAdapter(ConversationFragment fragment){
        this.fragment = fragment;
    }

    protected void convert(BaseViewHolder helper, Object item,int position) {
        // Every item is cast to Message, so mData must hold only Message objects.
        bindMessage(helper,(Message)item,position);
    }

    protected void bindMessage(BaseViewHolder viewHolder, Message message,int position) {
        // Holders that are not BaseMessageHolder are left unbound; the row's parent is passed to
        // bindData as a ViewGroup.
        if ((viewHolder instanceof BaseMessageHolder)) {
            ((BaseMessageHolder) viewHolder).bindData(position,
                    viewHolder.itemView,
                    (ViewGroup) viewHolder.itemView.getParent(), message);
            return;
        }
    }

    protected int getDefItemViewType(int pos) {
        Message msg = (Message) this.mData.get(pos);
        // The row's view type is decided by the helper from the message attributes;
        // onCreateDefViewHolder passes this same number back to the helper.
        return MessageHolderHelper.getInstance().getViewHolderType(msg.getMessageType(),
                msg.getMessageSubType(), msg.isSendDirect(),msg.getDegradeStyle());
    }


    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int type) {
        // Passes this adapter as the holder's IMessageListener, so holders reach setInputText,
        // isShowTime and the animator methods through it.
        return MessageHolderHelper.getInstance().getViewHolder(parent, this,type);
    }


    /**
     * -1 means no row is waiting to animate; any other value is the position whose next
     * isShowAnimator check returns true.
     */
    int animatorPosition = -1;
    //是否显示时间
    public boolean isShowTime(int position,long timestamp) {
        // The first row always shows its time because it has no earlier message to compare with.
        if(position == 0){
            return true;
        }
        if (position - 1 >= getCount()) {
            return true;
        }
        long lastMsgTime = ((Message) this.getData().get(position - 1)).getTimestamp();
        // For example, times of 10:00:00 and 10:02:59 differ by 179000 ms, which is under the
        // window, so no time is shown; at 10:03:00 the gap is exactly 180000 ms and the time is
        // shown.
        return !isWithinTimeWindow(timestamp, lastMsgTime);
    }

    @Override
    public void setInputText(String text) {
        fragment.setInputText(text);
    }


    @Override
    public boolean isShowAnimator(int position) {
        if(animatorPosition == -1){
            return false;
        }
        // One-shot check: a match clears the flag, so only the first check for that position after
        // setItemAnimator returns true.
        if(animatorPosition == position){
            animatorPosition = -1;
            return true;
        }
        return false;
    }

    @Override
    public void setItemAnimator(int position) {
        animatorPosition = position;
        // Asks RecyclerView to rebind the row so that isShowAnimator is consulted again for it.
        notifyItemChanged(position);
    }

    // 两条消息间隔小于三分钟
    public boolean isWithinTimeWindow(long msgTime, long msgTime2) {
        return Math.abs(msgTime - msgTime2) < 180000L;
    }


    /**
     * 更新消息
     */
    public void updateMessage(Message message) {
        // Scans from the newest message back to the oldest and replaces only the last entry whose
        // server id matches; if no entry matches, i ends at -1 and nothing is notified.
        int i = mData.size() - 1;

        while (true) {
            if (i < 0) {
                i = -1;
                break;
            }

            if (((Message) this.mData.get(i)).getServerMsgId() == message.getServerMsgId()) {
                this.mData.set(i, message);
                break;
            }
            i--;
        }
        if (i > -1) {
            this.notifyItemChanged(i);
        }
    }
    /**
     * 是否需要替换
     */
    private boolean shouldReplace(Message message) {
        boolean flag = false;
        return flag;
    }

    public void prependMessages(List<Message> messages)
    {
        if ((messages == null) || (messages.isEmpty())) {
            return;
        }
        // Older messages go in at the front; the notified range of 0 to size keeps the existing
        // rows shifted down in step.
        this.mData.addAll(0, messages);
        notifyItemRangeInserted(0, messages.size());
    }

    public void appendMessages(List<Message> messages)
    {
        if ((messages == null) || (messages.isEmpty())) {
            return;
        }
        // A single message goes through addMessage so that it passes the replace check; larger
        // batches skip that check.
        if (messages.size() == 1)
        {
            addMessage(messages.get(0));
            return;
        }
        // The insert start is the old size, so with 5 rows and 3 new messages, positions 5 to 7
        // are reported as inserted.
        int i = this.mData.size();
        this.mData.addAll(messages);
        notifyItemRangeInserted(i, messages.size());
    }

    public void addMessage(Message message)
    {
        if (message == null) {
            return;
        }
        // When a replacement is wanted, the entry with the same server id is overwritten in place
        // instead of being appended.
        if (shouldReplace(message))
        {
            updateMessage(message);
            return;
        }
        this.mData.add(message);
        this.notifyItemInserted(this.mData.size() - 1);
    }



    public void onMessageSent(Message message)
    {
    }
}
