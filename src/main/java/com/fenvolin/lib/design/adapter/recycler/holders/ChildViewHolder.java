package com.fenvolin.lib.design.adapter.recycler.holders;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.AbsAdapterGroup;

import melrelor.data.GroupDataManager;

/**
 * Holder of a child item in an {@link AbsAdapterGroup}. Needs a public (Context, RecyclerView)
 * constructor; implement {@link #bindData(int, int, Object, int, Object)}.
 */
public abstract class ChildViewHolder<G, C> extends AbsViewHolder {

    private int groupIndex = -1;
    private int childIndex = -1;

    public ChildViewHolder(View itemView) {
        super(itemView);
    }

    public ChildViewHolder(Context context, RecyclerView parent, int layout) {
        super(context, parent, layout);
    }

    /** position is the flat data position (groups and children counted together). */
    protected abstract void bindData(int position, int groupIndex, G group, int childIndex, C child);

    @Override
    public final void bind(int position) {
        GroupDataManager<G, C> data = dataManager();
        if (data == null) {
            groupIndex = -1;
            childIndex = -1;
            bindData(position, -1, null, -1, null);
            return;
        }
        GroupDataManager.ChildPosition childPosition = data.getChildPosition(position);
        groupIndex = childPosition.groupIndex;
        childIndex = childPosition.childIndex;
        bindData(position, groupIndex, getGroup(), childIndex, getChild());
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public G getGroup() {
        GroupDataManager<G, C> data = dataManager();
        return data == null || groupIndex < 0 ? null : data.getGroup(groupIndex);
    }

    public C getChild() {
        GroupDataManager<G, C> data = dataManager();
        return data == null || groupIndex < 0 || childIndex < 0 ? null : data.getChild(groupIndex, childIndex);
    }

    /** The adapter's listener first, then {@link #onItemClick(int)} with the data position. */
    public void dispatchClick(AbsAdapterGroup.OnChildClickListener<G, C> listener) {
        if (listener != null && listener.onChildClick(getDataPosition(), groupIndex, getGroup(), childIndex, getChild())) {
            return;
        }
        onItemClick(getDataPosition());
    }

    public boolean dispatchLongClick(AbsAdapterGroup.OnChildLongClickListener<G, C> listener) {
        if (listener != null && listener.onChildLongClick(getDataPosition(), groupIndex, getGroup(), childIndex, getChild())) {
            return true;
        }
        return onItemLongClick(getDataPosition());
    }

    /** Sends a named event about this child to the adapter's event listener. */
    @SuppressWarnings("unchecked")
    protected void dispatchEvent(String eventName, Bundle extras) {
        if (getAdapter() instanceof AbsAdapterGroup) {
            ((AbsAdapterGroup<G, C>) getAdapter()).dispatchChildEvent(eventName, getDataPosition(), groupIndex,
                    getGroup(), childIndex, getChild(), extras);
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
