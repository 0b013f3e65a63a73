/*
 * Adapter for a chat message list. Each message's type fields pick a view type, and the
 * MessageHolderHelper singleton builds the matching holder, receiving this adapter as the
 * IMessageListener callback. Holders call back for timestamp display, one-shot animations and
 * filling the input box. Prepend, append and update change the inherited mData in place, then tell
 * the RecyclerView only the affected positions.
 */
package melrelor.share;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationFragment;
import com.jalnelix.android.wdb.talk.viewholder.BaseMessageHolder;
import com.jalnelix.android.wdb.talk.viewholder.IMessageListener;
import com.jalnelix.android.wdb.talk.viewholder.MessageHolderHelper;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

public class MessageAdapter2 extends BaseQuickAdapter<Message> implements IMessageListener {
    /**
     * Used only to forward reply text into the fragment's input box.
     */
    ConversationFragment conversationFragment;
    public MessageAdapter2(ConversationFragment conversationFragment) {
        this.conversationFragment = conversationFragment;
    }

    /**
     * Shows a copy of the conversation's list: a message the buyer sends joins that list and is then appended here.
     */
    @Override
    public void setNewData(List<Message> data) {
        // The base receives a new list, not the caller's, so the in-place edits below do not
        // change the list the caller still holds.
        super.setNewData(data == null ? null : new java.util.ArrayList<>(data));
    }

    /**
     * Any holder that is not a BaseMessageHolder is left unbound.
     */
    protected void bindMessage(BaseViewHolder helper, Message message,int position) {
        if (helper instanceof BaseMessageHolder) {
            BaseMessageHolder messageHolder = (BaseMessageHolder) helper;
            messageHolder.bindData(position, messageHolder.itemView, (ViewGroup) messageHolder.itemView.getParent(), message);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Message message, int i) {
        bindMessage(baseViewHolder,message,i);

    }


    /**
     * The view type comes from four message fields. It must be a code that getViewHolder below
     * accepts for the same fields.
     */
    @Override
    protected int getDefItemViewType(int position) {
        Message message = mData.get(position);
        return MessageHolderHelper.getInstance().
                getViewHolderType(message.getMessageType(),
                    message.getMessageSubType(),
                    message.isSendDirect(),
                    message.getDegradeStyle());
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return MessageHolderHelper.getInstance().getViewHolder(parent, this, viewType);
    }

    /**
     * The first message always shows its time. A later one shows it only when 3 minutes or more
     * separate it from the previous message. Previous at 10:00:00 and this at 10:02:00 gives
     * 120000 ms, which is under 180000, so the time is hidden; at 10:04:00 it shows.
     */
    @Override
    public boolean isShowTime(int pos, long timestamp) {
        if (pos == 0) {
            return true;
        }
        int posPre = pos - 1;
        if (posPre >= getCount()) {
            return true;
        }

        return !isCloseInTime(timestamp, getData().get(posPre).getTimestamp());
    }

    @Override
    public void setInputText(String repText) {
        conversationFragment.setInputText2(repText);
    }


    public void onMessageSent(Message message) {

    }

    /**
     * Position waiting for a one-shot animation, or -1 for none.
     */
    int animatingPosition =-1;


    @Override
    public boolean isShowAnimator(int position) {
        // Reading a match clears the flag, so only the first bind after setItemAnimator animates
        // that row.
        if (animatingPosition == -1){
            return false;
        }else if (animatingPosition == position){
            animatingPosition =-1;
            return true;
        }
        return false;
    }

    @Override
    public void setItemAnimator(int position) {
        // The flag is set before notifyItemChanged, so the rebind this triggers sees it.
        animatingPosition =position;
        notifyItemChanged(position);
    }


    /**
     * 相邻两个消息的时间差距小于 CLOSED_TIME_INTERVAL 不显示时间戳
     */
    final static long CLOSED_TIME_INTERVAL = 3 * 60 * 1000;

    /**
     * abs makes the argument order irrelevant; the limit is 3*60*1000 = 180000 ms.
     */
    public boolean isCloseInTime(long timestampStart, long timestampEnd) {
        return Math.abs(timestampStart - timestampEnd) < CLOSED_TIME_INTERVAL;
    }


    /**
     * The batch goes to the front in its given order, and the range notice shifts the existing
     * rows down without rebinding them all.
     */
    public void prependMessages(List<Message> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        mData.addAll(0, data);
        notifyItemRangeInserted(0, data.size());
    }

    public void appendMessages(List<Message> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
            // A single message goes through addMessage, including its duplicate check. A batch
            // skips that check.
            if (data.size() == 1) {
                addMessage(data.get(0));
            } else {
                // The start index is read before addAll; reading it after would point past the new
                // range.
                int startPos = mData.size();
                mData.addAll(data);
                notifyItemRangeInserted(startPos, data.size());
            }

    }

    /**
     * Null is ignored. The index is taken before add, so it is the new item's position.
     */
    public void addMessage(Message message) {
        if (message == null) {
            return;
        }
        if (isDuplicateMessage(message)) {
            updateMessage(message);
            return;
        }
        int startPos = mData.size();
        mData.add(message);
        notifyItemInserted(startPos);
    }

    public void updateMessage(Message message) {

        int pos = -1;
        // The scan starts from the end, where the newest messages sit. Only the last entry with a
        // matching server id is replaced. With no match, nothing changes and the message is not
        // added.
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i).getServerMsgId() == message.getServerMsgId()) {
                mData.set(i, message);
                pos = i;
                break;
            }
        }
        if (pos > -1) {
            notifyItemChanged(pos);
        }
    }

    private boolean isDuplicateMessage(Message message) {
        return false;
    }

}
