/*
 * Backs a ListView with the same recent-conversation list. It has three lists: mData holds the
 * message conversations followed by the footer entries, mMessageData holds the messages, and
 * mFooterData holds the footer. Each reset method runs on the main thread, copies its input,
 * clears the stored lists, rebuilds them and then notifies. notifyDataSetChanged itself also
 * reposts to the main thread. getView gets the proxy for each row's contact type and binds the row
 * through it.
 */
package com.fenvolin.lib.im.ui;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMGUFConversation;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.fenvolin.lib.im.extension.ExtensionConfigManager;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.List;

// Adapter of recent contact items listed in UI
class RecentContactAdapterOld extends BaseAdapter {
    
    private List<IMConversation> mData = new ArrayList<IMConversation>();
    private List<IMConversation> mMessageData = new ArrayList<IMConversation>();
    // UFC会话数据
    private List<IMGUFConversation> mFooterData = new ArrayList<IMGUFConversation>();
    private Context mContext;
    /**
     * Used by getViewTypeCount in place of the configured count when the configuration reports 0.
     */
    private int maxAddTypeCount = 100;

    public RecentContactAdapterOld(Context context, List<IMConversation> messageData) {
        mContext = context;
        // After this line mMessageData is never null. A non-null list from the caller is kept by
        // reference.
        this.mMessageData = messageData != null ? messageData : new ArrayList<IMConversation>();
        if (this.mMessageData != null) {
            mData.addAll(this.mMessageData);
        }
    }

    public void resetData(List<IMConversation> messageData) {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            SystemUtils.runInUIThread(() -> resetData(messageData));
            return;
        }

        // messageData may be mMessageData itself, so it is copied before mMessageData is emptied.
        List<IMConversation> source = messageData != null ? new ArrayList<>(messageData) : null;
        mData.clear();
        mMessageData.clear();
        if (source != null && !source.isEmpty()) {
            //添加会话
            mMessageData.addAll(source);
            mData.addAll(mMessageData);
        }
        //添加footer数据
        if (mFooterData != null && !mFooterData.isEmpty()) {
            mData.addAll(mFooterData);
        }
        notifyDataSetChanged();
    }

    public void resetFoldData(List<IMConversation> messageData) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            SystemUtils.runInUIThread(() -> resetFoldData(messageData));
            return;
        }

        // The copy matters because mMessageData is cleared two lines below, and messageData may be
        // that same list.
        List<IMConversation> source = messageData != null ? new ArrayList<>(messageData) : null;
        mData.clear();
        // The footer is cleared before mData is rebuilt, so the result holds only the given
        // conversations.
        mFooterData.clear();
        mMessageData.clear();
        if (source != null && !source.isEmpty()) {
            //添加会话
            mMessageData.addAll(source);
            mData.addAll(mMessageData);
        }
        //添加footer数据
        if (mFooterData != null && !mFooterData.isEmpty()) {
            mData.addAll(mFooterData);
        }
        notifyDataSetChanged();
    }
    
    public void resetFooterData(List<IMGUFConversation> footerData) {
        // A null list is ignored. Use clearFooterData to empty the footer.
        if (footerData == null) {
            return;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            SystemUtils.runInUIThread(() -> resetFooterData(footerData));
            return;
        }
        
        mData.clear();
        mFooterData.clear();
        //添加会话
        if (mMessageData != null && !mMessageData.isEmpty()) {
            mData.addAll(mMessageData);
        }
        //添加footer数据
        if (footerData != null && !footerData.isEmpty()) {
            mFooterData.addAll(footerData);
            mData.addAll(mFooterData);
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {

        // Posting to the main thread lets the reset methods and outside callers notify from any
        // thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            SystemUtils.runInUIThread(() -> notifyDataSetChanged());
            return;
        }

        super.notifyDataSetChanged();
    }

    public void clearFooterData() {
        if (mFooterData != null) {
            mFooterData.clear();
            // 传入副本，resetData 会先清空 mMessageData
            resetData(mMessageData != null ? new ArrayList<>(mMessageData) : null);
        }
    }

    public List<IMConversation> getAllMessageData() {
        return mMessageData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public IMConversation getItem(int position) {
        // Returns null when the position is at or past the end.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int maxViewTypeCount = ExtensionConfigManager.getInstance().getContactViewTypeCount();
        if (maxViewTypeCount == 0) {
            maxViewTypeCount = maxAddTypeCount;
        }
        // Example: if the configuration reports 0 types, the count becomes 100 + 2 = 102.
        // getItemViewType must return a value below this count.
        return maxViewTypeCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The row and participant are read outside the try. Only the configuration lookup is
        // guarded, and a NullPointerException there gives type 0.
        int type = mData.get(position).mParticipant.getContactType();

        int itemViewType = 0;
        try {
            itemViewType = ExtensionConfigManager.getInstance().getContactItemViewType(type);
        } catch (NullPointerException e) {
            ImLog.warn("getItemViewType null", e);
        }

        return itemViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMConversation data = mData.get(position);
        IMContact p = data.mParticipant;

        // The proxy is chosen by contact type, which can differ from the proxy that built a
        // recycled convertView.
        AbsContactItemViewProxy contactShow = ExtensionConfigManager.getInstance().getContactShow(p.getContactType());

        if (convertView == null) {
            convertView = contactShow.newView(mContext, parent);
        }
        try {
            contactShow.bindView(mContext, data, convertView);
            // Stores the proxy on the view so other code can find which proxy bound it.
            convertView.setTag(R.id.im_id_contact_view, contactShow);
        } catch (ClassCastException e) { //复用的 convertView 类型不匹配时重新创建
            convertView = contactShow.newView(mContext, parent);
            contactShow.bindView(mContext, data, convertView);
            convertView.setTag(R.id.im_id_contact_view, contactShow);
        }
        return convertView;
    }

}
