/*
 * Shows the shortcut messages in a list and turns row taps, long-presses and drags into calls on
 * one OnItemControlListener. Each holder binds a message's text, highlights the first match of the
 * search keyword, and shows either the send button or the edit/delete/drag controls, depending on
 * the two static flags. Key strings from the holder reach the handler set in the constructor,
 * which maps them to listener calls. During a drag, onDragMove swaps rows step by step, and
 * onDragFinish then reports where the drag started and where it ended.
 */
package com.fenvolin.lib.im.ui.shortcut;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.http.bean.shortcut.ShortCutMessage;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;
import com.fenvolin.lib.im.util.ImLog;

import java.util.Collections;
import java.util.List;

/**
 * 快捷消息适配器
 */
public class ShortCutMessageAdapter extends AbsAdapter<ShortCutMessage> implements ShortCutTouchCallback.ItemTouchAdapter {

    /**
     * The four keys are passed with an item's position, and the constructor's handler compares
     * against exactly these strings.
     */
    public static final String EDIT_KEY = "edit_key";//编辑快捷消息
    public static final String DEL_KEY = "del_key";//删除快捷消息
    public static final String MOVE_KEY = "move_key";//移动快捷消息
    public static final String SEND_KEY = "send_key";//发送快捷消息
    /**
     * Static, so every adapter instance and every holder reads the same value, and set via
     * setEnableControl; it takes effect on rows only when they are bound again.
     */
    public static boolean isEnableControl = false;//是否展开管理状态
    /**
     * Also static and shared; null or empty means no search, so rows show the full text
     * unhighlighted.
     */
    public static String mSearchContent = null;;//搜索关键字
    private OnItemControlListener itemSelectListener;
    private boolean isDragging;//记录是否正在拖拽
    /**
     * Position where the current drag started, captured only on the first move.
     */
    private int mFormPosition;
    /**
     * Latest target position of the current drag, updated on each move.
     */
    private int mToPosition;

    public ShortCutMessageAdapter(Context context, ViewHolderCreator<ShortCutMessage> creator, List<ShortCutMessage> list) {
        super(context, creator, list);
        // Does nothing when no listener is set, and ignores any key other than the four constants.
        mMessageHandler = (key, position, message, bundle) -> {
            if(itemSelectListener == null) {
                return;
            }
            if(key.equals(DEL_KEY)) {
                itemSelectListener.onDeleteClick(position);
            } else if (key.equals(EDIT_KEY) ) {
                itemSelectListener.onEditClick(position);
            } else if (key.equals(MOVE_KEY) ) {
                itemSelectListener.onDragClick(position);
            } else if (key.equals(SEND_KEY)) {
                itemSelectListener.onSend(position);
            }
        };
    }

    public static class ShortCutHolder extends ItemViewHolder<ShortCutMessage> {

        TextView contentTV;
        View sendBtn;
        View controlLL;
        View editRL;
        View deleteRL;
        View dragRL;
        Context mContext;

        public ShortCutHolder(Context context, RecyclerView parent) {
            super(context, parent, R.layout.lib_im_shortcut_message_item);
            mContext = context;
        }

