/*
 * Adapts grouped data, where each group row is followed by its child rows, and places extra header
 * and footer views from a GroupExtraViewHelper around them. A GroupDataManager maps data positions
 * to groups and children. A GroupViewTypeProvider supplies the view types and holder classes, and
 * group types are shifted by GROUP_TYPE_OFFSET so that createHolder can tell them apart from child
 * types. bindViewHolder also fills in GridSLM layout params, flagging the first row of each
 * section as its header and recording where the section starts. Clicks and long clicks go through
 * a binder that chooses the group, child or generic path from the holder's type.
 */
package com.fenvolin.lib.design.adapter.recycler;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.holders.AbsViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.ChildViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.GroupViewHolder;
import com.fenvolin.lib.design.adapter.recycler.superslim.GridSLM;

import java.lang.reflect.Constructor;
import java.util.List;

import melrelor.data.GroupDataManager;
import melrelor.data.SimpleGroupDataManager;
import melrelor.extra.GroupExtraViewHelper;
import melrelor.provider.GroupViewTypeProvider;

public class AbsAdapterGroup<G, C> extends RecyclerView.Adapter {

    /**
     * Each provider group type is added to this value, and createHolder treats any type from this
     * value up to -1 as a group type.
     */
    private static final int GROUP_TYPE_OFFSET = -2147433648;
    /**
     * Written into every item's headerDisplay in bindViewHolder.
     */
    private static final int GRID_SECTION_FLAGS = 17;

    private final GroupExtraViewHelper helper;
    private final GroupDataManager<G, C> dataManager;
    private final GroupViewTypeProvider<G, C> viewTypeProvider;
    private final Context context;

    private Bundle extras;
    private AbsAdapterGroup.OnGroupClickListener<G, C> groupClickListener;
    private AbsAdapterGroup.OnChildClickListener<G, C> childClickListener;
    private AbsAdapterGroup.OnGroupLongClickListener<G, C> groupLongClickListener;
    private AbsAdapterGroup.OnChildLongClickListener<G, C> childLongClickListener;
    private GroupEventListener<G, C> eventListener;

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AbsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AbsAdapterGroup(Context context, GroupViewTypeProvider<G, C> viewTypeProvider) {
        this.context = context;
        this.viewTypeProvider = viewTypeProvider;

        helper = new GroupExtraViewHelper(context);

        // Each adapter builds its own SimpleGroupDataManager, which callers reach through
        // getDataManager.
        dataManager = new SimpleGroupDataManager<>();
    }

