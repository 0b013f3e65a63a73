/*
 * Backs a RecyclerView list of recent conversations. The list shows the message conversations
 * first and the footer conversations after them. Three lists hold the state: mMessageData has the
 * conversations, mFooterData has the footer entries, and mInnerData has the two joined. Each reset
 * method first reposts itself to the main thread if it was called from another thread. It then
 * rebuilds the joined list, passes it to replaceData and calls notifyDataSetChanged. Creating
 * views, binding them, choosing view types and deciding full span are all handed to the proxy that
 * ExtensionConfigManager returns for a contact type or view type.
 */
package com.fenvolin.lib.im.ui;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMGUFConversation;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.fenvolin.lib.im.extension.ExtensionConfigManager;
import com.fenvolin.lib.im.ui.wechatmsg.BaseIMByRecyclerViewAdapter;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import me.jingbin.library.ByRecyclerView;

public class RecentContactAdapter extends BaseIMByRecyclerViewAdapter<IMConversation, RecyclerView.ViewHolder> {

    /**
     * Footer conversations are added to this list as IMConversation, so the list is always the
     * current mMessageData followed by the current mFooterData, or only mMessageData after
     * resetFoldData.
     */
    private List<IMConversation> mInnerData = new ArrayList<>();
    private List<IMConversation> mMessageData = new ArrayList<>();
    // UFC 会话数据
    private List<IMGUFConversation> mFooterData = new ArrayList<>();

    private Context mContext;

    public RecentContactAdapter(Context context, List<IMConversation> messageData) {
        mContext = context;
        if (messageData != null) {
            // The caller's list is kept by reference, not copied, so later changes the caller
            // makes to it show up in mMessageData and in getAllMessageData.
            this.mMessageData = messageData;
            mInnerData.addAll(this.mMessageData);
        }

        setupData(mInnerData);
    }

