/*
 * Adapts a flat List of data items to a RecyclerView, with optional header and footer rows around
 * it. The header/footer manager supplies the types and holders of its own rows. For every other
 * row, a resolver supplies the view type and a holder class that is built by reflection. Each
 * holder is initialized with this adapter and its extras and wired to a click handler that passes
 * on the adapter's current click listeners when a click arrives. Holders receive list indexes for
 * data rows and raw adapter positions for header/footer rows.
 */
package melrelor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import melrelor.binding.ViewTypeResolver;
import melrelor.headerfooter.HeaderFooterManager;
import melrelor.holder.BaseViewHolder2;
import melrelor.holder.ClickableViewHolder;

public class ItemAdapter<Data>
        extends RecyclerView.Adapter {
    /**
     * Kept by reference, so changes made through getItems() or through the caller's own reference
     * are what the adapter reads.
     */
    private final List<Data> items;
    private final ViewTypeResolver<Data> typeFactory;
    private final HeaderFooterManager headerFooter;
    private ItemClickListener<Data> clickListener;
    private ItemLongClickListener<Data> longClickListener;
    private Bundle extras;
    private ItemEventListener<Data> eventListener;
    /**
     * Only stored and returned here; no other code in this class uses it.
     */
    private ItemTouchHelper touchHelper;

    private final Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItemTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public ItemTouchHelper getItemTouchHelper() {
        return touchHelper;
    }

    public ItemAdapter(Context context, ViewTypeResolver<Data> typeFactory) {
        // Starts with a new, empty list.
        this(context, typeFactory, new ArrayList());
    }

    public ItemAdapter(Context context, ViewTypeResolver<Data> typeFactory, List<Data> items) {
        this.context = context;
        this.items = items;
        this.typeFactory = typeFactory;
        headerFooter = new HeaderFooterManager(context);
    }

    /**
     * Single-holder setup in which every data item resolves to view type 0 and to holderClass.
     */
    public ItemAdapter(Context context, final Class<? extends ClickableViewHolder<Data>> holderClass, List<Data> items) {
        this(context, new ViewTypeResolver<Data>() {

            @Override
            public Class<? extends ClickableViewHolder<? extends Data>> getHolderClass(int type) {
                return holderClass;
            }


            @Override
            public int getViewType(int position, Data data) {
                return 0;
            }
        }, items);
    }

    public ItemAdapter(Context context, Class<? extends ClickableViewHolder<Data>> holderClass) {
        this(context, holderClass, new ArrayList());
    }

    public final Context getContext() {
        return context;
    }

    public HeaderFooterManager getHeaderFooter() {
        return headerFooter;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public final int getItemViewType(int position) {
        // Header/footer rows are checked first; only the remaining positions index into items.
        if (headerFooter.isHeaderFooter(position, items.size())) {
            return getHeaderFooterType(position);
        }
        return getDataItemViewType(position);
    }

    protected int getHeaderFooterType(int position) {
        return headerFooter.getType(position, items.size());
    }

    protected int getDataItemViewType(int position) {
        // After the header rows are removed, the position is a list index, and the resolver
        // receives that index rather than the adapter position. For example, with 1 header,
        // adapter position 4 reads items.get(3).
        position -= headerFooter.getHeaderCount();
        Data data = items.get(position);
        return typeFactory.getViewType(position, data);
    }

    public Data getItem(int position) {
        // Returns null instead of throwing when the list is null, empty, or too short for
        // position.
        if ((items == null) || (items.isEmpty()) || (items.size() <= position)) {
            return null;
        }
        return items.get(position);
    }

    public List<Data> getItems() {
        return items;
    }

    /**
     * Header/footer types are matched first, and any other type is passed to the resolver.
     * Construction needs a public (Context, RecyclerView) constructor and a parent that is a
     * RecyclerView.
     */
    public final BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder2 holder;
        if (headerFooter.isCustomViewType(viewType)) {
            holder = headerFooter.getCustomViewHolder(viewType);
        } else {
            Class<? extends ClickableViewHolder<? extends Data>> holderClass = typeFactory.getHolderClass(viewType);
            try {
                @SuppressWarnings("unchecked") Constructor<? extends ClickableViewHolder<? extends Data>> constructor = (Constructor<? extends ClickableViewHolder<? extends Data>>) (((Class<?>) holderClass).getConstructor(Context.class, RecyclerView.class));
                holder = constructor.newInstance(getContext(), parent);
            } catch (Exception e) {
                // An exception thrown by the holder's constructor arrives wrapped, so its cause is
                // rethrown and the holder's own error surfaces. An exception without a cause is
                // wrapped as it is.
                Throwable t = e.getCause();
                if (t != null) {
                    throw new RuntimeException(t);
                }
                throw new RuntimeException(e);
            }
        }
        holder.init(holder.itemView, extras, this);
        // The handler attaches itself to the item view, so no reference to it is kept.
        new ItemClickHandler(holder);
        return holder;
    }

    /**
     * Only data rows are shifted to list indexes, and only when the list is not empty; every other
     * row is bound with its raw adapter position.
     */
    public final void bindViewHolder(BaseViewHolder2 holder, int position) {
        if ((!headerFooter.isHeaderFooter(position, items.size()))
                && (!items.isEmpty())) {
            position -= headerFooter.getHeaderCount();
        }
        holder.setPosition(position);
        holder.bind(position);
    }


    @Override
    @Deprecated
    public final int getItemCount() {
        // Header/footer rows are counted on top of the data rows, and getDataCount reports 0 for a
        // null or empty list.
        return getDataCount() + headerFooter.getCount();
    }

    public int getDataCount() {
        if ((items == null) || (items.isEmpty())) {
            return 0;
        }
        return items.size();
    }

    public void setItemClickListener(ItemClickListener<Data> listener) {
        clickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener<Data> listener) {
        longClickListener = listener;
    }

    public final void dispatchEvent(String eventName, int position, Data item, Bundle extras) {
        // Events are dropped when no event listener is set.
        if (eventListener != null) {
            eventListener.onEvent(eventName, position, item, extras);
        }
    }

    public final void setEventListener(ItemEventListener listener) {
        eventListener = listener;
    }

    public static abstract interface ItemEventListener<Data> {
        public abstract void onEvent(String eventName, int position, Data item,
                                     Bundle extras);
    }

    public static abstract interface ItemLongClickListener<Data> {
        public abstract boolean onItemLongClick(int position, Data item);
    }

    public static abstract interface ItemClickListener<Data> {
        public abstract boolean onItemClick(int position, Data item);
    }

    /**
     * Per-holder click router: a ClickableViewHolder receives the adapter's current click or
     * long-click listener, and any other holder runs its own performClick or performLongClick with
     * the adapter position.
     */
    private class ItemClickHandler
            implements View.OnClickListener, View.OnLongClickListener {
        private final BaseViewHolder2 holder;

        private ItemClickHandler(BaseViewHolder2 holder) {
            this.holder = holder;
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips holders whose adapter position or data position is negative.
            if (!isValidHolder(holder)) {
                return;
            }
            if ((holder instanceof ClickableViewHolder)) {
                ((ClickableViewHolder) holder).setClickListener(clickListener);
            } else {
                holder.performClick(holder.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!isValidHolder(holder)) {
                return false;
            }
            if ((holder instanceof ClickableViewHolder)) {
                return ((ClickableViewHolder) holder).setLongClickListener(longClickListener);
            }
            return holder.performLongClick(holder.getAdapterPosition());
        }

        private boolean isValidHolder(BaseViewHolder2 holder) {
            // -1 is RecyclerView's NO_POSITION.
            if (holder.getAdapterPosition() <= -1) {
                return false;
            }
            if (holder.getDataPosition() <= -1) {
                return false;
            }
            return true;
        }
    }
}
