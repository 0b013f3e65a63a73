/*
 * Shows grouped data in a RecyclerView laid out with GridSLM sections, with slot-based header and
 * footer rows around the data. An ExpandableDataSource flattens groups and their children into one
 * sequence of rows, and adapter positions run headers, then that sequence, then footers. Group
 * view types from the GroupTypeResolver are shifted by a fixed negative offset.
 * createItemViewHolder uses that range to tell group types from child types and undoes the shift
 * before asking for a holder class. Binding writes GridSLM layout params on every row, marking
 * section-heading rows and pointing each row at the first position of its section. A ClickHandler
 * on each holder routes clicks to the list listeners for ListHolder, to the item listeners for
 * ExpandableHolder, or to the holder itself.
 */
package framework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.superslim.GridSLM;

import framework.expandable.ExpandableDataList;
import framework.expandable.ExpandableDataSource;
import framework.headerfooter.SlotHeaderFooterAdapter;
import framework.holder.BaseHolder;
import framework.holder.ExpandableHolder;
import framework.holder.ListHolder;
import framework.typeresolve.GroupTypeResolver;

import java.lang.reflect.Constructor;
import java.util.List;

public class SlimSectionAdapter<G,C> extends RecyclerView.Adapter {

    // Group view types are shifted into [offset, 0) so they can be told apart from child view types
    private static final int sectionViewTypeOffset  = -2147433648;
    /**
     * Header display value written into the GridSLM layout params of every row.
     */
    private static final int defaultGravity = Gravity.CENTER;
    //----------------------------------------------------------------------------------------------

    public interface ListClickListener <G,C> {
        /**
         * Group-row click callback; it receives the group together with its list of children.
         */
        boolean onListClick(int sectionPosition, int dataPosition, G listItem, List<C> items);
    }

    public interface ItemClickListener <G,C> {
        /**
         * Child-row click callback; it receives both the owning group and the clicked child.
         */
        boolean onItemClick(int sectionPosition, int itemPosition, G listItem, int dataPosition, C dataItem);
    }

    public interface ListLongClickListener <G,C> {
        boolean onListLongClick(int sectionPosition, int dataPosition, G listItem, List<C> items);
    }

    public interface ItemLongClickListener <G,C> {
        boolean onItemLongClick(int sectionPosition, int itemPosition, G listItem, int dataPosition, C dataItem);
    }

    //----------------------------------------------------------------------------------------------

    private final Context context;
    private final GroupTypeResolver<G,C> viewTypeFactory;
    private final SlotHeaderFooterAdapter layoutHelper;
    /**
     * Created here and exposed through getItemStore for callers to fill. Its flat count drives
     * getItemCount and all position mapping.
     */
    private final ExpandableDataSource<G, C> itemStore;

    private ListClickListener<G, C> listClickListener;
    private ItemClickListener<G, C> itemClickListener;
    private ListLongClickListener<G, C> listLongClickListener;
    private ItemLongClickListener<G, C> itemLongClickListener;

    private Bundle savedState;

    public SlimSectionAdapter(final Context context, final GroupTypeResolver<G, C> viewTypeFactory) {
        this.context = context;
        this.viewTypeFactory = viewTypeFactory;
        this.layoutHelper = new SlotHeaderFooterAdapter(context);
        this.itemStore = new ExpandableDataList<>();
    }

