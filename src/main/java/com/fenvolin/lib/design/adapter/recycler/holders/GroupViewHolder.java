package com.fenvolin.lib.design.adapter.recycler.holders;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.AbsAdapterGroup;

import java.util.Collections;
import java.util.List;

import melrelor.data.GroupDataManager;

/**
 * Holder of a group header in an {@link AbsAdapterGroup}. Needs a public (Context, RecyclerView)
 * constructor; implement {@link #bindData(int, int, Object, List)}.
 */
public abstract class GroupViewHolder<G, C> extends AbsViewHolder {

    private int groupIndex = -1;

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public GroupViewHolder(Context context, RecyclerView parent, int layout) {
        super(context, parent, layout);
    }

    /** position is the flat data position (groups and children counted together). */
    protected abstract void bindData(int position, int groupIndex, G group, List<C> children);

    @Override
    public final void bind(int position) {
        GroupDataManager<G, C> data = dataManager();
        if (data == null) {
            groupIndex = -1;
            bindData(position, -1, null, Collections.<C>emptyList());
            return;
        }
        groupIndex = data.getGroupIndex(position);
        bindData(position, groupIndex, getGroup(), getChildren());
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public G getGroup() {
        GroupDataManager<G, C> data = dataManager();
        return data == null || groupIndex < 0 ? null : data.getGroup(groupIndex);
    }

    public List<C> getChildren() {
        GroupDataManager<G, C> data = dataManager();
        return data == null || groupIndex < 0 ? Collections.<C>emptyList() : data.getChildren(groupIndex);
    }

    /** The adapter's listener first, then {@link #onItemClick(int)} with the data position. */
    public void dispatchClick(AbsAdapterGroup.OnGroupClickListener<G, C> listener) {
        if (listener != null && listener.onGroupClick(getDataPosition(), groupIndex, getGroup(), getChildren())) {
            return;
        }
        onItemClick(getDataPosition());
    }

    public boolean dispatchLongClick(AbsAdapterGroup.OnGroupLongClickListener<G, C> listener) {
        if (listener != null && listener.onGroupLongClick(getDataPosition(), groupIndex, getGroup(), getChildren())) {
            return true;
        }
        return onItemLongClick(getDataPosition());
    }

    /** Sends a named event about this group and its children to the adapter's event listener. */
    @SuppressWarnings("unchecked")
    protected void dispatchEvent(String eventName, Bundle extras) {
        if (getAdapter() instanceof AbsAdapterGroup) {
            ((AbsAdapterGroup<G, C>) getAdapter()).dispatchChildrenEvent(eventName, getDataPosition(), groupIndex,
                    getGroup(), getChildren(), extras);
        }
    }

    @SuppressWarnings("unchecked")
    private GroupDataManager<G, C> dataManager() {
        if (getAdapter() instanceof AbsAdapterGroup) {
            return ((AbsAdapterGroup<G, C>) getAdapter()).getDataManager();
        }
        return null;
    }
}
