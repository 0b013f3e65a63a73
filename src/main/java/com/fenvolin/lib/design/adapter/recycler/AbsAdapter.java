/*
 * Adapts a list of data items together with extra header and footer views handled by an
 * ExtraViewHelper. Adapter positions become list indices by subtracting the helper's header count.
 * Data rows take their view types from the ViewTypeProvider, and extra rows take theirs from the
 * helper. Every created holder is given the shared extras Bundle and this adapter through setup,
 * then a click binder that sends clicks either to the registered listeners or to the holder
 * itself. Named events raised by holders go to an optional ItemEventListener.
 */
package com.fenvolin.lib.design.adapter.recycler;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.holders.AbsViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import melrelor.extra.ExtraViewHelper;
import melrelor.provider.ViewTypeProvider;

/**
 * A base RecyclerView.Adapter
 *
 * <p>
 * Item view holders are created by reflection from the {@link ItemViewHolder} classes given by a
 * {@link ViewTypeProvider}; extra views are handled by an {@link ExtraViewHelper}.
 * </p>
 *
 * @param <Data> entity type for create {@link ItemViewHolder} to show entityEntity
 */
public class AbsAdapter<Data> extends RecyclerView.Adapter {

    private final Context context;
    private final ExtraViewHelper helper;
    /**
     * Held by reference, and a list given to the constructor is not copied. Callers that change it
     * must notify the adapter themselves.
     */
    private final List<Data> items;
    private final ViewTypeProvider<Data> viewTypeProvider;
    /**
     * Passed to setup for each holder at creation, so holders created earlier keep the Bundle they
     * got.
     */
    private Bundle extras;
    private OnItemClickListener<Data> itemClickListener;
    private OnItemLongClickListener<Data> itemLongClickListener;
    private ItemEventListener<Data> eventListener;
    private ItemTouchHelper itemTouchHelper;

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come from createHolder, which always returns an AbsViewHolder, so this cast
        // holds.
        bindViewHolder((AbsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItemTouchHelper(ItemTouchHelper touchHelper) {
        itemTouchHelper = touchHelper;
    }

    public ItemTouchHelper getItemTouchHelper() {
        if (itemTouchHelper != null) {
            return itemTouchHelper;
        }
        return null;
    }

    /**
     * instantiate adapter with a view type provider
     */
    public AbsAdapter(Context context, ViewTypeProvider<Data> viewTypeProvider) {
        this(context, viewTypeProvider, new ArrayList<Data>());
    }

    /**
     * instantiate adapter with a view type provider and data list
     */
    public AbsAdapter(Context context, ViewTypeProvider<Data> viewTypeProvider, List<Data> items) {
        this.context = context;
        this.items = items;
        this.viewTypeProvider = viewTypeProvider;
        helper = new ExtraViewHelper(context);
    }

    /**
     * instantiate adapter with a single view-holder class
     */
    public AbsAdapter(Context context, final Class<? extends ItemViewHolder<Data>> holderClass, List<Data> list) {
        // Single-type provider: every data row gets view type 0 and the same holder class.
        this(context, new ViewTypeProvider<Data>() {
            @Override
            public Class<? extends ItemViewHolder<? extends Data>> getViewHolderClass(int viewType) {
                return holderClass;
            }

            @Override
            public int getViewType(int position, Data data) {
                return 0;
            }
        }, list);
    }

    /**
     * instantiate adapter with a single view-holder class
     */
    public AbsAdapter(Context context, Class<? extends ItemViewHolder<Data>> holderClass) {
        this(context, holderClass, new ArrayList<Data>());
    }


    public final Context getContext() {
        return context;
    }

    public ExtraViewHelper getHelper() {
        return helper;
    }

    /**
     * set view-holder instance extras
     *
     * @param extra extra info
     */
    public void setExtras(Bundle extra) {
        this.extras = extra;
    }

    @Override
    public final int getItemViewType(int position) {
        // The helper recognises header and footer positions from the adapter position and the list
        // size, and every other position is a data row.
        if (helper.isExtraPosition(position, items.size())) {
            return getExtraViewType(position);
        }
        return getDataViewType(position);
    }

    protected int getExtraViewType(int position) {
        return helper.getExtraViewType(position, items.size());
    }

    protected int getDataViewType(int position) {
        // For example, with 2 header views, adapter position 5 becomes list index 3, and the
        // provider sees that index and its item.
        final int newPosition = position - helper.getHeaderCount();
        final Data entity = items.get(newPosition);
        return viewTypeProvider.getViewType(newPosition, entity);
    }

    /**
     * entity set methods
     */
    public Data getItem(int position) {
        // Takes a list index, not an adapter position. An empty list, or an index equal to or past
        // the size, gives null instead of an exception.
        if (items == null || items.isEmpty() || items.size() <= position) {
            return null;
        }

        return items.get(position);
    }

    public List<Data> getItems() {
        return items;
    }

    public final AbsViewHolder createHolder(ViewGroup parent, int viewType) {
        AbsViewHolder viewHolder;
        if (helper.isExtraViewType(viewType)) {
            viewHolder = helper.createExtraHolder(viewType);
        } else {
            final Class<? extends ItemViewHolder<? extends Data>> holderClass = viewTypeProvider.getViewHolderClass(viewType);
            try {
                final Constructor<? extends ItemViewHolder<? extends Data>> holderConstructor
                        = holderClass.getConstructor(Context.class, RecyclerView.class);
                viewHolder = holderConstructor.newInstance(getContext(), parent);
            } catch (Exception e) {
                // An exception thrown inside the holder's constructor arrives wrapped in
                // InvocationTargetException, so its cause is rethrown. Errors without a cause,
                // such as a missing constructor, are wrapped unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw new RuntimeException(cause);
                }
                throw new RuntimeException(e);
            }
        }

        // Extra holders and data holders alike receive the current extras Bundle and this adapter.
        viewHolder.setup(viewHolder.itemView, extras, this);

        // No reference needs keeping, because the binder registers itself as the item view's click
        // and long-click listener in its constructor.
        new HolderClickBinder(viewHolder);

        return viewHolder;
    }

    public final void bindViewHolder(AbsViewHolder holder, int position) {
        int newPosition = position;
        // Extra positions pass through unchanged and data positions lose the header offset. With
        // an empty list no shift is applied.
        if (!helper.isExtraPosition(position, items.size()) && !items.isEmpty()) {
            newPosition = position - helper.getHeaderCount();
        }
        // The click binder checks this stored data position before it dispatches anything.
        holder.setDataPosition(newPosition);
        holder.bind(newPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    public final int getItemCount() {
        // For example, 4 data items plus a helper reporting 2 extras gives 6 rows.
        return getDataCount() + helper.getExtraCount();
    }

    public int getDataCount() {
        // A null or empty list counts as zero items.
        if (items != null && !items.isEmpty()) {
            return items.size();
        }
        return 0;
    }

    /**
     * set Click Listeners
     */
    public void setItemClickListener(OnItemClickListener<Data> listener) {
        itemClickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener<Data> listener) {
        itemLongClickListener = listener;
    }

    /**
     * Click listener event
     */
    public interface OnItemClickListener<Data> {
        /**
         * click callback
         *
         * @param position   position of item
         * @param entityData clicked item
         */
        boolean onItemClick(int position, Data entityData);
    }

    /**
     * Long click listener event
     */
    public interface OnItemLongClickListener<Data> {
        /**
         * long click callback
         *
         * @param position  click position
         * @param item clicked item
         */
        boolean onItemLongClick(int position, Data item);
    }

    public final void dispatchEvent(String eventName, int position, Data item, Bundle extra) {
        // Events are dropped when no listener is set.
        if (eventListener != null) {
            eventListener.onItemEvent(eventName, position, item, extra);
        }
    }

    public final void setEventListener(ItemEventListener listener) {
        eventListener = listener;
    }

    public interface ItemEventListener<Data> {

        void onItemEvent(String event, int position, Data item, Bundle extras);
    }

    /**
     * helper class, routes item view clicks and long clicks to the holder
     */
    private class HolderClickBinder implements View.OnClickListener, View.OnLongClickListener {
        private final AbsViewHolder holder;

        private HolderClickBinder(AbsViewHolder holder) {
            this.holder = holder;

            this.holder.itemView.setOnClickListener(this);
            this.holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (!isPositionValid(holder)) {
                return;
            }
            // ItemViewHolder instances dispatch to the adapter's item listener, which may be null.
            // Other holders, such as extra views, handle the click themselves with their adapter
            // position.
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).dispatchClick(itemClickListener);
            } else {
                holder.onItemClick(holder.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (!isPositionValid(holder)) {
                return false;
            }
            if (holder instanceof ItemViewHolder) {
                return ((ItemViewHolder) holder).dispatchLongClick(itemLongClickListener);
            } else {
                return holder.onItemLongClick(holder.getAdapterPosition());
            }
        }

        /**
         * Rejects clicks on holders with no adapter position, such as ones being removed, and on
         * holders whose stored data position is negative.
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