        @Override
        protected void onBindViewHolder(int position, ShortCutMessage shortCutMessage) {
            // Listeners are set again on every bind, so the lambdas always capture the position of
            // the latest bind.
            contentTV.setText(shortCutMessage.msgData);
            editRL.setOnClickListener(v -> sendMessage(EDIT_KEY, null));
            deleteRL.setOnClickListener(v -> sendMessage(DEL_KEY, null));
            dragRL.setOnLongClickListener(v -> {
                ImLog.debug("drag:onLongClick pos:" + position);sendMessage(MOVE_KEY, null); return true;});
            if(isEnableControl) {
                controlLL.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.GONE);
            } else {
                controlLL.setVisibility(View.GONE);
                sendBtn.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(mSearchContent)) {
                contentTV.setText(shortCutMessage.msgData);
            } else {
                String content;
                // Position of the first match in the full text, or -1 if there is none; -1 falls
                // through to the untrimmed branch.
                int key = shortCutMessage.msgData.indexOf(mSearchContent);
                // Texts whose match lies past index 15 are cut to start 15 characters before it,
                // with "..." in front. For example, a match at 19 keeps the text from index 4, so
                // the match now sits at 3 + 15 = 18.
                if(key > 15) {
                    content = "..." + shortCutMessage.msgData.substring(key - 15, shortCutMessage.msgData.length());
                } else {
                    content = shortCutMessage.msgData;
                }
                SpannableString spannableString = new SpannableString(content);
                // Found again in the shown string because trimming and the "..." prefix shift the
                // offset.
                int index = content.indexOf(mSearchContent);
                if(index < 0) {
                    contentTV.setText(content);
                } else {
                    int searchLen = mSearchContent.length();
                    // Colours only the first occurrence, spanning the keyword's length.
                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                            R.color.im_search_foreground_span)), index, index + searchLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentTV.setText(spannableString);
                }

            }
            sendBtn.setOnClickListener(v -> {
                sendMessage(SEND_KEY, null);
            });
        }

        @Override
        protected void onViewCreated(View itemView) {
            contentTV = itemView.findViewById(R.id.im_id_shortcut_message_content);
            sendBtn =  itemView.findViewById(R.id.im_id_shortcut_send_btn);
            controlLL =  itemView.findViewById(R.id.im_id_shortcut_message_control_ll);
            editRL =  itemView.findViewById(R.id.im_id_shortcut_message_edit_rl);
            deleteRL =  itemView.findViewById(R.id.im_id_shortcut_message_delete_rl);
            dragRL =  itemView.findViewById(R.id.im_id_shortcut_message_drag_rl);
        }
    }

    public static class ShortCutHolderCreator implements ViewHolderCreator<ShortCutMessage> {
        @Override
        public Class<? extends ItemViewHolder<ShortCutMessage>> getItemViewHolder(int viewType) {
            return ShortCutHolder.class;
        }

        @Override
        public int getItemViewType(int position, ShortCutMessage shortCutMessage) {
            // All rows use one view type.
            return 0;
        }
    }

    public void setEnableControl(boolean enable) {
        isEnableControl = enable;
    }

    public void setSearchContent(String searchContent) {
        mSearchContent = searchContent;
    }

    @Override
    public void onDragMove(RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder toHolder, int from, int to) {
        // Ignores moves that fall outside the data list.
        if(from < 0 || to < 0 || from >= getDataCount() || to >= getDataCount()) {
            return;
        }
        if(!isDragging) {
            isDragging = true;
            mFormPosition = from;
        }
        mToPosition = to;
        ImLog.debug("drag:from:" + from+ "-to:" + to);
        ShortCutMessage fromMessage = getDataSet().get(from);
        ShortCutMessage toMessage = getDataSet().get(to);
        // 交换dragNum
        int temp = fromMessage.dragNum;
        fromMessage.dragNum = toMessage.dragNum;
        toMessage.dragNum = temp;
        Collections.swap(getDataSet(), from, to);
        ((ShortCutHolder)sourceHolder).setItemPosition(to);
        ((ShortCutHolder)toHolder).setItemPosition(from);
        notifyItemMoved(from, to);
    }

    @Override
    public void onDragFinish() {
        ImLog.debug("drag onFinish form: " + mFormPosition + ", to: " + mToPosition);
        // Clearing the flag lets the next drag record a fresh start position. If no move happened
        // since the last finish, the positions reported are those left from the previous drag, or
        // 0 at first.
        isDragging = false;
        if(itemSelectListener != null) {
            itemSelectListener.onDragFinish(mFormPosition, mToPosition);
        }
    }
    public interface OnItemControlListener {
        public void onEditClick(int position);
        public void onDeleteClick(int position);
        public void onDragClick(int position);
        public void onSend(int position);
        public void onDragFinish(int formPosition, int toPosition);

    }

    public void setItemControlListener(OnItemControlListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }
}