    public AbsAdapterGroup(Context context, final Class<? extends GroupViewHolder<G, C>> groupHolderClass
            , final Class<? extends ChildViewHolder<G, C>> childHolderClass) {
        // Single-type provider: every group and every child gets view type 0, so only the two
        // given holder classes are used.
        this(context, new GroupViewTypeProvider<G, C>() {
            @Override
            public Class<? extends GroupViewHolder<G, C>> getGroupViewHolderClass(int viewType) {
                return groupHolderClass;
            }

            @Override
            public Class<? extends ChildViewHolder<G, C>> getChildViewHolderClass(int viewType) {
                return childHolderClass;
            }

            @Override
            public int getChildViewType(int position, int groupPosition, int childPosition, C child) {
                return 0;
            }

            @Override
            public int getGroupViewType(int position, int groupPosition, G group) {
                return 0;
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public GroupDataManager<G, C> getDataManager() {
        return dataManager;
    }

    public GroupExtraViewHelper getHelper() {
        return helper;
    }

    /**
     * view type
     */
    @Override
    public final int getItemViewType(int position) {
        if (helper.isExtraPosition(position, dataManager.getCount())) {
            return getExtraViewType(position);
        }
        return resolveDataViewType(position);
    }

    protected int getExtraViewType(int position) {
        return helper.getExtraViewType(position, dataManager.getCount());
    }

    private int resolveDataViewType(int position) {
        // Data rows lose the header offset before the data manager sees them.
        final int pos = position - helper.getHeaderCount();
        if (dataManager.isGroup(pos)) {
            // group view type
            return getGroupViewType(pos, dataManager.getGroupIndex(pos));
        } else {
            // child view type
            GroupDataManager.ChildPosition childPosition = dataManager.getChildPosition(pos);
            return getChildViewType(pos, childPosition.groupIndex, childPosition.childIndex);
        }
    }

    protected int getGroupViewType(int position, int relativePosition) {
        // relativePosition is the group index in the data manager, while position is the data row.
        final G group = dataManager.getGroup(relativePosition);
        // group view types are shifted into the negative range below zero
        return viewTypeProvider.getGroupViewType(position, relativePosition, group) + GROUP_TYPE_OFFSET;
    }

    protected int getChildViewType(int position, int groupIndex, int childIndex) {
        final C child = dataManager.getChild(groupIndex, childIndex);
        return viewTypeProvider.getChildViewType(position, groupIndex, childIndex, child);
    }

    public AbsViewHolder createHolder(ViewGroup parent, int viewType) {
        final AbsViewHolder viewHolder;
        // Extra types are checked first. A type from GROUP_TYPE_OFFSET to -1 is a group type and
        // is shifted back; for example, provider type 0 arrives as GROUP_TYPE_OFFSET and is 0
        // again here. Any other type is a child type passed on unchanged, so provider group types
        // must be non-negative and child types must not be negative.
        if (helper.isExtraViewType(viewType)) {
            // special view type
            viewHolder = helper.createExtraHolder(viewType);
        } else if (viewType >= GROUP_TYPE_OFFSET && viewType < 0) {
            // group type
            viewHolder = instantiateHolder(
                    viewTypeProvider.getGroupViewHolderClass(viewType - GROUP_TYPE_OFFSET), parent);
        } else {
            // children type
            viewHolder = instantiateHolder(viewTypeProvider.getChildViewHolderClass(viewType), parent);
        }

        viewHolder.setup(viewHolder.itemView, extras, this);

        new HolderClickBinder(viewHolder);
        return viewHolder;
    }

    /**
     * Requires a public (Context, RecyclerView) constructor. Any reflective failure, including an
     * exception thrown inside that constructor, is rethrown as a RuntimeException.
     */
    private AbsViewHolder instantiateHolder(final Class<? extends AbsViewHolder> holderClass, ViewGroup parent) {
        try {
            final Constructor<? extends AbsViewHolder> holderConstructor
                    = holderClass.getConstructor(Context.class, RecyclerView.class);
            return holderConstructor.newInstance(getContext(), parent);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void bindViewHolder(AbsViewHolder holder, int position) {
        final boolean extraType = helper.isExtraPosition(position, dataManager.getCount());
        // 计算所在分组的首个位置
        final int groupFirst;
        int pos = position;
        if (extraType) {
            // 头部视图
            if (helper.isHeaderPosition(position)) {
                pos = position;
                // All header views share section start 0, so only the view at adapter position 0
                // is flagged as a header.
                groupFirst = 0;
            } else {
                // 尾部视图
                groupFirst = helper.getHeaderCount() + dataManager.getCount();
                // Footers form one section that starts right after the data. For example, 1 header
                // and 5 data rows put its start at 6, so only the first footer is flagged.
                pos = position;

            }
        } else {
            // 组数据
            pos = position - helper.getHeaderCount();
            // The manager answers in data positions, so the header count is added back before
            // comparing with the adapter position.
            groupFirst = dataManager.getGroupHeaderPosition(pos) + helper.getHeaderCount();
        }

        final View v = holder.itemView;
        final GridSLM.LayoutParams lp = GridSLM.LayoutParams
                .from(v.getLayoutParams());
        // The params are rebuilt from the view's current ones and set again on every bind, because
        // a recycled holder can move to another section.
        lp.headerDisplay = GRID_SECTION_FLAGS;
        lp.isHeader = position == groupFirst;
        lp.setFirstPosition(groupFirst);
        v.setLayoutParams(lp);

        // Extra views store their adapter position, and data rows store their data position.
        holder.setDataPosition(pos);
        holder.bind(pos);
    }

    @Override
    public int getItemCount() {
        // The row count is the manager's data rows plus the helper's extras.
        return dataManager.getCount() + helper.getExtraCount();
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void dispatchChildrenEvent(String eventName, int position, int groupIndex, G group
            , List<C> children, Bundle extras) {
        // Both dispatch methods drop the event when no listener is set.
        if (this.eventListener != null) {
            this.eventListener.onChildrenEvent(eventName, position, groupIndex, group, children, extras);
        }
    }

    public void dispatchChildEvent(String eventName, int position, int groupIndex, G group
            , int childIndex, C child, Bundle extras) {
        if (this.eventListener != null) {
            this.eventListener.onChildEvent(eventName, position, groupIndex, group, childIndex, child, extras);
        }
    }

    public void setEventListener(GroupEventListener<G, C> listener) {
        this.eventListener = listener;
    }

    /**
     * event listener
     */
    public interface GroupEventListener<G, C> {
        void onChildrenEvent(String eventName, int position, int groupIndex, G group
                , List<C> childRen, Bundle extras);

        void onChildEvent(String event, int position, int groupIndex, G group, int childIndex
                , C child, Bundle extras);
    }

    public interface OnGroupClickListener<G, C> {
        boolean onGroupClick(int position, int groupIndex, G group, List<C> children);
    }

    public interface OnChildClickListener<G, C> {
        boolean onChildClick(int position, int groupIndex, G group, int childIndex, C child);
    }

    public void setGroupClickListener(OnGroupClickListener<G, C> listener) {
        this.groupClickListener = listener;
    }

    public void setChildClickListener(OnChildClickListener<G, C> listener) {
        this.childClickListener = listener;
    }

    public interface OnGroupLongClickListener<G, C> {
        boolean onGroupLongClick(int position, int groupIndex, G groupData, List<C> children);
    }

    public interface OnChildLongClickListener<G, C> {
        boolean onChildLongClick(int position, int groupIndex, G groupData, int childIndex, C child);
    }

    public void setGroupLongClickListener(OnGroupLongClickListener<G, C> listener) {
        this.groupLongClickListener = listener;
    }

    public void setChildLongClickListener(OnChildLongClickListener<G, C> listener) {
        this.childLongClickListener = listener;
    }

    /**
     * helper class, unified click event
     */
    private class HolderClickBinder implements View.OnClickListener, View.OnLongClickListener {
        private final AbsViewHolder holder;

        public HolderClickBinder(AbsViewHolder holder) {
            this.holder = holder;

            this.holder.itemView.setOnClickListener(this);
            this.holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (!isPositionValid(holder)) {
                return;
            }
            // Group and child holders receive the matching listener, which may be null. Any other
            // holder handles the click itself with its adapter position.
            if (holder instanceof GroupViewHolder) {
                ((GroupViewHolder) holder).dispatchClick(groupClickListener);
            } else if (holder instanceof ChildViewHolder) {
                ((ChildViewHolder) holder).dispatchClick(childClickListener);
            } else {
                holder.onItemClick(holder.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (!isPositionValid(holder)) {
                return false;
            }
            if (holder instanceof GroupViewHolder) {
                return ((GroupViewHolder) holder).dispatchLongClick(groupLongClickListener);
            } else if (holder instanceof ChildViewHolder) {
                return ((ChildViewHolder) holder).dispatchLongClick(childLongClickListener);
            } else {
                return holder.onItemLongClick(holder.getAdapterPosition());
            }
        }

        /**
         * Rejects holders with no adapter position and holders whose stored data position is
         * negative.
         */
        private boolean isPositionValid(AbsViewHolder holder) {
            if (this.holder.getAdapterPosition() <= RecyclerView.NO_POSITION) {
                return false;
            }

            if (this.holder.getDataPosition() <= -1) {
                return false;
            }

            return true;
        }
    }
}
