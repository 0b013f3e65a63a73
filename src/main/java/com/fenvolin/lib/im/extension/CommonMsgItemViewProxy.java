package com.fenvolin.lib.im.extension;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatGroupManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.group.IMChatGroupMemberInfo;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.ChatTimeFormatter;

/**
 * 普通消息行：时间、头像、昵称、发送状态由这里处理，内容区由子类建（createView、createViewHolder）和填（handleMessage）。
 * 点内容区时按 buildClickEventData 的数据交给这种消息的 AbsMsgEvent，长按出菜单；点失败图标重发
 */
public abstract class CommonMsgItemViewProxy extends AbsMsgItemViewProxy {

    /**
     * 一行的公共视图；子类的 ViewHolder 继承它并加上内容区的视图
     */
    public static class CommonViewHolder {
        public View convertView;
        public TextView timestampTV;
        public ImageView headIV;
        public TextView nameTV;
        public View sendingPB;
        public View statusIV;
        public View contentView;
    }

    public CommonMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    /** 整行的视图，收到的（mMsgDirect 2）与发出的用不同布局 */
    protected abstract View createView(Context context, IMMessage message, ViewGroup viewGroup);

    /** 内容区的视图 */
    protected abstract CommonViewHolder createViewHolder(View view);

    /** 把消息填进内容区 */
    protected abstract void handleMessage(Context context, IMMessage message, CommonViewHolder holder, int position);

    /**
     * 点击内容区时交给 AbsMsgEvent 的数据
     */
    public Bundle buildClickEventData(IMMessage message) {
        return new Bundle();
    }

    @Override
    public View newView(Context context, IMMessage message, ViewGroup parent, int position) {
        View view = createView(context, message, parent);
        CommonViewHolder holder = createViewHolder(view);
        if (holder == null) {
            holder = new CommonViewHolder();
        }
        holder.convertView = view;
        holder.timestampTV = (TextView) view.findViewById(R.id.im_id_timestamp);
        holder.headIV = (ImageView) view.findViewById(R.id.im_id_iv_userhead);
        holder.nameTV = (TextView) view.findViewById(R.id.im_id_tv_usernick);
        holder.sendingPB = view.findViewById(R.id.im_id_pb_sending);
        holder.statusIV = view.findViewById(R.id.im_id_msg_status);
        holder.contentView = view.findViewById(R.id.im_id_chat_item_view_container);
        view.setTag(holder);
        return view;
    }

    /**
     * 复用的视图不是这种消息的行时抛 ClassCastException，MessageAdapter 随即重建
     */
    @Override
    public void bindView(Context context, IMMessage message, View view, int position) {
        Object tag = view.getTag();
        if (!(tag instanceof CommonViewHolder)) {
            throw new ClassCastException("view of another message type");
        }
        CommonViewHolder holder = (CommonViewHolder) tag;
        bindTimestamp(context, message, holder, position);
        bindSender(message, holder);
        bindStatus(message, holder);
        IMConversation conversation = mAdapter == null ? null : mAdapter.getConversation();
        if (holder.headIV != null) {
            holder.headIV.setOnClickListener(new BindViewClickListener(this, message, true, conversation, context));
        }
        View content = holder.contentView != null ? holder.contentView : view;
        content.setOnClickListener(new BindViewClickListener(this, message, false, conversation, context));
        final Context ctx = context;
        final IMMessage msg = message;
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return ExtensionConfigManager.getInstance().getMsgEvent(msg.getMediaType(), msg.getShowType())
                        .onLongClick(ctx, v, eventData(msg));
            }
        });
        handleMessage(context, message, holder, position);
    }

    /**
     * 与上一条相隔三分钟以内的消息不显示时间
     */
    private void bindTimestamp(Context context, IMMessage message, CommonViewHolder holder, int position) {
        if (holder.timestampTV == null) {
            return;
        }
        boolean show = true;
        if (position > 0 && mAdapter != null && position - 1 < mAdapter.getCount()) {
            IMMessage last = mAdapter.getItem(position - 1);
            show = last == null || !ChatTimeFormatter.isWithinThreeMinutes(last.mMsgTime, message.mMsgTime);
        }
        if (show) {
            holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, message.mMsgTime));
            holder.timestampTV.setVisibility(View.VISIBLE);
        } else {
            holder.timestampTV.setVisibility(View.GONE);
        }
    }

    /**
     * 群聊里收到的消息显示发送人昵称；有头像地址时加载头像
     */
    private void bindSender(IMMessage message, CommonViewHolder holder) {
        if (holder.nameTV != null) {
            boolean showName = message.mChatType == 1 && message.mMsgDirect == 2 && message.mFromContact != null;
            holder.nameTV.setVisibility(showName ? View.VISIBLE : View.GONE);
            if (showName) {
                // The contact made from the sender's id alone gives way to the member the group holds.
                IMChatGroupMemberInfo member = IMChatGroupManager.getInstance().getGroupMemberInfo(message.mToContact.mId, message.mFromContact.mId, false);
                if (member != null) {
                    message.mFromContact = member;
                }
                holder.nameTV.setText(message.mFromContact.getName());
            }
        }
        if (holder.headIV != null && message.mFromContact != null && !TextUtils.isEmpty(message.mFromContact.mHeadUrl)) {
            ImageOptions options = new ImageOptions.ImageOptionsBuilder().setUrl(message.mFromContact.mHeadUrl).build();
            IMLoadImageUtil.getImageLoader().displayImage(holder.headIV, options, null);
        }
    }

    /**
     * 发出的消息：发送中（3）转圈，失败（2）显示重发图标
     */
    private void bindStatus(final IMMessage message, CommonViewHolder holder) {
        boolean sent = message.mMsgDirect == 1;
        if (holder.sendingPB != null) {
            holder.sendingPB.setVisibility(sent && message.mMsgStatus == 3 ? View.VISIBLE : View.GONE);
        }
        if (holder.statusIV != null) {
            boolean failed = sent && message.mMsgStatus == 2;
            holder.statusIV.setVisibility(failed ? View.VISIBLE : View.GONE);
            holder.statusIV.setOnClickListener(failed ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.mMsgStatus = 3;
                    message.mResendCount++;
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    IMHelper.getInstance().sendMessage(message);
                }
            } : null);
        }
    }

    private Bundle eventData(IMMessage message) {
        Bundle bundle = buildClickEventData(message);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("key_message", message);
        bundle.putBoolean("key_is_wechat", isWeChat);
        return bundle;
    }

    /**
     * head 为 true 时点的是头像，否则是内容区
     */
    public void handleBindViewClick(IMMessage message, boolean head, IMConversation conversation, Context context, View v) {
        if (head) {
            if (mAdapter != null && mAdapter.getHeadLongClickListener() != null && mAdapter.getConversation() != null) {
                mAdapter.getHeadLongClickListener().onHeadLongClick(mAdapter.getConversation().getMessageIndex(message));
            }
            return;
        }
        ExtensionConfigManager.getInstance().getMsgEvent(message.getMediaType(), message.getShowType())
                .onClick(context, eventData(message));
    }
}
