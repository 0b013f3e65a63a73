/*
 * Adapts a section manager's flat sequence of group rows and child rows to a RecyclerView grid,
 * with optional header and footer rows around it, and lays the rows out through GridSLM layout
 * params. Each adapter position is first checked against the header/footer manager. The remaining
 * positions are shifted by the header count and resolved by the section manager into a group or a
 * child, and the type registry supplies that row's view type and holder class. Holders are built
 * by reflection, initialized with this adapter and its extras, and given a click handler that
 * reads the adapter's listeners when a click arrives.
 */
package melrelor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.superslim.GridSLM;

import java.lang.reflect.Constructor;
import java.util.List;

import melrelor.binding.ViewTypeRegistry;
import melrelor.headerfooter.GroupHeaderFooterManager;
import melrelor.holder.BaseViewHolder2;
import melrelor.holder.GroupClickableViewHolder;
import melrelor.holder.ItemClickableViewHolder;
import melrelor.section.DefaultSectionManager;
import melrelor.section.SectionManager;

public class GridSectionAdapter<G, C>
        extends RecyclerView.Adapter {
    /**
     * Base added to every registry group type, so group types land in [GROUP_TYPE_OFFSET, 0) and
     * createHolder can subtract it again. For example, registry group type 3 becomes
     * GROUP_TYPE_OFFSET + 3 and maps back to 3. Child types must stay outside that negative range,
     * or they would be taken for group types.
     */
    private static final int GROUP_TYPE_OFFSET = -2147433648;
    /**
     * Written into each row's GridSLM headerDisplay on every bind.
     */
    private static final int CENTER_GRAVITY = 17;
    /**
     * Supplies counts, group and child lookups and span starts, all in data positions that exclude
     * header/footer rows. Both constructors create it as a DefaultSectionManager.
     */
    private final SectionManager<G, C> sectionManager;
    private final ViewTypeRegistry<G, C> typeFactory;
    /**
     * Owns the extra rows before and after the section data; every adapter position is checked
     * against it before it is treated as data.
     */
    private final GroupHeaderFooterManager headerFooter;
    /**
     * The click listeners are read when a click happens, not when a holder is created, so setting
     * one later still reaches holders that already exist.
     */
    private GridGroupClickListener<G, C> groupClickListener;
    private GridItemClickListener<G, C> itemClickListener;
    private GridGroupLongClickListener<G, C> groupLongClickListener;
    private GridItemLongClickListener<G, C> itemLongClickListener;
    /**
     * Passed to each holder's init at creation time, so holders created before a later setExtras
     * call were initialized with the earlier value.
     */
    private Bundle extras;
    private GridEventListener<G, C> eventListener;

    private final Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only returns BaseViewHolder2 instances.
        bindViewHolder((BaseViewHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Section data starts out empty in a new DefaultSectionManager, and the header/footer manager
     * is built with the same context.
     */
    public GridSectionAdapter(Context context, ViewTypeRegistry<G, C> typeFactory) {
        this.context = context;
        this.typeFactory = typeFactory;
        headerFooter = new GroupHeaderFooterManager(context);
        sectionManager = new DefaultSectionManager<>();
    }

    /**
     * Builds a registry that maps every group to groupClass and every item to itemClass and
     * reports view type 0 for both. Groups therefore get the type GROUP_TYPE_OFFSET and children
     * get 0.
     */
    public GridSectionAdapter(Context context, final Class<? extends GroupClickableViewHolder<G, C>> groupClass, final Class<? extends ItemClickableViewHolder<G, C>> itemClass) {
        this(context, new ViewTypeRegistry<G, C>() {
            @Override
            public Class<? extends GroupClickableViewHolder<G, C>> getBinderClass(int type) {
                return groupClass;
            }


            @Override
            public int getViewType(int groupPosition, int groupIndex, G group) {
                return 0;
            }


            @Override
            public Class<? extends ItemClickableViewHolder<G, C>> getExtendedBinderClass(int type) {
                return itemClass;
            }


            @Override
            public int getViewType(int itemPosition, int groupIndex, int itemIndex, C item) {
                return 0;
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public SectionManager<G, C> getSectionManager() {
        return sectionManager;
    }

    public GroupHeaderFooterManager getHeaderFooter() {
        return headerFooter;
    }

    @Override
    public final int getItemViewType(int position) {
        if (headerFooter.isHeaderFooter(position, sectionManager.getCount())) {
            return getHeaderFooterType(position);
        }
        return getDataItemViewType(position);
    }

    protected int getHeaderFooterType(int position) {
        return headerFooter.getType(position, sectionManager.getCount());
    }

    private int getDataItemViewType(int position) {
        // Converts the adapter position to a section position by dropping the leading header rows.
        // For example, with 2 headers, adapter position 5 becomes section position 3.
        position -= headerFooter.getHeaderCount();
        if (sectionManager.isGroupHeader(position)) {
            return getGroupViewType(position, sectionManager.getGroupIndex(position));
        }
        // Any data position that is not a group header is a child; the section info gives its
        // owning group index and its index within that group.
        SectionManager.SectionInfo sectionInfo = sectionManager.getSectionInfo(position);
        return getChildViewType(position, sectionInfo.groupIndex, sectionInfo.childIndex);
    }

    // Group view types are shifted into the negative range to keep them apart from child types.
    protected int getGroupViewType(int position, int groupIndex) {
        G group = sectionManager.getGroup(groupIndex);
        return typeFactory.getViewType(position, groupIndex, group) + GROUP_TYPE_OFFSET;
    }

    protected int getChildViewType(int position, int groupIndex, int itemIndex) {
        C child = sectionManager.getChild(groupIndex, itemIndex);
        return typeFactory.getViewType(position, groupIndex, itemIndex, child);
    }

    /**
     * View types are resolved in a fixed order: header/footer types first, then the group range
     * [GROUP_TYPE_OFFSET, 0), then everything else as a child type. Each holder is then
     * initialized with its item view, the current extras and this adapter, and gets a click
     * handler.
     */
    public BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder2 holder;
        if (headerFooter.isHeaderFooterHolder(viewType)) {
            holder = headerFooter.getHeaderFooterHolder(viewType);
        } else if ((viewType >= GROUP_TYPE_OFFSET) && (viewType < 0)) {
            // Subtracting the offset restores the registry's own group type before the holder
            // class is looked up.
            Class<? extends GroupClickableViewHolder<? extends G, ? extends C>> binderClass = typeFactory.getBinderClass(viewType - GROUP_TYPE_OFFSET);
            holder = instantiateViewHolder(binderClass, parent);
        } else {
            Class<? extends ItemClickableViewHolder<? extends G, ? extends C>> binderClass = typeFactory.getExtendedBinderClass(viewType);
            holder = instantiateViewHolder(binderClass, parent);
        }
        holder.init(holder.itemView, extras, this);
        // The handler registers itself on the item view, and that registration is what keeps it
        // reachable, so the instance is not stored.
        new GridItemClickHandler(holder);
        return holder;
    }

    /**
     * Needs a public constructor taking (Context, RecyclerView), because getConstructor only finds
     * public ones. The parent must be a RecyclerView or newInstance fails. Any failure, including
     * an exception thrown by the constructor, is rethrown as an unchecked RuntimeException.
     */
    private BaseViewHolder2 instantiateViewHolder(Class<? extends BaseViewHolder2> holderClass, ViewGroup parent) {
        try {
            @SuppressWarnings("unchecked") Constructor<? extends BaseViewHolder2> constructor = (Constructor<? extends BaseViewHolder2>) (((Class<?>) holderClass).getConstructor(Context.class, RecyclerView.class));
            return constructor.newInstance(getContext(), parent);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Finds the first adapter position of the span this row belongs to, flags the row as a GridSLM
     * header when it is that first position, and then binds the holder. Header/footer rows keep
     * their raw adapter position as the data position; data rows are shifted by the header count.
     */
    public void bindViewHolder(BaseViewHolder2 holder, int position) {
        int originalPosition = position;
        int spanStart;
        int dataPosition;
        if (headerFooter.isHeaderFooter(position, sectionManager.getCount())) {
            if (headerFooter.isHeader(position)) {
                // All leading header rows share span start 0, so only position 0 is flagged as a
                // header. For example, with 2 headers, position 1 is not flagged.
                spanStart = 0;
                dataPosition = position;
            } else {
                // Footers share one span that starts at the first footer position. For example, 2
                // headers and 10 data rows give a span start of 12, so only position 12 is
                // flagged.
                spanStart = sectionManager.getCount() + headerFooter.getHeaderCount();
                dataPosition = position;
            }
        } else {
            dataPosition = position - headerFooter.getHeaderCount();
            // The section manager returns span starts as data positions, so the header count is
            // added back to compare them with the adapter position.
            spanStart = sectionManager.getSpanStart(dataPosition) + headerFooter.getHeaderCount();
        }
        View itemView = holder.itemView;
        // The header flag and first position are rewritten on every bind because a recycled view
        // still carries the values of the position it showed before.
        GridSLM.LayoutParams layoutParams = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        layoutParams.headerDisplay = CENTER_GRAVITY;
        layoutParams.isHeader = (originalPosition == spanStart);
        layoutParams.setFirstPosition(spanStart);
        itemView.setLayoutParams(layoutParams);
        // setPosition runs before bind, so the holder already holds its data position while it
        // binds.
        holder.setPosition(dataPosition);
        holder.bind(dataPosition);
    }

    @Override
    public int getItemCount() {
        // Section rows (group rows plus child rows) plus header/footer rows.
        return sectionManager.getCount() + headerFooter.getCount();
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void dispatchGroupEvent(String eventName, int groupPosition, int groupIndex, G group, List<C> items, Bundle extras) {
        // Events are dropped when no event listener is set.
        if (eventListener != null) {
            eventListener.onGroupEvent(eventName, groupPosition, groupIndex, group, items, extras);
        }
    }

    public void dispatchItemEvent(String eventName, int itemPosition, int groupIndex, G group, int itemIndex, C item, Bundle extras) {
        if (eventListener != null) {
            eventListener.onItemEvent(eventName, itemPosition, groupIndex, group, itemIndex, item, extras);
        }
    }

    public void setEventListener(GridEventListener<G, C> listener) {
        eventListener = listener;
    }

    public void setGroupClickListener(GridGroupClickListener listener) {
        groupClickListener = listener;
    }

    public void setItemClickListener(GridItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setGroupLongClickListener(GridGroupLongClickListener listener) {
        groupLongClickListener = listener;
    }

    public void setItemLongClickListener(GridItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * One instance per created holder, registered as both the click and the long-click listener of
     * its item view. Group holders receive the adapter's current group listener and item holders
     * the item listener. Any other holder runs its own performClick or performLongClick with the
     * adapter position.
     */
    private class GridItemClickHandler
            implements View.OnClickListener, View.OnLongClickListener {
        private final BaseViewHolder2 holder;

        public GridItemClickHandler(BaseViewHolder2 viewHolder) {
            this.holder = viewHolder;
            this.holder.itemView.setOnClickListener(this);
            this.holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks on holders that have no adapter position or whose data position is
            // negative.
            if (!isValidHolder(this.holder)) {
                return;
            }
            if ((this.holder instanceof GroupClickableViewHolder)) {
                ((GroupClickableViewHolder) this.holder).setGroupClickListener(groupClickListener);
            } else if ((this.holder instanceof ItemClickableViewHolder)) {
                ((ItemClickableViewHolder) this.holder).setItemClickListener(itemClickListener);
            } else {
                this.holder.performClick(this.holder.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!isValidHolder(this.holder)) {
                return false;
            }
            if ((this.holder instanceof GroupClickableViewHolder)) {
                // The holder's setter return value becomes the long-click result, so the holder
                // decides whether the event is consumed.
                return ((GroupClickableViewHolder) this.holder).setGroupLongClickListener(groupLongClickListener);
            }
            if ((holder instanceof ItemClickableViewHolder)) {
                return ((ItemClickableViewHolder) holder).setItemLongClickListener(itemLongClickListener);
            }
            return this.holder.performLongClick(this.holder.getAdapterPosition());
        }

        private boolean isValidHolder(BaseViewHolder2 viewHolder) {
            // RecyclerView reports -1 (NO_POSITION) for a holder that is not currently tied to a
            // position, so any value at or below -1 is rejected.
            if (holder.getAdapterPosition() <= -1) {
                return false;
            }
            if (holder.getDataPosition() <= -1) {
                return false;
            }
            return true;
        }
    }

    /**
     * Receives the named events passed to dispatchGroupEvent and dispatchItemEvent, together with
     * the caller's extras.
     */
    public static abstract interface GridEventListener<G, C> {
        public abstract void onItemEvent(String eventName, int itemPosition, int groupIndex, G group, int itemIndex, C item, Bundle extras);

        public abstract void onGroupEvent(String eventName, int groupPosition, int groupIndex, G group, List<C> items, Bundle extras);
    }

    public static abstract interface GridItemLongClickListener<G, C> {
        public abstract boolean onItemLongClick(int position, int groupIndex, G group, int childIndex, C child);
    }

    public static abstract interface GridGroupLongClickListener<G, C> {
        public abstract boolean onGroupLongClick(int position, int groupIndex, G group, List<C> children);
    }

    public static abstract interface GridItemClickListener<G, C> {
        public abstract boolean onItemClick(int position, int groupIndex, G group, int childIndex, C child);
    }

    public static abstract interface GridGroupClickListener<G, C> {
        public abstract boolean onGroupClick(int position, int groupIndex, G group, List<C> children);
    }
}