    public void resetData(List<IMConversation> messageData) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            SystemUtils.runInUIThread(() -> resetData(messageData));
            return;
        }
        // Building into a fresh list first means mInnerData can be cleared safely afterwards.
        // Example: 3 messages plus 1 footer entry gives 4 rows, with the footer entry at index 3.
        final List<IMConversation> data = new ArrayList<>();

        if (messageData != null && !messageData.isEmpty()) {
            //添加会话
            data.addAll(messageData);
        }
        //添加footer数据
        if (mFooterData != null && !mFooterData.isEmpty()) {
            data.addAll(mFooterData);
        }
        // If messageData is the same object as mMessageData, it already holds the new messages
        // and is left as is. The combined list was already copied into data above.
        if (messageData != mMessageData) {
            mMessageData.clear();
            if (messageData != null)
                mMessageData.addAll(messageData);
        }
        mInnerData.clear();
        mInnerData.addAll(data);
        setupData(data);
        notifyDataSetChanged();
    }

    public void resetFoldData(List<IMConversation> messageData) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            SystemUtils.runInUIThread(() -> resetFoldData(messageData));
            return;
        }

        // The footer entries are left out of data and mFooterData is emptied, so the list ends up
        // holding only the given conversations until resetFooterData is called again.
        final List<IMConversation> data = new ArrayList<>();
        if (messageData != null && !messageData.isEmpty()) {
            //添加会话
            data.addAll(messageData);
        }
        mFooterData.clear();
        if (messageData != mMessageData) {
            mMessageData.clear();
            if (messageData != null)
                mMessageData.addAll(messageData);
        }
        mInnerData.clear();
        mInnerData.addAll(data);
        setupData(data);
        notifyDataSetChanged();
    }

    public void resetFooterData(List<IMGUFConversation> footerData) {
        // A null footer list is ignored and does not clear the footer. Use clearFooterData to
        // remove footer entries.
        if (footerData == null) {
            return;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            SystemUtils.runInUIThread(() -> resetFooterData(footerData));
            return;
        }
        final List<IMConversation> data = new ArrayList<>();
        //添加会话
        if (mMessageData != null && !mMessageData.isEmpty()) {
            data.addAll(mMessageData);
        }
        //添加 footer 数据
        if (footerData != null && !footerData.isEmpty()) {
            data.addAll(footerData);
        }
        // The footer is copied after data is built, so the rows appear as the stored messages
        // followed by the new footer entries.
        mFooterData.clear();
        if (footerData != null) {
            mFooterData.addAll(footerData);
        }
        mInnerData.clear();
        mInnerData.addAll(data);
        setupData(data);
        notifyDataSetChanged();
    }

    /**
     * The footer is emptied before resetData runs, so the rebuilt list holds only the message
     * conversations.
     */
    public void clearFooterData() {
        if (mFooterData != null) {
            mFooterData.clear();
            // 传入副本，resetData 会先清空 mMessageData
            resetData(mMessageData != null ? new ArrayList<>(mMessageData) : null);
        }
    }

    private void setupData(List<IMConversation> data) {
        replaceData(data);
    }

    @Override
    public IMConversation getItemData(int position) {
        // Returns null for an out-of-range position or on any error instead of throwing.
        return getItemDataSafely(position);
    }

    public List<IMConversation> getAllMessageData() {
        // Returns the live list. Changes made to it take effect at the next rebuild that reads
        // mMessageData, such as resetFooterData.
        return mMessageData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the value returned by getItemViewType, and it is also used here as the key
        // for getContactShow. Every proxy's view types must therefore resolve back to a proxy.
        AbsContactItemViewProxy contactShow = ExtensionConfigManager.getInstance().getContactShow(viewType);
        View view = contactShow.newView(mContext, viewGroup);
        if (view != null) {
            // Stores the proxy on the view so code holding only the view can find which proxy
            // created it.
            view.setTag(R.id.im_id_contact_view, contactShow);
        }

        return contactShow.onCreateViewHolder(viewGroup, view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            // If the position is out of range, the method returns without binding, and the holder
            // keeps whatever it showed before.
            if (position < 0 || position >= getData().size() || getData() == null) {
                ImLog.warn("RecentContactAdapter onBindViewHolder: Invalid position " + position + ", data size: " + (getData() != null ? getData().size() : "null"));
                return;
            }
            
            IMConversation data = getData().get(position);
            // Rows whose conversation or participant is null are left unbound.
            if (data == null || data.mParticipant == null) {
                return;
            }

            // The proxy is looked up by view type, matching onCreateViewHolder, so the holder is
            // bound by the same kind of proxy that created it.
            AbsContactItemViewProxy contactShow = ExtensionConfigManager.getInstance().getContactShow(getItemViewType(position));
            contactShow.onBindViewHolder(viewHolder, data, position);
        } catch (IndexOutOfBoundsException e) {
            ImLog.error("RecentContactAdapter onBindViewHolder IndexOutOfBoundsException: position=" + position + ", dataSize=" + (getData() != null ? getData().size() : "null"), e);
        } catch (Exception e) {
            ImLog.error("RecentContactAdapter onBindViewHolder Exception: position=" + position, e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // An invalid position, a missing participant or any exception gives view type 0.
            if (position < 0 || position >= getData().size() || getData() == null) {
                ImLog.warn("RecentContactAdapter getItemViewType: Invalid position " + position + ", data size: " + (getData() != null ? getData().size() : "null"));
                return 0;
            }
            
            IMConversation data = getData().get(position);
            if (data == null || data.mParticipant == null) {
                return 0;
            }

            // The proxy is chosen by the participant's contact type. That proxy then picks the
            // view type for this conversation.
            return ExtensionConfigManager.getInstance().getContactShow(data.mParticipant.getContactType()).getItemViewType(data);
        } catch (IndexOutOfBoundsException e) {
            ImLog.error("RecentContactAdapter getItemViewType IndexOutOfBoundsException: position=" + position + ", dataSize=" + (getData() != null ? getData().size() : "null"), e);
            return 0;
        } catch (Exception e) {
            ImLog.error("RecentContactAdapter getItemViewType Exception: position=" + position, e);
            return 0;
        }
    }
    
    /**
     * 安全获取 position 对应的数据
     */
    private IMConversation getItemDataSafely(int position) {
        try {
            if (position < 0 || position >= getData().size() || getData() == null) {
                return null;
            }
            return getData().get(position);
        } catch (IndexOutOfBoundsException e) {
            ImLog.error("RecentContactAdapter getItemDataSafely IndexOutOfBoundsException: position=" + position + ", dataSize=" + (getData() != null ? getData().size() : "null"), e);
            return null;
        } catch (Exception e) {
            ImLog.error("RecentContactAdapter getItemDataSafely Exception: position=" + position, e);
            return null;
        }
    }

    public boolean isFullSpan(int position) {
        try {
            // position is an index into the adapter's data, not a layout position. Any failure
            // gives false, so the item takes a single span.
            if (position < 0 || position >= getData().size() || getData() == null) {
                return false;
            }
            
            IMConversation data = getItemDataSafely(position);
            if (data == null) {
                return false;
            }
            
            return ExtensionConfigManager.getInstance().getContactShow(getItemViewType(position)).isFullSpan(position, data);
        } catch (IndexOutOfBoundsException e) {
            ImLog.error("RecentContactAdapter isFullSpan IndexOutOfBoundsException: position=" + position + ", dataSize=" + (getData() != null ? getData().size() : "null"), e);
            return false;
        } catch (Exception e) {
            ImLog.error("RecentContactAdapter isFullSpan Exception: position=" + position, e);
            return false;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Only StaggeredGridLayoutManager layout params are changed. Other layout managers are
        // left as they are.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();

        ByRecyclerView recyclerView = getRecyclerView();

        // The layout position is shifted back by the count of custom top items before it is passed
        // to isFullSpan. Example: with 1 top item, layout position 5 is data index 4. This block
        // only ever sets full span to true.
        if (lp != null && recyclerView != null && lp instanceof StaggeredGridLayoutManager.LayoutParams && (recyclerView.c(holder.getLayoutPosition())
                || recyclerView.d(holder.getLayoutPosition())
                || recyclerView.e(holder.getLayoutPosition())
                || recyclerView.f(holder.getLayoutPosition())
                || recyclerView.b(holder.getLayoutPosition())
                || isFullSpan(holder.getLayoutPosition() - recyclerView.getCustomTopItemViewCount())
        )) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes whenever rows shift.
        return position;
    }
}
