/*
 * Adapts a list of data items to a RecyclerView, with header and footer rows from a
 * HeaderFooterAdapter placed before and after the data rows. Adapter positions run headers first,
 * then data, then footers. getItemViewType and bindItemViewHolder subtract the header count to
 * reach a data index, while header and footer positions go to the helper unchanged. Data rows get
 * their view type and holder class from an ItemTypeResolver, and holders are built by reflection
 * through a (Context, RecyclerView) constructor. Each created holder gets a ViewClickHandler,
 * which forwards clicks either to TouchHolder dispatch methods with the stored callbacks or to the
 * holder's own click methods.
 */
package framework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import framework.headerfooter.HeaderFooterAdapter;
import framework.holder.BaseHolder;
import framework.holder.TouchHolder;
import framework.typeresolve.ItemTypeResolver;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class SlimListAdapter<Data> extends RecyclerView.Adapter {

    /**
     * Callback handed to TouchHolder.dispatchClick when a data row is clicked; it is read at click
     * time, so it may be set after holders exist.
     */
    public interface ClickCallback<Data> {
        boolean onItemClick(int position, Data item );
    }

    public interface LongClickCallback<Data> {
        boolean onItemLongClick(int position, Data item );
    }

    private final Context context;
    private final ItemTypeResolver<Data> viewTypeFactory;
    private final HeaderFooterAdapter layoutHelper;
    /**
     * Stored as given rather than copied, so a list passed in, and the one returned by getItems,
     * is the adapter's live data.
     */
    private final List<Data> items;

    private ClickCallback<Data> clickListener;
    private LongClickCallback<Data> longClickListener;

    /**
     * Passed to each holder's onViewCreated when the holder is created; holders built before a
     * call to setSavedState never see the new bundle.
     */
    private Bundle savedState;

    public SlimListAdapter(Context context, ItemTypeResolver<Data> typeResolver){
        this(context, typeResolver, new ArrayList<Data>());
    }

    public SlimListAdapter(Context context, ItemTypeResolver<Data> typeResolver, List<Data> items) {
        this.context = context;
        this.items = items;
        this.viewTypeFactory = typeResolver;
        this.layoutHelper = new HeaderFooterAdapter(context);
    }

    /**
     * Single-holder form: the inline resolver returns view type 0 for every item and the same
     * holder class for any view type.
     */
    public SlimListAdapter(Context context, final Class<? extends TouchHolder<Data>> holderClass, List<Data> items){
        this(context, new ItemTypeResolver<Data>() {

            @Override
            public Class<? extends TouchHolder<? extends Data>> getHolderClass(final int viewType) {
                return holderClass;
            }

            @Override
            public int getItemViewType(final int position, final Data data) {
                return 0;
            }
        }, items);
    }

    public SlimListAdapter(Context context, final Class<? extends TouchHolder<Data>> holderClass){
        this(context, holderClass, new ArrayList<Data>());
    }

    public final Context getContext() {
        return context;
    }

    public HeaderFooterAdapter getLayoutHelper() {
        return layoutHelper;
    }

    public void setSavedState(final Bundle savedState) {
        this.savedState = savedState;
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public final int getItemViewType(final int position) {
        // The helper needs the data count to know where the footer positions begin.
        if (layoutHelper.isHeaderOrFooterPosition(position, items.size())) {
            return resolveViewType(position);
        } else {
            return getDataViewType(position);
        }
    }

    protected int resolveViewType(final int position) {
        return layoutHelper.getItemViewType(position, items.size());
    }

    protected int getDataViewType(final int position) {
        // Example: with 2 headers, adapter position 5 becomes data index 3, and the resolver
        // receives that data index rather than the adapter position.
        final int dataPosition = position - layoutHelper.getHeaderCount();
        final Data data = items.get(dataPosition);
        return viewTypeFactory.getItemViewType(dataPosition, data);
    }

    /**
     * Takes a data index, not an adapter position. Returns null for an empty list or an index at
     * or past the end; a negative index is not checked and goes straight to List.get.
     */
    public Data getItem(final int position) {
        if(items == null || items.isEmpty()){
            return null;
        }
        if(items.size() > position){
            return items.get(position);
        }else{
            return null;
        }
    }

    public List<Data> getItems(){
        return items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public final BaseHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        final BaseHolder viewHolder;
        // Header and footer types are recognised by the helper, which also supplies their holders;
        // any other type is treated as a data type and resolved through viewTypeFactory.
        if (layoutHelper.isHeaderOrFooterType(viewType)) {
            viewHolder = layoutHelper.getViewByType(viewType);
        } else {
            final Class<? extends TouchHolder<? extends Data>> holderClass = viewTypeFactory.getHolderClass(viewType);
            try {
                // The holder class needs a public (Context, RecyclerView) constructor, and the
                // parent ViewGroup is passed as the RecyclerView argument.
                final Constructor<? extends TouchHolder<? extends Data>> ctr = holderClass.getConstructor(Context.class, RecyclerView.class);
                viewHolder = ctr.newInstance(getContext(), parent);
            } catch (final Exception e) {
                // A constructor that throws is reported through an InvocationTargetException, so
                // its cause is rethrown; a missing constructor has no cause and is wrapped itself.
                final Throwable cause = e.getCause();
                if (cause != null) {
                    throw new RuntimeException(cause);
                } else {
                    throw new RuntimeException(e);
                }
            }
        }

        // Runs for header, footer and data holders alike, before click handling is attached.
        viewHolder.onViewCreated(viewHolder.itemView, savedState, this);
        // The handler registers itself as the item view's click and long-click listener, so the
        // view keeps it reachable and no field is needed.
        new ViewClickHandler(viewHolder);
        return viewHolder;
    }

    public final void bindItemViewHolder(final BaseHolder viewHolder, final int position) {
        int realPosition = position;
        // Data rows are bound with their data index. Header and footer rows keep their adapter
        // position, and so does every row while the list is empty.
        if(!layoutHelper.isHeaderOrFooterPosition(position, items.size()) && !items.isEmpty()) {
            realPosition = position - layoutHelper.getHeaderCount();
        }
        // This data position is what isValidHolder checks before a click is dispatched.
        viewHolder.setDataPosition(realPosition);
        viewHolder.onBind(realPosition);
    }

    @Override
    @Deprecated
    public final int getItemCount() {
        return getDataCount() + layoutHelper.getTotalCount();
    }

    public int getDataCount() {
        if(items != null && !items.isEmpty()){
            return items.size();
        }
        return 0;
    }

    public void setClickListener(final ClickCallback<Data> clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(LongClickCallback<Data> longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface ItemEventListener<Data> {
        void onItemEvent(String event, int position, Data item, Bundle extras);
    }

    private ItemEventListener<Data> itemEventListener;

    /**
     * Forwards a named item event with optional extras; it does nothing when no listener is set.
     */
    public final void dispatchItemEvent(String event, int position, Data item, Bundle extras) {
        if (itemEventListener != null) {
            itemEventListener.onItemEvent(event, position, item, extras);
        }
    }

    public final void setItemEventListener(ItemEventListener<Data> itemEventListener) {
        this.itemEventListener = itemEventListener;
    }

    /**
     * One instance per holder, bound to that holder's item view for its whole life.
     */
    private class ViewClickHandler implements View.OnClickListener, View.OnLongClickListener {

        private final BaseHolder holder;


        private ViewClickHandler(final BaseHolder viewHolder) {
            holder = viewHolder;
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while the holder has no adapter position or no data position.
            if(!isValidHolder(holder)){
                return;
            }
            // TouchHolder rows get the current clickListener, which may be null; other holders,
            // such as headers and footers, handle the click with their adapter position.
            if(holder instanceof  TouchHolder){
                ((TouchHolder) holder).dispatchClick(clickListener);
            }else {
                holder.onItemClick(holder.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(!isValidHolder(holder)){
                return false;
            }
            if(holder instanceof  TouchHolder){
                return  ((TouchHolder) holder).dispatchLongClick(longClickListener);
            }else {
                return  holder.onItemLongClick(holder.getAdapterPosition());
            }
        }

        private boolean isValidHolder(final BaseHolder viewHolder) {
            // -1 is the value getAdapterPosition returns when a holder has no position, so both
            // positions must be zero or more.
            if(holder.getAdapterPosition() <= -1){
                return false;
            }
            if(holder.getDataPosition() <= -1){
                return false;
            }
            return true;
        }
    }

    /**
     * This class only stores this helper for callers and holders to fetch; it does nothing else
     * with it.
     */
    private ItemTouchHelper itemTouchHelper;

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper =  itemTouchHelper;
    }

    public ItemTouchHelper getItemTouchHelper(){
        return itemTouchHelper;
    }
}