    /**
     * Single-holder form: every group uses listHolderClass and every child uses itemHolderClass,
     * each with resolver type 0, so every group row ends up with view type sectionViewTypeOffset.
     */
    public SlimSectionAdapter(final Context context,
        final Class<? extends ListHolder<G,C>> listHolderClass,
        final Class<? extends ExpandableHolder<G,C>> itemHolderClass) {
        this(context, new GroupTypeResolver<G, C>() {
            @Override
            public Class<? extends ListHolder<G, C>> getGroupHolderClass(final int groupViewType) {
                return listHolderClass;
            }

            @Override
            public Class<? extends ExpandableHolder<G, C>> getChildHolderClass(final int viewType) {
                return itemHolderClass;
            }

            @Override
            public int getChildViewType(final int flatPosition, final int groupIndex, final int childIndex,
                final C dataItem) {
                return 0;
            }

            @Override
            public int getGroupViewType(final int flatPosition, final int groupIndex, final G listItem) {
                return 0;
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public ExpandableDataSource<G, C> getItemStore() {
        return itemStore;
    }

    public SlotHeaderFooterAdapter getLayoutHelper() {
        return layoutHelper;
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public final int getItemViewType(final int position) {
        // The helper needs the flat row count to know where the footer positions begin.
        if (layoutHelper.isHeaderOrFooterPosition(position, itemStore.getFlatItemCount())) {
            return getSectionViewType(position);
        } else {
            return getDataViewType(position);
        }
    }

    protected int getSectionViewType(final int position) {
        return layoutHelper.getItemViewType(position, itemStore.getFlatItemCount());
    }

    private int getDataViewType(final int position) {
        // Example: with 1 header, adapter position 4 is flat row 3, and the store decides whether
        // that row is a group or a child of some group.
        final int realPosition = position - layoutHelper.getHeaderCount();
        if (itemStore.isGroupAt(realPosition)) {
            final int groupIndex = itemStore.getGroupIndexAt(realPosition);
            return resolveGroupViewType(realPosition, groupIndex);
        } else {
            final ExpandableDataSource.Position location = itemStore.getPositionAt(realPosition);
            return resolveChildViewType(realPosition, location.groupIndex, location.childIndex);
        }
    }

    protected int resolveGroupViewType(final int realPosition, final int groupIndex) {
        final G  list = itemStore.getGroup(groupIndex);
        // A resolver group type of 0 becomes the offset itself. Resolver group types must be
        // non-negative and small enough for the sum to stay below 0, or createItemViewHolder
        // treats the row as a child.
        return viewTypeFactory.getGroupViewType(realPosition, groupIndex, list) + sectionViewTypeOffset;
    }

    protected int resolveChildViewType(final int realPosition, final int groupIndex, final int childIndex) {
        final C child = itemStore.getChild(groupIndex, childIndex);
        // Child types are used as returned, so they must lie outside the group range and must not
        // be header or footer types, which createItemViewHolder checks first.
        return viewTypeFactory.getChildViewType(realPosition, groupIndex, childIndex, child);
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        final BaseHolder viewHolder;
        // Header and footer types are tested first, so they win over the group and child ranges.
        if (layoutHelper.isHeaderOrFooterType(viewType)) {
            viewHolder = layoutHelper.getViewByType(viewType);
        } else {
            // Example: a resolver group type of 2 arrives here as offset + 2, passes this range
            // test, and getGroupHolderClass is called with 2 again.
            final boolean isGroupView = (viewType >= sectionViewTypeOffset && viewType < 0);
            if (isGroupView) {
                viewHolder = instantiateViewHolder(viewTypeFactory.getGroupHolderClass(viewType - sectionViewTypeOffset), parent);
            } else {
                viewHolder = instantiateViewHolder(viewTypeFactory.getChildHolderClass(viewType), parent);
            }
        }
        viewHolder.onViewCreated(viewHolder.itemView, savedState, this);
        new ClickHandler(viewHolder);
        return viewHolder;
    }

    /**
     * Any reflective failure, including one thrown inside the holder constructor, is wrapped as it
     * is; unlike SlimListAdapter, the cause is not unwrapped.
     */
    private BaseHolder instantiateViewHolder(final Class<? extends BaseHolder> type, final ViewGroup parent) {
        try {
            final Constructor<? extends BaseHolder> ctr = type.getConstructor(Context.class, RecyclerView.class);
            return ctr.newInstance(getContext(), parent);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void bindViewHolder(final BaseHolder viewHolder, final int position) {
        final int flatSectionPosition;
        final int flatGroupPosition;
        int realPosition = position;
        // flatSectionPosition is the row's own adapter position, and flatGroupPosition is the
        // adapter position where its section starts. A row is marked as the section heading only
        // when the two are equal.
        boolean isHeaderOrFooterHolder = layoutHelper.isHeaderOrFooterPosition(position, itemStore.getFlatItemCount());
        if (isHeaderOrFooterHolder) {
            // All headers share a section starting at 0, so only the header at adapter position 0
            // is marked as a section heading.
            if (layoutHelper.isHeaderPosition(position)) {
                flatSectionPosition = position;
                flatGroupPosition = 0;
            } else {
                flatSectionPosition = position;
                // Footers share a section that starts right after the data. Example: with 2
                // headers and 5 flat rows, the first footer sits at 7 and is marked as heading,
                // and later footers point at 7.
                flatGroupPosition = layoutHelper.getHeaderCount() + itemStore.getFlatItemCount();
            }
        } else {
            realPosition = position - layoutHelper.getHeaderCount();
            flatSectionPosition = position;
            // Converts the owning group's flat index back to an adapter position. Example: with 1
            // header, a group at flat 2 and its child at flat 3, the child at adapter position 4
            // gets first position 3.
            flatGroupPosition = itemStore.getGroupFlatPosition(realPosition) + layoutHelper.getHeaderCount();
        }
        final boolean isGroupView = (flatSectionPosition == flatGroupPosition);
        final ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // Converts whatever params the view already has into the GridSLM form that the section
        // layout reads.
        final GridSLM.LayoutParams sectionLayoutParams = GridSLM.LayoutParams.from(layoutParams);
        sectionLayoutParams.headerDisplay = defaultGravity;
        sectionLayoutParams.isHeader = isGroupView;
        sectionLayoutParams.setFirstPosition(flatGroupPosition);
        // Params are rewritten on every bind because a recycled holder may land in a different
        // section.
        viewHolder.itemView.setLayoutParams(sectionLayoutParams);
        // Data rows get their flat index, while header and footer rows keep their adapter
        // position.
        viewHolder.setDataPosition(realPosition);
        viewHolder.onBind(realPosition);
    }

    @Override
    public int getItemCount() {
        // Total rows are the flat group and child rows plus all header and footer rows.
        return itemStore.getFlatItemCount() + layoutHelper.getTotalCount();
    }

    public void setSavedState(final Bundle savedState) {
        this.savedState = savedState;
    }

    //----------------------------------------------------------------------------------------------

    public interface SectionEventListener <G, C> {
        void onListEvent(String event, int sectionPosition, int groupIndex, G listItem, List<C> items, Bundle extras);
        void onItemEvent(String event, int position, int groupIndex, G listItem, int childIndex, C item, Bundle extras);
    }

    private SectionEventListener<G, C> sectionEventListener;

    /**
     * Forwards a named group event with optional extras; it does nothing when no listener is set.
     */
    public void dispatchListEvent(String event, int position, int groupIndex, G listItem, List<C> items, Bundle extras) {
        if (sectionEventListener != null) {
            sectionEventListener.onListEvent(event, position, groupIndex, listItem, items, extras);
        }
    }

    public void dispatchItemEvent(String event, int position, int groupIndex, G listItem, int childIndex, C item, Bundle extras) {
        if (sectionEventListener != null) {
            sectionEventListener.onItemEvent(event, position, groupIndex, listItem, childIndex, item, extras);
        }
    }

    public void setSectionEventListener(SectionEventListener<G, C> sectionEventListener) {
        this.sectionEventListener = sectionEventListener;
    }

    //----------------------------------------------------------------------------------------------

    public void setListClickListener(ListClickListener listClickListener) {
        this.listClickListener = listClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setListLongClickListener(ListLongClickListener listLongClickListener) {
        this.listLongClickListener = listLongClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }


    /**
     * One instance per holder; its constructor registers it as the item view's click and
     * long-click listener.
     */
    private class ClickHandler implements View.OnClickListener, View.OnLongClickListener {

        private final BaseHolder holder;

        public ClickHandler(final BaseHolder viewHolder) {
            this.holder = viewHolder;
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while the holder has no adapter position or no data position.
            if (!isValidHolder(holder)) {
                return;
            }
            // ListHolder is tested before ExpandableHolder, so a holder that is both is handled as
            // a group row. Listeners are read at click time and may be null.
            if (holder instanceof ListHolder) {
                ((ListHolder) holder).dispatchClick(listClickListener);
            } else if (holder instanceof ExpandableHolder) {
                ((ExpandableHolder) holder).dispatchClick(itemClickListener);
            } else {
                holder.onItemClick(holder.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!isValidHolder(holder)) {
                return false;
            }
            if (holder instanceof ListHolder) {
                return  ((ListHolder) holder).dispatchLongClick(listLongClickListener);
            }
            if (holder instanceof ExpandableHolder) {
                return  ((ExpandableHolder) holder).dispatchLongClick(itemLongClickListener);
            }
            // Header, footer and other holders handle the long click themselves with their adapter
            // position.
            return  holder.onItemLongClick(holder.getAdapterPosition());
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
}
