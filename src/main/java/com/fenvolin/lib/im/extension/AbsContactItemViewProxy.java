package com.fenvolin.lib.im.extension;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.IMConversation;

/**
 * 最近联系人列表里一种联系人的视图：CreateView 建行，bindViewHolder 找出行里的视图，handleContact 填数据，
 * onItemClick 处理点击。列表的 viewType 就是联系人类型
 */
public abstract class AbsContactItemViewProxy {

    /**
     * RecyclerView 的 holder，带着 bindViewHolder 给出的视图集合
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public final Object holder;

        public ContactViewHolder(View itemView, Object holder) {
            super(itemView);
            this.holder = holder;
        }
    }

    protected Context mContext;

    /**
     * The row's view. Proxies that build their holder in onCreateViewHolder (the ad rows) keep
     * this default and get no content view.
     */
    protected View CreateView(Context context, ViewGroup parent) {
        return null;
    }

    /** The views of the row, found once; none without a content view. */
    protected Object bindViewHolder(Context context, View convertView) {
        return null;
    }

    /** Fills the row; reached only for rows that bindViewHolder gave views for. */
    protected void handleContact(Context context, Object holder, IMConversation conversation) {
    }

    public abstract void onItemClick(Context context, IMConversation conversation);

    public View newView(Context context, ViewGroup parent) {
        mContext = context;
        return CreateView(context, parent);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, View contentView, int viewType) {
        Context context = parent.getContext();
        if (mContext == null) {
            mContext = context;
        }
        View itemView = contentView != null ? contentView : new View(context);
        return new ContactViewHolder(itemView, contentView != null ? bindViewHolder(context, contentView) : null);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, IMConversation conversation, int position) {
        if (!(holder instanceof ContactViewHolder) || ((ContactViewHolder) holder).holder == null) {
            return;
        }
        handleContact(holder.itemView.getContext(), ((ContactViewHolder) holder).holder, conversation);
    }

    /**
     * 列表里的 viewType：联系人类型
     */
    public int getItemViewType(IMConversation conversation) {
        return conversation.mParticipant == null ? 0 : conversation.mParticipant.getContactType();
    }

    /**
     * 多列排布时是否占满一行；联系人行占满，广告等小格子覆写
     */
    public boolean isFullSpan(int position, IMConversation conversation) {
        return true;
    }

    /**
     * 通知栏里是否隐藏这类联系人的名字
     */
    public boolean notificationHideTitle() {
        return false;
    }
}
