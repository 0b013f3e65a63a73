/*
 * Shows a "common questions" chat message as a list of tappable question rows and turns a tap into
 * an auto-reply message sent through the chat fragment. newView inflates the row and stores its
 * ViewHolder as the view tag. bindView reads the holder back, decides from the previous message
 * whether to show the timestamp, and rebuilds one child row per entry of the message's question
 * map. Each child's click handler reports the tap, builds a type-1002 message carrying the
 * question id and text, and sends it back to the original sender through sendPacket.
 * reportMessageCPM reports impressions.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsMsgItemViewProxy;
import com.fenvolin.lib.im.ui.ChatFragment;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.ChatTimeFormatter;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.others.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonQuestionVIewProxy extends AbsMsgItemViewProxy {
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    private static class ViewHolder {
        /** 显示消息时间 */
        public TextView timestampTV;
        public ViewGroup itemViewGroup;
        public View itemGroupHistoryMsgContainer;

    }

    public CommonQuestionVIewProxy(MessageAdapter msgAdapter) {
        super(msgAdapter);
    }

    @Override
    public View newView(Context context, IMMessage msg, ViewGroup parent,
                                 int pos) {
        // Inflated with a null root; the holder stored as the tag is what bindView later reads.
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.lib_im_row_common_questions,  null);
        ViewHolder holder = new ViewHolder();
        holder.timestampTV = (TextView) convertView.findViewById(R.id.im_id_timestamp);
        holder.itemViewGroup = (ViewGroup) convertView.findViewById(R.id.lib_im_row_auto_reply_item_layout);
        holder.itemGroupHistoryMsgContainer = convertView.findViewById(R.id.im_id_group_chat_history_read_rly);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(Context context, IMMessage msg, View convertView,
                                  int pos) {

        // The cast expects message content of type CommonQuestionsMsgContent.
        CommonQuestionsMsgContent bodyContent = (CommonQuestionsMsgContent) msg.mMsgContent;
        CommonQuestionsMsgContent.AutoReplyBean autoReplyBean = bodyContent.getmAutoReplyBean();

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The first row always shows its time, and so does a row whose previous index is past the
        // adapter's count. Otherwise the timestamp is hidden when TimeUtils.isWithinThreeMinutes
        // returns true for this message and the previous one.
        if(pos == 0){
            holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(
                    context,msg.mMsgTime));
            holder.timestampTV.setVisibility(View.VISIBLE);
        }else{
            if(pos - 1 >= mAdapter.getCount()){
                holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(
                        context,msg.mMsgTime));
                holder.timestampTV.setVisibility(View.VISIBLE);
            }else{
                if(TimeUtils.isWithinThreeMinutes(msg.mMsgTime,
                        mAdapter.getItem(pos - 1).mMsgTime)){
                    holder.timestampTV.setVisibility(View.GONE);
                }else{
                    holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(
                            context,msg.mMsgTime));
                    holder.timestampTV.setVisibility(View.VISIBLE);
                }
            }
        }
        View itemView;
        // Recycled rows keep the children from their last bind. Clearing them first keeps
        // questions from piling up; rows then follow the map's key order.
        holder.itemViewGroup.removeAllViews();
        for(Integer autoReplyId : autoReplyBean.questions.keySet()){
            itemView = createItemView(context,autoReplyId,
                    autoReplyBean.questions.get(autoReplyId),msg);
            holder.itemViewGroup.addView(itemView);
        }
    }



    private View createItemView(Context context,int autoReplyId,
                                         String autoReplyContent,IMMessage imMessage){
        // Each question gets its own freshly inflated row, so listeners never carry over between
        // binds.
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.lib_im_row_auto_reply_item, null);
        TextView contentTv = (TextView) itemView.findViewById(R.id.lib_im_row_auto_reply_item_tv);
        contentTv.setText(autoReplyContent);
        bindEvent(context,itemView,autoReplyId,autoReplyContent,imMessage);
        return itemView;
    }

    private void bindEvent(final Context context, View itemView,
                                    final int autoReplyId, final String autoReplyContent, final IMMessage historyMsg) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chat fragment, the tap neither reports nor sends.
                ChatFragment chatFragment = mAdapter.getChatFragment();
                if (chatFragment == null) {
                    return;
                }

                //上报
                Map<String, String> params = new HashMap<String, String>();
                params.put("im_type","问题");
                if(context instanceof IMActivity){
                    IMReportManager.getInstance().simpleReportClick((IMActivity)context,"a68b3f.detail.auto_rep.3", params);
                }

                // The reply goes back to whoever sent the question card. For child customer
                // service the sender is the shop contact; otherwise it is the card's recipient.
                // The message is tagged AUTO_REPLY before sendPacket.
                IMMessage msg = IMMessage.createSendMessage(1002);
                msg.mMsgContent = new AutoReplyUpMsgContent(1002,
                        autoReplyContent, autoReplyId);
                if(IMSessionManager.getInstance().isChildCustomService()){
                    msg.mFromContact = IMSessionManager.getInstance().getChildServiceShopContact();
                } else {
                    msg.mFromContact = historyMsg.mToContact;
                }
                msg.mToContact = historyMsg.mFromContact;
                msg.mChatType = historyMsg.mChatType;
                msg.mMsgSendSourceTag = IMMessage.SendSourceTag.AUTO_REPLY;
                chatFragment.sendPacket(msg, true);
            }
        });
    }

    @Override
    public void reportMessageCPM(Context context, IMMessage msg) {
        CommonQuestionsMsgContent bodyContent = (CommonQuestionsMsgContent) msg.mMsgContent;
        // Reports are sent only when the context is an IMActivity. The second report, tagged with
        // im_type, is sent only when there is at least one question.
        boolean isActivity = context instanceof IMActivity ? true : false;
        if(isActivity){
            IMReportManager.getInstance().simpleReportShow((IMActivity)context,"a68b3f.detail.auto_rep.0");
        }
        if(bodyContent.getmAutoReplyBean().questions.size() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("im_type","问题");
            if(isActivity){
                IMReportManager.getInstance().simpleReportShow((IMActivity)context,"a68b3f.detail.auto_rep.2",params);
            }

        }
    }
}
